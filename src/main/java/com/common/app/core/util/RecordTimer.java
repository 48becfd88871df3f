package com.common.app.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Recording timer: after start, reports the elapsed milliseconds every interval milliseconds
 * until stop.
 */
public class RecordTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1000L;
    private long startTime;
    private TickListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Measured from start, so a late tick still reports true elapsed time.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // The next tick is scheduled first, so calling stop in the callback cancels it.
            handler.postDelayed(this, interval);
            if (listener != null) {
                // Example: 2350 ms elapsed reports 350 ms into the current second.
                listener.onTick(elapsed, (int) (elapsed % 1000));
            }
        }
    };

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start(TickListener listener) {
        // Stopping first means a second start never leaves two ticks running.
        stop();
        this.listener = listener;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        // Clearing the listener also drops a reference to whoever started the timer.
        listener = null;
    }

    public interface TickListener {
        /**
         * @param elapsedMillis milliseconds since start
         * @param secondMillis  milliseconds into the current second
         */
        void onTick(long elapsedMillis, int secondMillis);
    }
}
