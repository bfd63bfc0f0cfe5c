package com.syrevan.xianka.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Handler-driven countdown that calls onTick every interval and onFinish once time is up. The
 * field Handler binds to the constructing thread's Looper, so an instance must be created on a
 * Looper thread.
 */
public abstract class CountDownTimer {

    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    private long mMillisInFuture;

    private long mCountdownInterval;

    /**
     * Schedule a countdown until a time in the future, with
     * regular notifications on intervals along the way.
     *
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 设置计时间隔
     *
     * @param length 计时间隔
     */
    public final void setCountdownInterval(long length) {
        // Read on every handler message, so a change applies from the next tick.
        mCountdownInterval = length;
    }

    /**
     * 设置下次计时时间
     *
     * @param length 计时时长
     */
    public final void setMillisInFuture(long length) {
        // Read only in start(), so a change applies from the next start.
        mMillisInFuture = length;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        mHandler.removeMessages(MSG);
        mCancelled = true;
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        // A non-positive duration calls onFinish synchronously, with no handler message and no
        // tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // Uses elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock
        // changes.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        mCancelled = false;
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                // Remaining time is recomputed from the stop time each time, so late messages do
                // not accumulate drift.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                // For example, 400 ms left with a 1000 ms interval gives no tick: it waits 400 ms,
                // then finishes.
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // Without this check, a cancel() called inside onTick would be undone by
                    // rescheduling.
                    if (!mCancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };

}
