// Plain stand-in for com.aliyun.player.AliPlayerFactory (Aliyun player SDK). Its player draws nothing
// and decodes nothing: a source that is a missing local file, or a URL that cannot be reached or
// answers an HTTP error, reports an error; any other source prepares with a nominal duration of three
// seconds, reports its position every half second while playing, then completes (or loops). Listeners
// are called on the main looper.
package com.aliyun.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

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
        private OnPreparedListener preparedListener;
        private OnCompletionListener completionListener;
        private OnErrorListener errorListener;
        private OnInfoListener infoListener;
        private String uri;
        private boolean autoPlay;
        private boolean loop;
        private boolean prepared;
        private boolean playing;
        private long position;
        /** Counts prepare and release calls, so that a source check answers only the latest prepare. */
        private int generation;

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
            errorListener = listener;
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
            uri = urlSource.getUri();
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
            int id = generation;
            String source = uri;
            Runnable check = () -> {
                ErrorCode error = check(source);
                main.post(() -> onChecked(id, error));
            };
            if (isRemote(source)) {
                new Thread(check, "AliPlayer-source").start();
            } else {
                check.run();
            }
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

        @Override
        public void release() {
            generation++;
            prepared = false;
            position = 0;
            pause();
        }

        private void onChecked(int id, ErrorCode error) {
            if (id != generation) {
                return;
            }
            if (error != null) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setCode(error);
                if (errorListener != null) {
                    errorListener.onError(errorInfo);
                }
                return;
            }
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

        private static boolean isRemote(String uri) {
            return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
        }

        /** Returns the error the source gives, or null when it can be played. */
        private static ErrorCode check(String uri) {
            if (!isRemote(uri)) {
                String path = uri == null ? "" : uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
                return new File(path).isFile() ? null : ErrorCode.ERROR_GENERAL_ENOENT;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int status = connection.getResponseCode();
                connection.disconnect();
                if (status == 404) {
                    return ErrorCode.ERROR_NETWORK_HTTP_404;
                }
                return status >= 500 ? ErrorCode.ERROR_NETWORK_HTTP_5XX
                        : status >= 400 ? ErrorCode.ERROR_NETWORK_HTTP_4XX : null;
            } catch (IOException e) {
                return ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT;
            }
        }
    }
}
