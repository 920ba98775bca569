/*
 * Reads login_id and session_id from the private "login" SharedPreferences. A missing value gives
 * an empty string, so an absent value looks the same as an empty one.
 */
package app.url;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the sign-in service, which is not rebuilt: the signed-in user as sign-in keeps it in the "login" preferences. */
public class LoginInfo {
  private final SharedPreferences preferences;

  public LoginInfo(Context context) {
    preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
  }

  public String getLoginId() {
    return preferences.getString("login_id", "");
  }

  public String getSessionId() {
    return preferences.getString("session_id", "");
  }
}
