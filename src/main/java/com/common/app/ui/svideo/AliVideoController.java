/*
 * Wraps an AliPlayer in a custom view that plays one URL at a time, with a loading indicator, a
 * progress bar and a play button drawn over the video. initAttrs inflates the layout and finds
 * those three views before it builds the player, because every listener set in initPlayer writes
 * to them. Frames reach the screen only after setSurfaceView registers the surface callback, which
 * gives the holder to the player when the surface is created and takes it away when the surface is
 * destroyed. setVideoUrl stores the URL and starts preparing it with autoplay, and the play button
 * submits the stored URL again after playback completes or fails.
 */
package com.common.app.ui.svideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.source.UrlSource;
import com.common.app.common.widget.BaseCustomView;
import com.common.app.common.widget.ProgressView;
import com.sckj.woailure.R;
import com.orhanobut.logger.Logger;

public class AliVideoController extends BaseCustomView {

    private AliPlayer player;
    private ProgressBar progressBar;
    private ProgressView progressView;
    private ImageView playButton;
    /**
     * Holds the last value passed to setVideoUrl, even an empty one, so the play button can submit
     * it again.
     */
    private String videoUrl;
    private boolean isPreparing;
    /**
     * Applied to the player only inside setVideoUrl, so a setLoop call takes effect on the next
     * URL, not on the clip already prepared.
     */
    private boolean loop = true;

    public AliVideoController(Context context) {
        super(context);
    }

    public AliVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPlayer() {
        // The player is built from the application context rather than from the context of the
        // screen that hosts this view.
        player = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Shows the play button again so the user can replay the stored URL from the
                // start.
                playButton.setVisibility(View.VISIBLE);
                Logger.d("AliVideo play onCompleted");
            }

        });

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Logger.d("AliVideo play onPrepared");
                // Preparation hides the loading indicator and the play button and shows the bar,
                // whose maximum is the duration cast from long to int so that CurrentPosition
                // values fill it in proportion.
                progressView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Logger.d("AliVideo all time:" + player.getDuration());
                progressBar.setMax((int) player.getDuration());
                player.start();
                isPreparing = false;
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // On a failure the indicator is hidden and the play button comes back, so a tap
                // retries with the same URL.
                playButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                Logger.d("AliVideo play error:" + errorInfo.getCode().getValue());
            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean info) {
                switch (info.getCode()) {
                    // A fresh autoplay start or a loop restart resets the bar to zero; without
                    // this the forward-only check below would keep the bar stuck at the end of the
                    // previous pass.
                    case AutoPlayStart:
                    case LoopingStart: {
                        progressBar.setProgress(0);
                        break;
                    }
                    case CurrentPosition: {
                        // 当前位置
                        Logger.d("AliVideo position:" + info.getExtraValue());
                        final int oldProgress = progressBar.getProgress();
                        final int newProgress = Long.valueOf(info.getExtraValue()).intValue();
                        // Only forward moves are drawn, so a smaller report cannot pull the bar
                        // back; with the bar at 3000, a report of 2900 is ignored and a report of
                        // 3100 is shown.
                        if (newProgress > oldProgress) {
                            progressBar.setProgress(newProgress);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                // The loading indicator covers buffering stalls during playback as well as the
                // first load, and onLoadingEnd hides it again.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingProgress(int i, float v) {

            }

            @Override
            public void onLoadingEnd() {
                progressView.setVisibility(View.GONE);
            }
        });

        // If videoUrl is empty, setVideoUrl returns early, so the button stays hidden and nothing
        // is prepared.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                setVideoUrl(videoUrl);
            }
        });
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        // Inflates straight into this view, and the views are assigned before initPlayer runs
        // because its click listener is attached to playButton at once.
        View view = View.inflate(getContext(), R.layout.view_ali_video_play, this);
        progressView = view.findViewById(R.id.pb_loading);
        progressBar = view.findViewById(R.id.progress);
        playButton = view.findViewById(R.id.iv_play);
        initPlayer();
    }


    /**
     * 设置显示的画面类型
     */
    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
        // Replaces the aspect-fill mode set in initPlayer, and does nothing while no player
        // exists.
        if (player != null) {
            player.setScaleMode(scaleMode);
        }
    }


    /**
     * 设置画布
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        // Only the callback is added here; the player receives the holder in surfaceCreated, so
        // this must be called before that surface is created.
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * 设置播放链接
     */
    public void setVideoUrl(String url) {
        Logger.d("AliVideo url:" + url);
        videoUrl = url;
        // An empty or null URL is still stored, but the player is left untouched and keeps
        // whatever source it had.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (player != null) {
            UrlSource mUrlSource = new UrlSource();
            mUrlSource.setUri(url);
            // Every call replaces the data source and prepares again, after which onPrepared sets
            // up the bar and starts playback.
            player.setDataSource(mUrlSource);
            player.setAutoPlay(true);//准备成功后是否自动播放
            player.setLoop(loop);//是否循环播放
            player.prepare();//进入prepare（缓冲）状态
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.d("AliVideo play surfaceChanged");
            if (player != null) {
                // After a size or format change the player is asked to redraw so the frame fits
                // the new surface.
                player.redraw();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The screen stays on for as long as this surface exists.
            holder.setKeepScreenOn(true);
            Logger.d("AliVideo play surfaceCreated");
            if (player != null) {
                player.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.d("AliVideo play surfaceDestroyed");
            if (player != null) {
                // Clearing the display when the surface goes away stops the player from drawing
                // into a destroyed surface.
                player.setDisplay(null);
            }
        }
    };

    public void release() {
        player.release();
    }
}
