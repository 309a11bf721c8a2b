/*
 * Stopwatch driven by an Android Handler that measures elapsed time from mStartTime against the
 * wall clock. While running, a runnable reposts itself every mRepeatingMillis, refreshes the
 * cached minutes and seconds and reports elapsed millis to the listener. interrupt pauses by
 * recording the pause moment. A later start or stop shifts mStartTime forward by the pause length,
 * so paused time is not counted.
 */
package de.galveno.egmmobil.lib.ui.liveticker.helper;

import android.os.Handler;

public class Timer {

    /**
     * Bound to the Looper of the thread that constructs the Timer, so ticks and listener updates
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new TimerRunnable();

    private long mStartTime = 0;
    private long mInterruptTime = 0;

    private int mPastMinutes = 0;
    private int mPastSeconds = 0;

    private long mRepeatingMillis;

    private boolean mIsRunning = false;
    private boolean mIsInterrupted = false;

    public interface TimerListener {
        void onTimerStarted(boolean interrupted);
        void onTimerStopped();
        void onTimerInterrupted();
        void onTimerUpdate(long timeMillis);
    }

    private TimerListener mListener;

    public Timer(TimerListener listener, long repeatingMillis) {
        mListener = listener;
        mRepeatingMillis = repeatingMillis;
    }


    public void setStartTime(long startTime) {
        mStartTime = startTime;
        setPastTimes();
    }

    public void setTimeFromDuration(long durationMillis) {
        setStartTime(System.currentTimeMillis() - durationMillis);
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Returns the elapsed duration at the moment of interruption rather than a timestamp, and 0
     * when not interrupted.
     */
    public long getInterruptTime() {
        return mIsInterrupted ? mInterruptTime - mStartTime : 0;
    }

    public void reset() {
        destroy();
        resetInterrupted();
        mStartTime = 0;
        setPastTimes();
    }

    public void start() {
        boolean interrupted = false;
        if(mIsInterrupted && mInterruptTime != 0) {
            // Resuming with start 1 000, interrupted at 5 000 and resumed at 8 000 moves the start
            // to 4 000, so elapsed time continues from 4 000 ms.
            setStartTime(mStartTime + (System.currentTimeMillis() - mInterruptTime));
            resetInterrupted();
            setPastTimes();
            interrupted = true;
        }
        // Removing first keeps a repeated start from queuing a second tick chain.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, mRepeatingMillis);
        mIsRunning = true;

        if(mListener != null) {
            mListener.onTimerStarted(interrupted);
        }
    }

    public void stop() {
        if(mIsInterrupted && mInterruptTime != 0) {
            setStartTime(mStartTime + (System.currentTimeMillis() - mInterruptTime));
            resetInterrupted();
            setPastTimes();
        }
        mHandler.removeCallbacks(mRunnable);
        mIsRunning = false;

        if(mListener != null) {
            mListener.onTimerStopped();
        }
    }

    /**
     * Stops ticking without notifying the listener or changing any times, unlike stop.
     */
    public void destroy() {
        mHandler.removeCallbacks(mRunnable);
        mIsRunning = false;
    }

    public void interrupt() {
        mInterruptTime = System.currentTimeMillis();
        mIsInterrupted = true;
        mHandler.removeCallbacks(mRunnable);
        mIsRunning = false;

        if(mListener != null) {
            mListener.onTimerInterrupted();
        }
    }

    public void resetInterrupted() {
        mIsInterrupted = false;
        mInterruptTime = 0;
    }

    public boolean isInterrupted() {
        return mIsInterrupted && mInterruptTime != 0;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public long getPastMillis() {
        if(mStartTime == 0) return 0;
        // While interrupted, the pause so far is added to the start, which freezes the result at
        // interrupt minus start: start 1 000, interrupt 5 000 and now 8 000 give 4 000. A zero
        // start means unset and yields 0.
        return System.currentTimeMillis() - (mStartTime + (mIsInterrupted ? System.currentTimeMillis() - mInterruptTime : 0));
    }

    public int getPastMinutes() {
        return mPastMinutes;
    }

    public int getPastSeconds() {
        return mPastSeconds;
    }

    public String getPastTimeReadable() {
        return String.format ("%02d:%02d", mPastMinutes, mPastSeconds);
    }

    /**
     * 125 400 ms gives 125 s, then 2 minutes and 5 seconds, shown as "02:05".
     */
    private void setPastTimes () {
        long pastMillis = getPastMillis();
        int pastSecondsTotal = (int)(pastMillis / 1000);
        int pastMinutes = pastSecondsTotal / 60;
        int pastSeconds = pastSecondsTotal % 60;
        mPastMinutes = pastMinutes;
        mPastSeconds = pastSeconds;
    }

    private void runnableUpdate() {
        // Reposting first keeps the tick chain alive; stop, interrupt and destroy end it by
        // removing the callback.
        mHandler.postDelayed(mRunnable, mRepeatingMillis);
        setPastTimes();

        if(mListener != null) {
            mListener.onTimerUpdate(getPastMillis());
        }
    }

    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            runnableUpdate();
        }
    }

}
