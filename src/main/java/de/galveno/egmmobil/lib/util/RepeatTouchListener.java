/*
 * A Handler on the main looper drives the repeats. ACTION_DOWN clicks at once and schedules
 * mRepeatRunnable. Each run posts the next run before it clicks. ACTION_UP or ACTION_CANCEL
 * removes the pending run. mTouchedView is the state shared between the touch handler and the
 * runnable.
 */
package de.galveno.egmmobil.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed and keeps clicking while it stays pressed: first after
 * initialInterval, then every repeatInterval milliseconds, until the touch ends.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mInitialInterval;
    private final int mRepeatInterval;
    private final View.OnClickListener mClickListener;

    /**
     * Null whenever no touch is in progress; the runnable reads this to decide whether to go on.
     */
    private View mTouchedView;

    private final Runnable mRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain, without posting another run, once the touch has ended or the view
            // has been disabled meanwhile.
            if (mTouchedView != null && mTouchedView.isEnabled()) {
                // Posted before the click, so the next run is timed from now rather than from when
                // the listener returns.
                mHandler.postDelayed(this, mRepeatInterval);
                mClickListener.onClick(mTouchedView);
            }
        }
    };

    public RepeatTouchListener(int initialInterval, int repeatInterval, View.OnClickListener clickListener) {
        mInitialInterval = initialInterval;
        mRepeatInterval = repeatInterval;
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a run left over from an earlier press, so two chains never click at the
                // same time.
                mHandler.removeCallbacks(mRepeatRunnable);
                mTouchedView = view;
                view.setPressed(true);
                mClickListener.onClick(view);
                mHandler.postDelayed(mRepeatRunnable, mInitialInterval);
                // Consuming the down event keeps the following UP or CANCEL coming to this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRepeatRunnable);
                view.setPressed(false);
                mTouchedView = null;
                return true;
            // Moves and other actions are not consumed and leave the pending repeat untouched.
            default:
                return false;
        }
    }
}
