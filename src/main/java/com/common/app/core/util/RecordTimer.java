package com.common.app.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 录制计时：start 后每隔 interval 毫秒回调一次已经过的毫秒数，直到 stop。
 */
public class RecordTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1000L;
    private long startTime;
    private TickListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // 先排下一次，回调里调用 stop 即可取消
            handler.postDelayed(this, interval);
            if (listener != null) {
                listener.onTick(elapsed, (int) (elapsed % 1000));
            }
        }
    };

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start(TickListener listener) {
        stop();
        this.listener = listener;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        listener = null;
    }

    public interface TickListener {
        /**
         * @param elapsedMillis 开始以来的毫秒数
         * @param secondMillis  当前这一秒内的毫秒数
         */
        void onTick(long elapsedMillis, int secondMillis);
    }
}
