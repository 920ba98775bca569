/*
 * Only builds the toast; the caller has to call show on it.
 */
package app.url;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
  public static Toast makeToast(Context context, CharSequence text, int duration) {
    return Toast.makeText(context, text, duration);
  }
}
