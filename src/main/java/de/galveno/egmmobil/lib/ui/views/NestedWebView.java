package de.galveno.egmmobil.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling, so that a scrolling parent such as a
 * CoordinatorLayout with an app bar moves along with the page. Uses the nested scrolling support of
 * View (API 21): each vertical drag is offered to the parent first, and pulling down at the top of
 * the page is handed on to it. The page itself gets the touch events unchanged; where the parent
 * moves this view along with the finger, the page sees no movement.
 */
public class NestedWebView extends WebView {

    private final int[] mScrollConsumed = new int[2];
    private final int[] mScrollOffset = new int[2];
    /**
     * Last touch y and the distance this view was moved by the parent during the gesture. Their
     * sum is independent of where the view is.
     */
    private int mLastY;
    private int mNestedOffsetY;

    public NestedWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }
        int eventY = (int) event.getY() + mNestedOffsetY;

        if (action == MotionEvent.ACTION_DOWN) {
            startNestedScroll(SCROLL_AXIS_VERTICAL);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int deltaY = mLastY - eventY;
            if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                deltaY -= mScrollConsumed[1];
                mNestedOffsetY += mScrollOffset[1];
            }
            if (deltaY < 0 && getScrollY() == 0
                    && dispatchNestedScroll(0, 0, 0, deltaY, mScrollOffset)) {
                mNestedOffsetY += mScrollOffset[1];
            }
        }
        mLastY = eventY;

        boolean result = super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopNestedScroll();
        }
        return result;
    }
}
