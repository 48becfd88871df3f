// Plain stand-in for com.dueeeke.videoplayer.player.VideoView (DKPlayer 3.x). It draws nothing and
// plays through the Aliyun player stand-in (com.aliyun.player), which checks the source and keeps a
// nominal clock; it reports DKPlayer's play states to its listeners on the main looper.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /**
     * DKPlayer also has buffering and start-abort states; this stub never enters them.
     */
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private AliPlayer player;
    private String url;
    private boolean looping;
    private int playState = STATE_IDLE;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLoop(looping);
        }
    }

    public void setScreenScaleType(int screenScaleType) {
        // Nothing is drawn.
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (playState != STATE_IDLE) {
            resume();
            return;
        }
        if (player == null) {
            player = AliPlayerFactory.createAliPlayer(getContext());
            player.setOnPreparedListener(() -> setPlayState(STATE_PREPARED));
            player.setOnInfoListener(info -> {
                if (info.getCode() == InfoCode.AutoPlayStart) {
                    setPlayState(STATE_PLAYING);
                }
            });
            player.setOnCompletionListener(() -> setPlayState(STATE_PLAYBACK_COMPLETED));
            player.setOnErrorListener(errorInfo -> setPlayState(STATE_ERROR));
        }
        UrlSource source = new UrlSource();
        source.setUri(url);
        player.setDataSource(source);
        player.setAutoPlay(true);
        player.setLoop(looping);
        setPlayState(STATE_PREPARING);
        player.prepare();
    }

    public void pause() {
        if (playState == STATE_PLAYING) {
            player.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (playState == STATE_PAUSED) {
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            setPlayState(STATE_IDLE);
        }
    }

    private void setPlayState(int playState) {
        this.playState = playState;
        for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    /**
     * DKPlayer's listener also has onPlayerStateChanged for the screen mode; this stub reports
     * only the play state.
     */
    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayStateChanged(int playState) {
        }
    }
}
