/*
 * Shows info, success and error snackbars from static calls. Every public overload goes through a
 * show method that turns a string resource into text, then make builds the snackbar, stores it in
 * the shared lastSnack field, recolours the text for non-info types and can block
 * swipe-to-dismiss. The last show step sets the background colour and displays it. dismiss() works
 * only on the snackbar that was made last.
 */
package de.galveno.egmmobil.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import de.galveno.egmmobil.lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class provides different informative snackbars.
 *
 */
public class DFBSnack {

  /**
   * Not a Snackbar constant, so Snackbar reads it as a length in milliseconds, here six seconds.
   */
  public static final int LENGTH_VERY_LONG = 6000;
  public static final int LENGTH_INDEFINITE = BaseTransientBottomBar.LENGTH_INDEFINITE;
  public static final int LENGTH_LONG = BaseTransientBottomBar.LENGTH_LONG;
  public static final int LENGTH_SHORT = BaseTransientBottomBar.LENGTH_SHORT;

  /**
   * Kept only in source; it marks duration parameters but does not limit their values.
   */
  @Retention (RetentionPolicy.SOURCE)
  public @interface Duration {}
  private static final int TYPE_ALERT = 1;
  private static final int TYPE_INFO = 0;
  private static final int TYPE_SUCCESS = 2;

  /**
   * Only the most recently made snackbar; each make call replaces it without dismissing the one
   * before.
   */
  private static Snackbar lastSnack;

  /**
   * Info and success defaults use LENGTH_SHORT and allow swiping away.
   */
  public static void info(View view, CharSequence msg) {
    info(view, msg, LENGTH_SHORT, true);
  }

  public static void info(View view, @StringRes int msgId) {
    info(view, msgId, LENGTH_SHORT, true);
  }

  public static void info(View view, CharSequence msg, @Duration int duration,
      boolean dismissable) {
    show(TYPE_INFO, view, msg, duration, dismissable);
  }

  public static void info(View view, @StringRes int msgId, @Duration int duration,
      boolean dismissable) {
    show(TYPE_INFO, view, msgId, duration, dismissable);
  }

  public static void success(View view, CharSequence msg) {
    success(view, msg, LENGTH_SHORT, true);
  }

  public static void success(View view, @StringRes int msgId) {
    success(view, msgId, LENGTH_SHORT, true);
  }

  public static void success(View view, CharSequence msg, @Duration int duration,
      boolean dismissable) {
    show(TYPE_SUCCESS, view, msg, duration, dismissable);
  }

  public static void success(View view, @StringRes int msgId, @Duration int duration,
      boolean dismissable) {
    show(TYPE_SUCCESS, view, msgId, duration, dismissable);
  }

  /**
   * Errors default to LENGTH_LONG so they stay on screen longer than info or success messages.
   */
  public static void error(View view, CharSequence msg) {
    error(view, msg, LENGTH_LONG, true);
  }

  public static void error(View view, @StringRes int msgId) {
    error(view, msgId, LENGTH_LONG, true);
  }

  public static void error(View view, CharSequence msg, @Duration int duration,
      boolean dismissable) {
    show(TYPE_ALERT, view, msg, duration, dismissable);
  }

  public static void error(View view, @StringRes int msgId, @Duration int duration,
      boolean dismissable) {
    show(TYPE_ALERT, view, msgId, duration, dismissable);
  }

  public static void dismiss() {
    // Clearing the reference makes a second dismiss() call do nothing until another snackbar is
    // made.
    if (lastSnack != null) {
      lastSnack.dismiss();
      lastSnack = null;
    }
  }

  private static void show(int type, View view, @StringRes int msgId, @Duration
      int duration, boolean dismissable) {
    // The id is resolved through the view's context, so an unknown id throws before any snackbar
    // exists.
    String msg = view.getContext().getString(msgId);
    make(type, view, msg, duration, dismissable);
  }

  private static void show(int type, View view, CharSequence msg, @Duration int duration,
      boolean dismissable) {
    make(type, view, msg, duration, dismissable);
  }

  private static void make(int type, View view, CharSequence msg, @Duration
      int duration, boolean dismissable) {
    // Non-info text goes through toString(), which drops any spans the caller passed, before the
    // type colour is applied; info text is passed on unchanged.
    if (type != TYPE_INFO) {
      lastSnack = Snackbar.make(view, createMessage(view.getContext(), type, msg.toString()),
          duration);
    } else {
      lastSnack = Snackbar.make(view, msg, duration);
    }
    if(!dismissable) {
      // remove the swipe-to-dismiss behavior once the snackbar is laid out
      final Snackbar snack = lastSnack;
      snack.getView().getViewTreeObserver().
          addOnPreDrawListener(
              new ViewTreeObserver.OnPreDrawListener() {
                 @Override
                 public boolean onPreDraw() {
                   // Removed on the first pre-draw so it runs only once. The cast assumes a
                   // CoordinatorLayout parent. It acts on the snackbar it was added for.
                   snack.getView().getViewTreeObserver().removeOnPreDrawListener(this);

                   ((CoordinatorLayout.LayoutParams)snack.getView().getLayoutParams())
                       .setBehavior(null);


                   return true;
                }
              }
          );
    }
    // Passing false means no close button is added for any message made here.
    show(type, false);
  }

  private static void show(final int type, final boolean isCloseAction) {
    // Info snackbars keep the library's default background; alert and success get their own
    // colour.
    if (type != TYPE_INFO) {
      // The cast expects the snackbar's root view to be a SnackbarLayout.
      Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) lastSnack.getView();
      if (layout != null) {
        layout.setBackgroundColor(
            getColor(layout.getContext().getResources(), (type == TYPE_ALERT) ?
                R.color.dfbsnack_background_alert : R.color.dfbsnack_background_success));
      }
    }
    if (isCloseAction) {
      // The listener is empty, so tapping the button does nothing beyond Snackbar's own action
      // handling.
      lastSnack.setAction(R.string.buttonClose, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // nothing todo
        }
      });
    }
    lastSnack.show();
  }

  private static SpannableStringBuilder createMessage(Context context, int type, String msg) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(msg);
    if (type != TYPE_INFO) {
      int color = getColor(context.getResources(), (type == TYPE_ALERT) ?
          R.color.dfbsnack_text_alert : R.color.dfbsnack_text_success);
      // The span covers the whole message, e.g. "Saved" gets a span from 0 to 5; exclusive ends
      // keep text added later from taking the colour.
      builder.setSpan(new ForegroundColorSpan(color), 0, msg.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return builder;
  }

  private static int getColor(Resources res, @ColorRes int id) {
    // Passing a null theme resolves the colour without theme attributes; this overload needs API
    // level 23 or higher.
    return res.getColor(id, null);
  }
}
