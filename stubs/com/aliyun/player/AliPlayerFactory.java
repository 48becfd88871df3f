// Plain stand-in for com.aliyun.player.AliPlayerFactory (Aliyun player SDK). Its player draws nothing
// and decodes nothing: any source prepares with a nominal duration of three seconds, reports its
// position every half second while playing, then completes (or loops). It reports no errors.
// Listeners are called on the main looper.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

public final class AliPlayerFactory {

    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new Player();
    }

    private static final class Player implements AliPlayer {

        private static final long DURATION = 3000L;
        private static final long TICK = 500L;

        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable tick = this::tick;
        private final Runnable onPrepared = this::onPrepared;
        private OnPreparedListener preparedListener;
        private OnCompletionListener completionListener;
        private OnInfoListener infoListener;
        private boolean autoPlay;
        private boolean loop;
        private boolean prepared;
        private boolean playing;
        private long position;

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            // No source fails, so there is no error to report.
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            infoListener = listener;
        }

        @Override
        public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
            // Nothing is buffered, so there is no loading status to report.
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
            // Nothing is drawn.
        }

        @Override
        public void redraw() {
        }

        @Override
        public void setScaleMode(ScaleMode scaleMode) {
        }

        @Override
        public void setDataSource(UrlSource urlSource) {
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        @Override
        public void prepare() {
            release();
            main.post(onPrepared);
        }

        @Override
        public void start() {
            if (!prepared || playing) {
                return;
            }
            if (position >= DURATION) {
                position = 0;
            }
            playing = true;
            main.postDelayed(tick, TICK);
        }

        @Override
        public void pause() {
            playing = false;
            main.removeCallbacks(tick);
        }

        @Override
        public long getDuration() {
            return prepared ? DURATION : 0;
        }

        /**
         * The Aliyun player must not be used after release, but this one can be prepared again:
         * release only cancels a pending prepare, rewinds to 0 and drops the prepared state.
         */
        @Override
        public void release() {
            main.removeCallbacks(onPrepared);
            prepared = false;
            position = 0;
            pause();
        }

        private void onPrepared() {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (autoPlay) {
                info(InfoCode.AutoPlayStart, 0);
                start();
            }
        }

        private void tick() {
            position += TICK;
            info(InfoCode.CurrentPosition, position);
            if (position < DURATION) {
                main.postDelayed(tick, TICK);
            } else if (loop) {
                position = 0;
                info(InfoCode.LoopingStart, 0);
                main.postDelayed(tick, TICK);
            } else {
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        }

        private void info(InfoCode code, long value) {
            if (infoListener != null) {
                InfoBean infoBean = new InfoBean();
                infoBean.setCode(code);
                infoBean.setExtraValue(value);
                infoListener.onInfo(infoBean);
            }
        }
    }
}
