/*
 * Reads typed values from a map of objects. getInt throws NumberFormatException on a missing key,
 * getString gives "null", and getBoolean is true only for Boolean.TRUE.
 */
package app.url;

import java.util.Map;

public class MapUtil {
  public static int getInt(Map<String, Object> map, String key) {
    return Integer.parseInt(String.valueOf(map.get(key)));
  }

  public static String getString(Map<String, Object> map, String key) {
    return String.valueOf(map.get(key));
  }

  public static boolean getBoolean(Map<String, Object> map, String key) {
    return Boolean.TRUE.equals(map.get(key));
  }
}
