/*
 * Base64-encodes the id's decimal digits with no padding or line breaks, using - and _ instead of
 * + and /.
 */
package app.url;

import android.util.Base64;

/** The URL id in the URL-safe text form that the share link carries. */
public class UrlIdEncoder {
  public static String encode(int id) {
    return Base64.encodeToString(String.valueOf(id).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }
}
