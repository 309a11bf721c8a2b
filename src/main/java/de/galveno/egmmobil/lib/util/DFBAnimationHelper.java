package de.galveno.egmmobil.lib.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import de.galveno.egmmobil.lib.R;

/**
 * This helper class provides a set of static functions for animation-related tasks. It doesn't
 * store any state information and needs no instance. Just use the static helper functions.
 *
 */
public class DFBAnimationHelper {

  public static final int ANIM_DURATION_SHORT = 300;
  public static final int ANIM_DURATION_LONG = 1000;
  public static final int ANIM_DURATION_MEDIUM = 650;

  private static final int ANIM_STATE_NONE = 0;
  private static final int ANIM_STATE_HIDING = 1;
  private static final int ANIM_STATE_SHOWING = 2;
  /**
   * View tag key recording which fade setViewAlphaAnimated is running on that view.
   * isOrWillBeHidden and isOrWillBeShown read it so that repeated calls during a fade are ignored.
   */
  private static final int ANIM_STATE_KEY = R.id.anim_state_key;
  /**
   * One interpolator is shared by all calls. getInterpolation only maps its input and keeps no
   * per-call state.
   */
  private static AccelerateDecelerateInterpolator mSmoothInterpolator = new AccelerateDecelerateInterpolator();

  /**
   * Returns a reference to the smooth interpolator instance used by the static functions of this
   * {@link DFBAnimationHelper} class.
   *
   * @return the static interpolator instance
   */
  public static AccelerateDecelerateInterpolator getSmoothInterpolator() {
    return mSmoothInterpolator;
  }

  /**
   * Calculates an inverted smooth interpolation from the percentage offset you pass as
   * <code>offset</code>. That interpolation value spans from 1 to 0 along the percentage domain
   * from 0 to 1.0, e.g. for an alpha fade-out.
   *
   * @param offset a percentage value from <code>0.0f</code> (animation started) to
   * <code>1.0f</code> (animation finished) describing the current animation progress.
   * @return The interpolation value calculated from the passed percentage-offset using the default
   * speed modifier of <code>1.0f</code>.
   * @see #calculateAlphaInterpolation(float, float)
   * @see #calculateInterpolation(float)
   * @see #calculateInterpolation(float, float)
   * @see #getSmoothInterpolator()
   */
  public static float calculateAlphaInterpolation(float offset) {
    return calculateAlphaInterpolation(offset, 1f);
  }

  /**
   * Calculates an inverted smooth interpolation from the percentage offset you pass as
   * <code>offset</code>. That interpolation value spans from 1 to 0 along the percentage domain
   * from 0 to 1.0. The result is clamped to the range <code>0.0f - 1.0f</code>.
   *
   * @param offset a percentage value from <code>0.0f</code> (animation started) to
   * <code>1.0f</code> (animation finished) describing the current animation progress.
   * @param speed a speed modifier the interpolated value is multiplied with.
   * @return The interpolation value calculated from the passed percentage-offset using the passed
   * speed modifier.
   * @see #calculateAlphaInterpolation(float)
   * @see #calculateInterpolation(float)
   * @see #calculateInterpolation(float, float)
   * @see #getSmoothInterpolator()
   */
  public static float calculateAlphaInterpolation(float offset, float speed) {
    // This inverts the clamped value. For example, offset 0 gives 1, offset 1 gives 0, and offset
    // 0.5 gives 1 - 0.5 = 0.5.
    return 1f - calculateInterpolation(offset, speed);
  }

  /**
   * Calculates a smooth interpolation from the percentage offset you pass as
   * <code>offset</code> using {@link #getSmoothInterpolator()}. That interpolation value spans
   * from 0 to 1 along the percentage domain from 0 to 1.0, e.g. for an alpha fade-in.
   *
   * @param offset a percentage value from <code>0.0f</code> (animation started) to
   * <code>1.0f</code> (animation finished) describing the current animation progress.
   * @return The interpolation value calculated from the passed percentage-offset using the default
   * speed modifier of <code>1.0f</code>.
   * @see #calculateAlphaInterpolation(float, float)
   * @see #calculateAlphaInterpolation(float)
   * @see #calculateInterpolation(float, float)
   * @see #getSmoothInterpolator()
   */
  public static float calculateInterpolation(float offset) {
    return calculateInterpolation(offset, 1f);
  }

  /**
   * Calculates a smooth interpolation from the percentage offset you pass as
   * <code>offset</code> using {@link #getSmoothInterpolator()}. The interpolated value is
   * multiplied with <code>speed</code> and clamped by {@link #clamp(float, float, float)} to the
   * range <code>0.0f - 1.0f</code>.
   *
   * @param offset a percentage value from <code>0.0f</code> (animation started) to
   * <code>1.0f</code> (animation finished) describing the current animation progress.
   * @param speed a speed modifier the interpolated value is multiplied with.
   * @return The interpolation value calculated from the passed percentage-offset using the passed
   * speed modifier.
   * @see #calculateAlphaInterpolation(float)
   * @see #calculateAlphaInterpolation(float, float)
   * @see #calculateInterpolation(float)
   * @see #getSmoothInterpolator()
   */
  public static float calculateInterpolation(float offset, float speed) {
    // Speed is applied after the curve and before clamping, so a speed above 1 reaches 1 early and
    // then holds. For example, offset 0.25 maps to about 0.146, and with speed 3 that becomes
    // about 0.44. Offset 0.5 with speed 2 gives 0.5 * 2 = 1.
    return clamp(mSmoothInterpolator.getInterpolation(offset) * speed, 0f, 1f);
  }

  /**
   * Used to clamp a value into a specified range. But in contrast to the
   * {@link MathUtils#clamp(int, int, int)} function, this one works on floats!
   *
   * @param source The value to be clamped.
   * @param min The smallest possible value that <code>source</code> might get.
   * @param max The biggest possible value that <code>source</code> might get.
   * @return The clamped value or <code>source</code> if nothing's clamped.
   */
  public static float clamp(float source, float min, float max) {
    // If min is greater than max, the result is always min. A NaN source is returned as NaN.
    return Math.max(Math.min(source, max), min);
  }

  /**
   * Retrieves a new {@link RectF} instance containing the left, top, right and bottom position
   * of the passed view within its parent.
   *
   * @param view the view to measure and to retrieve the rectangle for e.g. for calculating scale
   * factors.
   * @return A rect with the bounds of the passed view.
   */
  public static RectF getOnScreenRect(View view) {
    return getOnScreenRect(view, 1f);
  }

  /**
   * Retrieves a new {@link RectF} instance containing the left, top, right and bottom position
   * of the passed view within its parent, each multiplied with <code>scaleFactor</code>.
   *
   * @param view the view to measure and to retrieve the rectangle for e.g. for calculating scale
   * factors.
   * @param scaleFactor The factor all bounds are multiplied with.
   * @return A rect with the scaled bounds of the passed view.
   */
  public static RectF getOnScreenRect(View view, float scaleFactor) {
    // Positions are relative to the parent and come from the last layout. Translation and scroll
    // are not included. Before the first layout all four values are 0. Because every edge is
    // multiplied, width and height also scale by scaleFactor.
    RectF source = new RectF();
    source.set(view.getLeft() * scaleFactor, view.getTop() * scaleFactor,
        view.getRight() * scaleFactor, view.getBottom() * scaleFactor);
    return source;
  }

  /**
   * Scales the bitmap of the {@link BitmapDrawable} stored as tag of the passed image view, sets
   * the scaled bitmap as image and resizes the view's layout params to the scaled bitmap size.
   *
   * @param context the android context to get the resources from to create the bitmap drawable.
   * @param imgView the image view to work on
   * @param scale the factor by which the bitmap is to be scaled and set
   */
  public static void scaleImage(Context context, ImageView imgView, float scale) {
    // pull the original bitmap out of the tag
    Bitmap bitmap = ((BitmapDrawable) imgView.getTag()).getBitmap();
    // The tag must hold a BitmapDrawable with the source image, otherwise the cast fails. Scaling
    // always starts from this tagged bitmap, so repeated calls do not compound. For example, scale
    // 0.5 twice still gives half size.
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // The last createBitmap argument (true) turns on filtering for smoother scaled pixels.
    Matrix matrix = new Matrix();
    // apply the requested scale
    matrix.postScale(scale, scale);
    // create the scaled bitmap
    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    BitmapDrawable scaledBitmapDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);
    // apply the scaled bitmap to the imgView
    int newImgWidth = scaledBitmap.getWidth();
    int newImgHeight = scaledBitmap.getHeight();
    imgView.setImageDrawable(scaledBitmapDrawable);
    // resize the view to the size of the scaled bitmap
    RelativeLayout.LayoutParams parms =
        (RelativeLayout.LayoutParams) imgView.getLayoutParams();
    // The cast above only works when the view's parent uses RelativeLayout params. The view is
    // given the exact pixel size of the scaled bitmap.
    parms.width = newImgWidth;
    parms.height = newImgHeight;
    imgView.setLayoutParams(parms);
  }

  /**
   * Implement this listener to get informed, when a specified animation has been brought to an
   * end by the {@link DFBAnimationHelper}.
   *
   */
  public interface AnimatorFinishedListener {

    /**
     * Called from inside an animator update, on the final frame.
     */
    void onAnimationFinished();
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility. This function
   * applies the default fade-in/fade-out duration of {@value #ANIM_DURATION_SHORT}
   * milliseconds.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   */
  public static void setViewAlphaAnimated(final View v, final boolean visible) {
    setViewAlphaAnimated(v, visible, false, ANIM_DURATION_SHORT, null);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility. This function
   * applies the default fade-in/fade-out duration of {@value #ANIM_DURATION_SHORT}
   * milliseconds.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param callback  If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void setViewAlphaAnimated(final View v,
      final boolean visible, final AnimatorFinishedListener callback) {
    setViewAlphaAnimated(v, visible, false, ANIM_DURATION_SHORT, callback);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param duration The duration of the fading animation.
   */
  public static void setViewAlphaAnimated(final View v, final boolean visible, int duration) {
    setViewAlphaAnimated(v, visible, false, duration, null);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param duration The duration of the fading animation.
   * @param callback  If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void setViewAlphaAnimated(final View v,
      final boolean visible, int duration, final AnimatorFinishedListener callback) {
    setViewAlphaAnimated(v, visible, false, duration, callback);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility. This function
   * applies the default fade-in/fade-out duration of {@value #ANIM_DURATION_SHORT}
   * milliseconds.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param toggleVisibility If <code>true</code>, {@link View#setVisibility(int)} is used for
   * showing/hiding the target view, {@link View#GONE} in case of <code>visible = false</code> and
   * {@link View#VISIBLE} in case of <code>visible = true</code>.<p>
   * If <code>false</code> this feature is not used. The view's visibility
   * isn't touched by the animation.
   */
  public static void setViewAlphaAnimated(final View v,
      final boolean visible, final boolean toggleVisibility) {
    setViewAlphaAnimated(v, visible, toggleVisibility, ANIM_DURATION_SHORT, null);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility. This function
   * applies the default fade-in/fade-out duration of {@value #ANIM_DURATION_SHORT}
   * milliseconds.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param toggleVisibility If <code>true</code>, {@link View#setVisibility(int)} is used for
   * showing/hiding the target view, {@link View#GONE} in case of <code>visible = false</code> and
   * {@link View#VISIBLE} in case of <code>visible = true</code>.<p>
   * If <code>false</code> this feature is not used. The view's visibility
   * isn't touched by the animation.
   * @param callback If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void setViewAlphaAnimated(final View v,
      final boolean visible, final boolean toggleVisibility,
      final AnimatorFinishedListener callback) {
    setViewAlphaAnimated(v, visible, toggleVisibility, ANIM_DURATION_SHORT, callback);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param toggleVisibility If <code>true</code>, {@link View#setVisibility(int)} is used for
   * showing/hiding the target view, {@link View#GONE} in case of <code>visible = false</code> and
   * {@link View#VISIBLE} in case of <code>visible = true</code>.<p>
   * If <code>false</code> this feature is not used. The view's visibility
   * isn't touched by the animation.
   * @param duration The duration of the fading animation.
   */
  public static void setViewAlphaAnimated(final View v,
      final boolean visible, final boolean toggleVisibility, int duration) {
    setViewAlphaAnimated(v, visible, toggleVisibility, duration, null);
  }

  /**
   * Sets the alpha of the specified view to 1 or 0 for triggering the visibility.
   *
   * @param v The view to set the alpha animation to.
   * @param visible If <code>true</code> the alpha animation targets alpha=1 to make the view fade
   * in. If<code>false</code> the alpha animation targets alpha=0 to make the view fade out.
   * @param toggleVisibility If <code>true</code>, {@link View#setVisibility(int)} is used for
   * showing/hiding the target view, {@link View#GONE} in case of <code>visible = false</code> and
   * {@link View#VISIBLE} in case of <code>visible = true</code>.<p>
   * If <code>false</code> this feature is not used. The view's visibility
   * isn't touched by the animation.
   * @param duration The duration of the fading animation.
   * @param callback If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void setViewAlphaAnimated(final View v, final boolean visible,
      final boolean toggleVisibility, int duration, final AnimatorFinishedListener callback) {
    // Every early return below also skips the callback. A caller waiting on it is not notified
    // when the view is already in, or heading to, the requested state.
    if (v == null) {
      // no view to animate
      return;
    }
    if ((!visible && isOrWillBeHidden(v)) || (visible && isOrWillBeShown(v))) {
      // Already hidden/shown or in animation to get hidden or shown. Do nothing in this case!
      return;
    }
    float targetAlpha = 0;
    float initialAlpha = 1;
    if (visible) {
      targetAlpha = 1;
      initialAlpha = 0;
    }
    // With toggling, the start alpha is forced, so the fade always covers the full 0 to 1 range.
    // For example, a fade-in starts at 0 even if the view was at 0.5.
    if (toggleVisibility) {
      if (!visible && v.getVisibility() == View.GONE) {
        // already hidden by its visibility
        return;
      }
      v.setAlpha(initialAlpha);
      v.setVisibility(View.VISIBLE);
    }
    // Without toggling, a view already at the target alpha is left untagged and unchanged. Any
    // other current alpha is replaced by initialAlpha on the first frame.
    if (v.getAlpha() == targetAlpha) {
      // nothing to do
      return;
    }
    //
    // Mark the running animation and create the alpha animator
    //
    v.setTag(ANIM_STATE_KEY, visible ? ANIM_STATE_SHOWING : ANIM_STATE_HIDING);
    // The state tag is set before the animator starts so that a second call in the same frame
    // already sees the running fade.
    ValueAnimator alphaAnim =
        ValueAnimator.ofFloat(initialAlpha, targetAlpha);
    alphaAnim.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // apply alpha to the view to be animated
            v.setAlpha(value);
            // The end is detected by exact equality. This works because the animator delivers
            // exactly the end value on its last frame. A cancelled animator never reaches it, so
            // the tag stays set and the callback is never called.
            if ((visible && value == 1f)
                || (!visible && value == 0f)) {
              // Animation finished
              if (toggleVisibility) {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (!visible) {
                  // After a hide, alpha goes back to 1 so that a later plain
                  // setVisibility(VISIBLE) shows the view opaque. GONE already keeps it unseen.
                  v.setAlpha(1f);
                }
              }
              // Reset animation indicator
              v.setTag(ANIM_STATE_KEY, ANIM_STATE_NONE);
              if (callback != null) {
                callback.onAnimationFinished();
              }
            }
          }
        });
    alphaAnim.setInterpolator(new DecelerateInterpolator());
    alphaAnim.setDuration(duration);
    alphaAnim.start();
  }

  /**
   * Lets a view fade out and the other one fade in afterwards using alpha animations on both views.
   *
   * @param hideView The view to fade out from alpha = 1.
   * @param showView The view to fade in from alpha = 0.
   * @param toggleVisibility <code>true</code> to use {@link View#setVisibility(int)} on both items
   * for showing the view before its fade-in and to hide the other one after its fade-out.
   */
  public static void toggleViewAlphaAnimated(final View hideView, final View showView,
      final boolean toggleVisibility) {
    toggleViewAlphaAnimated(hideView, showView, toggleVisibility, ANIM_DURATION_SHORT,
        null);
  }

  /**
   * Lets a view fade out and the other one fade in afterwards using alpha animations on both views.
   *
   * @param hideView The view to fade out from alpha = 1.
   * @param showView The view to fade in from alpha = 0.
   * @param toggleVisibility <code>true</code> to use {@link View#setVisibility(int)} on both items
   * for showing the view before its fade-in and to hide the other one after its fade-out.
   * @param callback If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void toggleViewAlphaAnimated(final View hideView, final View showView,
      final boolean toggleVisibility, final AnimatorFinishedListener callback) {
    toggleViewAlphaAnimated(hideView, showView, toggleVisibility, ANIM_DURATION_SHORT,
        callback);
  }

  /**
   * Lets a view fade out and the other one fade in afterwards using alpha animations on both views.
   *
   * @param hideView The view to fade out from alpha = 1.
   * @param showView The view to fade in from alpha = 0.
   * @param toggleVisibility <code>true</code> to use {@link View#setVisibility(int)} on both items
   * for showing the view before its fade-in and to hide the other one after its fade-out.
   * @param duration The duration of both fading animations.
   */
  public static void toggleViewAlphaAnimated(final View hideView, final View showView,
      final boolean toggleVisibility, int duration) {
    toggleViewAlphaAnimated(hideView, showView, toggleVisibility, duration, null);
  }

  /**
   * Lets a view fade out and the other one fade in afterwards using alpha animations on both views.
   *
   * @param hideView The view to fade out from alpha = 1.
   * @param showView The view to fade in from alpha = 0.
   * @param toggleVisibility <code>true</code> to use {@link View#setVisibility(int)} on both items
   * for showing the view before its fade-in and to hide the other one after its fade-out.
   * @param duration The duration of both fading animations.
   * @param callback If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void toggleViewAlphaAnimated(final View hideView, final View showView,
      final boolean toggleVisibility, final int duration,
      final AnimatorFinishedListener callback) {
    // Do nothing, when the transition wouldn't take a real effect. Without visibility toggling
    // the alpha values are checked, otherwise the visibilities.
    if (!toggleVisibility) {
      // In the no-op case the callback runs synchronously, before this method returns.
      if ((hideView.getAlpha() == 0f && showView.getAlpha() == 1f)) {
        // no animation required
        if (callback != null) {
          callback.onAnimationFinished();
        }
        return;
      }
    } else {
      if ((hideView.getVisibility() == View.GONE && showView.getVisibility() == View.VISIBLE)) {
        // no animation required
        if (callback != null) {
          callback.onAnimationFinished();
        }
        return;
      }
    }
    // set initial alpha values
    hideView.setAlpha(1F);
    showView.setAlpha(0F);
    // With toggling, showView stays GONE until hideView has fully faded. The total time is 2 ×
    // duration, for example 600 ms with the default.
    if (toggleVisibility) {
      // only the view to fade out is visible at the start
      hideView.setVisibility(View.VISIBLE);
      showView.setVisibility(View.GONE);
    }
    // hide view 1 and show view 2 by fading them
    setViewAlphaAnimated(hideView, false, duration,
        new AnimatorFinishedListener() {
          @Override
          public void onAnimationFinished() {
            // The nested fade-in below uses the overload without toggling. That is why this block
            // makes showView VISIBLE at alpha 0 itself.
            if (toggleVisibility) {
              // hide the faded out view and prepare the view to fade in
              hideView.setVisibility(View.GONE);
              hideView.setAlpha(1F);
              showView.setAlpha(0F);
              showView.setVisibility(View.VISIBLE);
            }
            // then fade in the other view
            setViewAlphaAnimated(showView, true, duration,
                new AnimatorFinishedListener() {
                  @Override
                  public void onAnimationFinished() {
                    if (callback != null) {
                      callback.onAnimationFinished();
                    }
                  }
                });
          }
        });
  }

  /**
   * If set to true, the view will be faded to alpha = 1f. Otherwise it will fade to alpha = 0f.
   *
   * @param v The view Changes its visibility
   * @param fadeToAlpha1 if alpha fade should end at alpha = 1f
   */
  public static void startAlphaAnimation(View v, boolean fadeToAlpha1) {
    startAlphaAnimation(v, fadeToAlpha1, ANIM_DURATION_SHORT);
  }

  /**
   * If set to true, the view will be faded to alpha = 1f. Otherwise it will fade to alpha = 0f.
   *
   * @param v The view Changes its visibility
   * @param fadeToAlpha1 if alpha fade should end at alpha = 1f
   * @param time The duration of the animation
   */
  public static void startAlphaAnimation(View v, boolean fadeToAlpha1,
      long time) {
    // This is a view Animation, not a property change. With fill-after the view only looks faded,
    // while getAlpha() and the visibility stay unchanged. The alpha-state checks of this class
    // therefore do not see it.
    AlphaAnimation anim;
    if (fadeToAlpha1) {
      anim = new AlphaAnimation(0f, 1f);
    } else {
      anim = new AlphaAnimation(1f, 0f);
    }
    anim.setDuration(time);
    anim.setFillAfter(true);
    v.startAnimation(anim);
  }

  /**
   * Animates the specified view to be scrolled to the specified scroll position as px-value.
   *
   * @param view The view to be scrolled from (scrollStart) to (scrollEnd).
   * @param scrollAxis The axis to scroll along. <code>1</code> scrolls vertically, any other value
   * horizontally.
   * @param scrollStart The scroll position to start the animation from.
   * @param scrollEnd The scroll position to stop the animation at.
   */
  public static void setScrollPositionAnimated(final View view,
      final int scrollAxis, final int scrollStart, final int scrollEnd) {
    setScrollPositionAnimated(view, scrollAxis, scrollStart, scrollEnd, ANIM_DURATION_SHORT,
        null);
  }

  /**
   * Animates the specified view to be scrolled to the specified scroll position as px-value.
   *
   * @param view The view to be scrolled from (scrollStart) to (scrollEnd).
   * @param scrollAxis The axis to scroll along. <code>1</code> scrolls vertically, any other value
   * horizontally.
   * @param scrollStart The scroll position to start the animation from.
   * @param scrollEnd The scroll position to stop the animation at.
   * @param duration The duration of the scrolling animation
   */
  public static void setScrollPositionAnimated(final View view,
      final int scrollAxis, final int scrollStart, final int scrollEnd,
      final int duration) {
    setScrollPositionAnimated(view, scrollAxis, scrollStart, scrollEnd, duration, null);
  }

  /**
   * Animates the specified view to be scrolled to the specified scroll position as px-value.
   *
   * @param view The view to be scrolled from (scrollStart) to (scrollEnd).
   * @param scrollAxis The axis to scroll along. <code>1</code> scrolls vertically, any other value
   * horizontally.
   * @param scrollStart The scroll position to start the animation from.
   * @param scrollEnd The scroll position to stop the animation at.
   * @param callback If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void setScrollPositionAnimated(final View view,
      final int scrollAxis, final int scrollStart, final int scrollEnd,
      final AnimatorFinishedListener callback) {
    setScrollPositionAnimated(view, scrollAxis, scrollStart, scrollEnd,
        ANIM_DURATION_SHORT, callback);
  }

  /**
   * Animates the specified view to be scrolled to the specified scroll position as px-value.
   *
   * @param view The view to be scrolled from (scrollStart) to (scrollEnd).
   * @param scrollAxis The axis to scroll along. <code>1</code> scrolls vertically, any other value
   * horizontally.
   * @param scrollStart The scroll position to start the animation from.
   * @param scrollEnd The scroll position to stop the animation at.
   * @param duration The duration of the scrolling animation
   * @param callback If not <code>null</code>, this callback is called, when the animation has been
   * finished.
   */
  public static void setScrollPositionAnimated(final View view,
      final int scrollAxis, final int scrollStart, final int scrollEnd,
      final int duration, final AnimatorFinishedListener callback) {
    if (view == null) {
      // no view to scroll
      return;
    }
    // Animates in floats and truncates each value to whole pixels.
    final ValueAnimator translationAnim =
        ValueAnimator.ofFloat(scrollStart, scrollEnd);
    // Only exceptions thrown while setting up the animator are caught here. The update listener
    // runs on later frames, outside this try.
    try {
      translationAnim.addUpdateListener(
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              float value = (float) animation.getAnimatedValue();
              // scroll the view along the chosen axis
              if (scrollAxis == 1) {
                // The other axis is reset to 0 on every frame.
                view.scrollTo(0, (int) value);
              } else {
                view.scrollTo((int) value, 0);
              }
              // If scrollStart equals scrollEnd, every update matches, so the callback runs on
              // each frame.
              if (callback != null && value == scrollEnd) {
                callback.onAnimationFinished();
              }
            }
          });
      translationAnim.setInterpolator(new DecelerateInterpolator());
      translationAnim.setDuration(duration);
      translationAnim.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the current transition's scale-state in relation of a percent offset between the
   * specified <code>scaleFactor</code> for offset 0.0f and scale = 1.0f for offset 1.0f.<br>
   * This function affects horizontal and vertical axes.
   *
   * @param view The view to apply the scale status too.
   * @param scaleFactor The scale-factor for offset 0.0f
   * @param offset The progress of the transition
   */
  public static void setPercentageDependetScale(View view, float scaleFactor, float offset) {
    // Because endViewPort is the same rect times scaleFactor, each ratio equals scaleFactor. For
    // example, factor 2 gives scale 2 at offset 0, 1.5 at 0.5 and 1 at 1. A zero width or height,
    // as before layout, makes that ratio NaN.
    float currOffset = 1f - offset;
    RectF initialViewPort = getOnScreenRect(view, 1f);
    RectF endViewPort = getOnScreenRect(view, scaleFactor);
    float newScaleX = ((endViewPort.width() / initialViewPort.width() - 1f) * currOffset) + 1f;
    float newScaleY =
        ((endViewPort.height() / initialViewPort.height() - 1f) * currOffset) + 1f;
    view.setScaleX(newScaleX);
    view.setScaleY(newScaleY);
  }

  /**
   * Sets the translation of the view depending on the transition progress. The translation is
   * the full <code>endPixelOffsetX</code> and <code>endPixelOffsetY</code> at
   * <code>percentageOffset = 0.0f</code> and zero at <code>percentageOffset = 1.0f</code>. An
   * offset of 0 leaves the translation of that axis untouched.
   *
   * @param view The view to apply the position linked to the transition offset
   * @param endPixelOffsetX The X-offset in pixels
   * @param endPixelOffsetY The Y-offset in pixels
   * @param percentageOffset The amount of transition-progress from (0 <=> 1.0f)
   */
  public static void setPercentageDependetPositon(View view, int endPixelOffsetX,
      int endPixelOffsetY, float percentageOffset) {
    // The delta below reduces to the pixel offset itself. For example, endPixelOffsetX 100 at
    // percentageOffset 0.25 gives translationX 100 × 0.75 = 75. A zero offset skips the axis, so
    // any earlier translation on it stays.
    float currOffset = 1f - percentageOffset;
    RectF initialPixelRect = getOnScreenRect(view, 1f);
    // Bestimme alle relevanten Origin-Offsets
    float initialXOffset = initialPixelRect.left + initialPixelRect.right;
    float initialYOffset = initialPixelRect.top + initialPixelRect.bottom;
    if (endPixelOffsetX != 0) {
      float deltaXPx = ((initialXOffset + endPixelOffsetX) - initialXOffset);
      float newTranslateX = (deltaXPx * currOffset);
      view.setTranslationX(newTranslateX);
    }
    if (endPixelOffsetY != 0) {
      float deltaYPx = ((initialYOffset + endPixelOffsetY) - initialYOffset);
      float newTranslateY = (currOffset * deltaYPx);
      view.setTranslationY(newTranslateY);
    }
  }

  /**
   * Use this function to modify the TextSize of the specified <code>textView</code> based on the
   * specified percentage-state of the current animation. The text size is
   * <code>initialTextSizePx * endTextSizeMultiplier</code> at <code>percentageOffset = 0</code>
   * and <code>initialTextSizePx</code> at <code>percentageOffset = 1.0f</code>.<br>
   * This function is based on the text-sizes in PX!
   *
   * @param textView The text-view to scale by font size
   * @param initialTextSizePx The initial size of the font in PX.
   * @param endTextSizeMultiplier The multiplier for the initial text size.
   * @param percentageOffset The percentage offset in the range from <code>0 - 1.0f</code>.
   * @return the new text size applied to the text view
   */
  public static float setPercentageDependetTextSizeMultiplier(TextView textView,
      float initialTextSizePx, float endTextSizeMultiplier, float percentageOffset) {
    return setPercentageDependetTextSize(textView, initialTextSizePx,
        endTextSizeMultiplier * initialTextSizePx, percentageOffset);
  }

  /**
   * Sets a text size in PX to the specified <code>textView</code> based on the specified
   * percentage-state of the current animation. The text size is <code>endTextSizePx</code> at
   * <code>percentageOffset = 0</code> and <code>initialTextSizePx</code> at
   * <code>percentageOffset = 1.0f</code>.
   *
   * @param textView The text-view to scale by font size
   * @param initialTextSizePx The initial size of the font in PX.
   * @param endTextSizePx The other size of the font in PX.
   * @param percentageOffset The percentage offset in the range from <code>0 - 1.0f</code>.
   * @return the new text size applied to the text view
   */
  public static float setPercentageDependetTextSize(TextView textView,
      float initialTextSizePx, float endTextSizePx, float percentageOffset) {
    // This is linear between the two sizes. For example, 20 px to 30 px at percentageOffset 0.5
    // gives 20 × (0.5 × 0.5 + 1) = 25. An initialTextSizePx of 0 makes the ratio infinite and the
    // result NaN.
    float currOffset = 1f - percentageOffset;
    float newTextSize = initialTextSizePx *
        (currOffset * (endTextSizePx / initialTextSizePx - 1f) + 1f);
    // Skips the call when the size is already applied, for example on repeated frames at the same
    // offset.
    if (newTextSize != textView.getTextSize()) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }
    return newTextSize;
  }

  /**
   * Sets the text of the view as number counting from <code>initialNumber</code> to
   * <code>number</code> using an animation of {@value #ANIM_DURATION_MEDIUM} milliseconds.
   *
   * @param view The text-view to set the number to
   * @param initialNumber The number to start from counting.
   * @param number The number to finish at after animating.
   */
  public static void setTextNumberAnimated(final TextView view, int initialNumber,
      final int number) {
    // Here the final text is the end number itself.
    setTextNumberAnimated(view, initialNumber, number, number, ANIM_DURATION_MEDIUM);
  }

  /**
   * Sets the text of the view as number counting from <code>initialNumber</code> to
   * <code>number</code> using an animation of {@value #ANIM_DURATION_MEDIUM} milliseconds.
   *
   * @param view The text-view to set the number to
   * @param initialNumber The number to start from counting.
   * @param number The number to finish at after animating.
   * @param finalTextNumber The number to be set when the animation reaches <code>number</code>.
   */
  public static void setTextNumberAnimated(final TextView view, int initialNumber,
      final int number, final int finalTextNumber) {
    setTextNumberAnimated(view, initialNumber, number, finalTextNumber, ANIM_DURATION_MEDIUM);
  }

  /**
   * Sets the text of the view as number counting from <code>startNumber</code> to
   * <code>endNumber</code>.
   *
   * @param view The text-view to set the number to
   * @param startNumber The number to start from counting.
   * @param endNumber The number to finish at after animating.
   * @param finalTextNumber The number to be set as final number when the animation reaches
   * <code>endNumber</code>.
   * @param duration The duration of the animation.
   */
  public static void setTextNumberAnimated(final TextView view, int startNumber,
      final int endNumber, final int finalTextNumber, int duration) {
    ValueAnimator textSizeAnim = ValueAnimator.ofInt(startNumber, endNumber);
    textSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        final int currNumber = (int) animation.getAnimatedValue();
        // "%01d" pads to at least one digit, so it prints the plain number, for example -5 or 42.
        // String.format uses the default locale, which decides the digit characters.
        view.setText(
            String.format("%0" + (String.valueOf(1)) + "d", currNumber)
        );

        // On the last frame finalTextNumber replaces endNumber, so the counter can land on a
        // different text. If start equals end, this happens on every frame.
        if (currNumber == endNumber) {
          view.setText(
              String.format("%0" + (String.valueOf(1)) + "d", finalTextNumber)
          );
        }
      }
    });
    textSizeAnim.setInterpolator(new DecelerateInterpolator());
    textSizeAnim.setDuration(duration);
    textSizeAnim.start();
  }

    /**
     * Starts a hamburger -> arrow or arrow -> hamburger animation using the
     * specified {@link ActionBarDrawerToggle} instance.
     *
     * @param toggle The {@link ActionBarDrawerToggle} instance used for animation
     * @param toArrow if <code>true</code>, the hamburger -> arrow animation will start. Otherwise
     * it will start the arrow -> hamburger transformation.
     */
    public static void animateDrawerToggle(final ActionBarDrawerToggle toggle, boolean toArrow) {
      animateDrawerToggle(toggle, toArrow, null);
    }

    /**
     * Starts a hamburger -> arrow or arrow -> hamburger animation using the
     * specified {@link ActionBarDrawerToggle} instance.
     *
     * @param toggle The {@link ActionBarDrawerToggle} instance used for animation
     * @param toArrow if <code>true</code>, the hamburger -> arrow animation will start. Otherwise
     * it will start the arrow -> hamburger transformation.
     * @param cb If not <code>null</code>, it is called when the animation has been finished.
     */
    public static void animateDrawerToggle(final ActionBarDrawerToggle toggle, boolean toArrow,
        final AnimatorFinishedListener cb) {
      // Progress 0 is the hamburger and 1 is the arrow. The animation always starts from the
      // opposite end, not from the drawable's current progress.
      float initialProgress = 1f;
      float targetProgress = 0f;
      if (toArrow) {
        targetProgress = 1f;
        initialProgress = 0f;
      }
      // Without a drawable nothing animates and cb is never called.
      final DrawerArrowDrawable drawerArrow = toggle.getDrawerArrowDrawable();
      if (drawerArrow != null) {
        // Animate the progress of the drawer arrow
        ValueAnimator progAnim = ValueAnimator.ofFloat(initialProgress, targetProgress);
        final float finalTargetProgress = targetProgress;
        progAnim.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setDrawerArrowDrawableProgress(drawerArrow, progress);
                if (progress == finalTargetProgress && cb != null) {
                  cb.onAnimationFinished();
                }
              }
            });
        progAnim.setInterpolator(new DecelerateInterpolator());
        progAnim.setDuration(ANIM_DURATION_SHORT);
        progAnim.start();
      }
    }

    /**
     * Sets the hamburger or the arrow icon without animation using the specified
     * {@link ActionBarDrawerToggle} instance.
     *
     * @param toggle The {@link ActionBarDrawerToggle} instance to change.
     * @param asArrow if <code>true</code>, the arrow icon will be set or remain. Otherwise the
     * hamburger icon will be set or remain.
     */
    public static void animateDrawerToggleImmediate(final ActionBarDrawerToggle toggle,
        boolean asArrow) {
      float initialProgress = asArrow ? 1f : 0f;
      DrawerArrowDrawable drawerArrow = toggle.getDrawerArrowDrawable();
      if (drawerArrow != null) {
        setDrawerArrowDrawableProgress(drawerArrow, initialProgress);
      }
    }

    /**
     * Sets the progress of the passed {@link DrawerArrowDrawable} icon specified by the
     * <code>slider</code> instance to specified progress value passed as <code>progress</code>. A
     * progress value of <code>0.0f</code> will represent the hamburger icon. The value
     * <code>1.0f</code> will represent a fully transformed arrow icon.
     *
     * @param slider The drawable for the progression of the animation
     * @param progress the percentage of the animation progressed
     */
    private static void setDrawerArrowDrawableProgress(DrawerArrowDrawable slider, float progress) {
      // The mirror flag only changes at the exact ends, so intermediate frames keep whatever
      // mirror was set last.
      progress = Math.min(1f, Math.max(0f, progress));
      if (progress == 1f) {
        slider.setVerticalMirror(true);
      } else if(progress == 0f) {
        slider.setVerticalMirror(false);
      }
      slider.setProgress(progress);
    }

    /**
     * A view counts as hidden only when it is both not VISIBLE and not at alpha 1, and no show is
     * tagged. A GONE view at alpha 1, as left by a toggled hide, counts as hidden only while a
     * hide is tagged.
     */
    private static boolean isOrWillBeHidden(View view) {
      if (view.getVisibility() != View.VISIBLE && view.getAlpha() != 1f) {
        return !Util.compare(view.getTag(ANIM_STATE_KEY), ANIM_STATE_SHOWING);
      } else {
        return Util.compare(view.getTag(ANIM_STATE_KEY), ANIM_STATE_HIDING);
      }
    }

    /**
     * A view counts as shown when it is VISIBLE with alpha other than 0, unless a hide is tagged.
     * Otherwise it counts as shown only while a show is tagged.
     */
    private static boolean isOrWillBeShown(View view) {
    if (view.getVisibility() == View.VISIBLE && view.getAlpha() != 0F) {
      return !Util.compare(view.getTag(ANIM_STATE_KEY), ANIM_STATE_HIDING);
    } else {
      return Util.compare(view.getTag(ANIM_STATE_KEY), ANIM_STATE_SHOWING);
    }
  }
}
