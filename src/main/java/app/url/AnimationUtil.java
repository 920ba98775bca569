/*
 * Animates a view's rotation or its layout height. expand measures the view at exactly its
 * parent's width with unbounded height to find its full height, then grows it from 0. collapse
 * shrinks it from its current height to 0.
 */
package app.url;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUtil {
  public static void rotate(View view, float degrees, Animator.AnimatorListener listener) {
    // The listener is set on the view's ViewPropertyAnimator, so it replaces any listener a
    // previous animate() call left there.
    view.animate().rotation(degrees).setListener(listener);
  }

  public static void expand(View view, int duration, Animator.AnimatorListener listener) {
    int width = ((View) view.getParent()).getWidth();
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
    resize(view, 0, view.getMeasuredHeight(), duration, listener);
  }

  public static void collapse(View view, int duration, Animator.AnimatorListener listener) {
    resize(view, view.getHeight(), 0, duration, listener);
  }

  private static void resize(View view, int from, int to, int duration, Animator.AnimatorListener listener) {
    ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(duration);
    animator.addUpdateListener(animation -> {
      // The height is written into the existing layout params each frame, and requestLayout makes
      // the new height take effect on the next layout pass.
      view.getLayoutParams().height = (int) animation.getAnimatedValue();
      view.requestLayout();
    });
    if (listener != null) {
      animator.addListener(listener);
    }
    animator.start();
  }
}
