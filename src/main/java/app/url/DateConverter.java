/*
 * Reformats date strings between SimpleDateFormat patterns. On any parse failure the input comes
 * back unchanged, so formatDate only re-renders text that already parses.
 */
package app.url;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
  public String convertFormat(String date, String from, String to) {
    try {
      return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
    } catch (Exception e) {
      return date;
    }
  }

  public String formatDate(String date, String pattern) {
    return convertFormat(date, pattern, pattern);
  }

  public String getCurrentDate(String pattern) {
    return new SimpleDateFormat(pattern).format(new Date());
  }
}
