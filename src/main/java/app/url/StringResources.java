/*
 * A single shared instance that forwards to Context.getString; format arguments are applied as
 * String.format applies them.
 */
package app.url;

import android.content.Context;

public class StringResources {
  private static final StringResources instance = new StringResources();

  public static StringResources getInstance() {
    return instance;
  }

  public String getString(Context context, int id) {
    return context.getString(id);
  }

  public String getFormattedString(Context context, int id, Object... args) {
    return context.getString(id, args);
  }
}
