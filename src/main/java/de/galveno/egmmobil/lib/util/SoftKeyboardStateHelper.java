/*
 * Detects whether the soft keyboard is showing by comparing the root view height with the visible
 * window frame on every global layout of the activity's decor view. The constructor registers
 * itself at once, so destroy must be called to unregister. isSoftKeyboardOpened is updated on
 * every layout, while listeners hear only transitions between shown and hidden.
 */
package de.galveno.egmmobil.lib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Starts false, so a first layout with the keyboard hidden notifies no one.
     */
    private boolean wasOpened;

    private final int DefaultKeyboardDP = 100;

    // Lollipop includes button bar in the root. Add height of button bar (48dp) to the estimated keyboard height
    private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);
        void onSoftKeyboardClosed();
    }

    public SoftKeyboardStateHelper(Activity activity) {
        activityRootView = activity.getWindow().getDecorView();

        isSoftKeyboardOpened = false;

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void destroy() {
        if (activityRootView != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {

        float dp = EstimatedKeyboardDP;

        // Converts the dp threshold to pixels; 148 dp at density 2.0 gives 296 px.
        int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activityRootView.getResources().getDisplayMetrics());

        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);

        // The difference also covers system bars. A 1920 px root with a 1000 px visible frame
        // gives 920, counts as shown and is reported as the height.
        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        boolean isShown = heightDiff >= estimatedKeyboardHeight;

        setIsSoftKeyboardOpened(isShown);

        if (isShown == wasOpened) {
            return;
        }

        wasOpened = isShown;

        if (isShown) {
            notifyOnSoftKeyboardOpened(heightDiff);
        } else {
            notifyOnSoftKeyboardClosed();
        }
    }

    public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) { this.isSoftKeyboardOpened = isSoftKeyboardOpened; }

    public boolean isSoftKeyboardOpened() {
        return isSoftKeyboardOpened;
    }

    /**
     * Duplicates are kept and notified once per entry; removal drops the first match. Adding or
     * removing during a notification makes the LinkedList iteration throw.
     */
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) { listeners.add(listener); }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) { listeners.remove(listener); }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardOpened(keyboardHeightInPx);
            }
        }
    }

    private void notifyOnSoftKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
