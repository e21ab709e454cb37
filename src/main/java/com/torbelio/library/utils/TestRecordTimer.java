package com.torbelio.library.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.torbelio.voice.mobile.ui.ActTestSetActivity;

/**
 * Singleton that alternates MSG_TICK and MSG_STOP_TICK on its handler. Each tick lasts
 * durationSeconds, then a 10-second gap follows before the next tick, until remainingTicks reaches
 * zero or stop is called.
 */
public class TestRecordTimer {

    private final int MSG_STOP_TICK = 3100;
    private final int MSG_TICK = 3101;

    private static TestRecordTimer instance;
    public static TestRecordTimer getInstance() {
        // Locking on the class makes two threads racing on the first call share one instance.
        synchronized(TestRecordTimer.class) {
            if (instance == null)
                instance = new TestRecordTimer();
        }
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public interface TestRecordListener {
        void onTick();
        void onFinish();
        void onStop();
    }

    private TestRecordListener listener;
    private boolean running = false;
    private int remainingTicks = 5;
    private int durationSeconds = 60 * 10;
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOP_TICK:
                    if (listener != null) {
                        listener.onStop();
                    }

                    if (remainingTicks > 0) {
                        tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000 * 10); // wait 10 seconds before the next tick
                    } else {
                        if (listener != null) {
                            listener.onFinish();
                        }

                        running = false;
                    }
                    break;

                case MSG_TICK:
                    // running turns true only when the first tick is handled, not when start is
                    // called.
                    running = true;
                    remainingTicks--;

                    if (listener != null) {
                        listener.onTick();
                    }

                    // For example, testRecordTime 600 gives 600000 ms before onStop.
                    tickHandler.sendEmptyMessageDelayed(MSG_STOP_TICK, 1000 * durationSeconds);
                    break;
            }
        }
    };

    public void start(TestRecordListener l) {
        listener = l;
        // A count of 1 or less still produces exactly one tick before onFinish.
        remainingTicks = ActTestSetActivity.testFrequency;
        durationSeconds = ActTestSetActivity.testRecordTime;

        tickHandler.sendEmptyMessage(MSG_TICK);
    }

    /**
     * Drops the listener and the pending ticks, so a closed screen is not called back.
     */
    public void stop() {
        listener = null;
        running = false;
        tickHandler.removeCallbacksAndMessages(null);
    }
}
