/*
 * isTooFast records every call, even one it reports as too fast, so steady fast clicking keeps
 * being refused.
 */
package app.url;

import android.os.SystemClock;

/** Tells a click that comes too soon after the one before it. */
public class ClickGuard {
  static final long INTERVAL = 500;
  static long lastClick = Long.MIN_VALUE;

  public static boolean isTooFast() {
    long now = SystemClock.elapsedRealtime();
    boolean tooFast = now < lastClick + INTERVAL;
    lastClick = now;
    return tooFast;
  }
}
