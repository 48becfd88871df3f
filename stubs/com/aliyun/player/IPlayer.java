// Plain stand-in for com.aliyun.player.IPlayer (Aliyun player SDK): the player calls and listener
// types in use. The player (AliPlayerFactory) draws nothing.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {

    /**
     * The SDK also has SCALE_TO_FILL, missing here.
     */
    enum ScaleMode {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnLoadingStatusListener(OnLoadingStatusListener listener);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void setScaleMode(ScaleMode scaleMode);

    void setAutoPlay(boolean autoPlay);

    void setLoop(boolean loop);

    void prepare();

    void start();

    void pause();

    long getDuration();

    void release();
}
