/*
 * Plays one video full screen from a URL passed in the intent, loops it, and closes the screen
 * when the video is tapped. The inner holder finds the player and the loading spinner and sets up
 * the player, and after that onCreate sets the URL and starts playback. A state listener hides the
 * spinner once playback begins, and pause, resume and release follow the Activity's lifecycle.
 */
package com.common.app.ui.svideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.NavigationBarUtils;
import com.dueeeke.videoplayer.player.VideoView;
import com.sckj.woailure.R;

public class VideoPlayerActivity extends BaseActivity {

    private VideoPlayerViewHolder viewHolder;
    private String videoUrl;

    /**
     * The extra key must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, String videoUrl) {
        return new Intent(context, VideoPlayerActivity.class).putExtra("intent_data_key", videoUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtils.applyImmersiveMode(this);
        setContentView(R.layout.activity_video_player);
        viewHolder = new VideoPlayerViewHolder(this);
        videoUrl = getIntent().getStringExtra("intent_data_key");
        // The holder has already applied looping, the scale type and the tap-to-close handler
        // before the URL is set here.
        viewHolder.videoView.setUrl(videoUrl);
        viewHolder.videoView.start();
        viewHolder.videoView.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                super.onPlayStateChanged(playState);
                // The loading spinner is hidden once the player reports that it is playing.
                if (playState == VideoView.STATE_PLAYING) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released when the Activity is destroyed, after pausing and resuming with
        // it in between.
        viewHolder.videoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewHolder.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewHolder.videoView.resume();
    }

    private class VideoPlayerViewHolder extends BaseActivityHelper {

        private VideoView videoView;
        private ProgressBar progressBar;

        public VideoPlayerViewHolder(Activity activity) {
            super(activity);
            videoView = findViewCompat(R.id.videoView);
            progressBar = findViewCompat(R.id.progressBar);
            setupVideoView();
        }

        void setupVideoView() {
            // Looping keeps the clip playing until the user taps it, which closes the screen.
            videoView.setLooping(true);
            videoView.setScreenScaleType(5);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPlayerActivity.this.finish();
                }
            });
        }
    }
}
