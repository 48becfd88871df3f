/*
 * Runs a camera screen that either takes a photo or records a video of up to 15 seconds, then
 * returns the chosen media to the caller as a FileBean list under result_intent_data. onCreate
 * reads the list and the forbidVideo flag that createIntent put in, builds the VideoRecorder,
 * binds it to this Activity's lifecycle and connects its camera controller to the preview. The
 * inner view holder owns every view and switches the screen between the mode tabs, the recording
 * controls, playback of a finished clip through AliVideoController and a photo preview. Recorder
 * callbacks that touch views are posted with runOnUiThread, and a pick made in the album screen is
 * passed back to the caller unchanged.
 */
package com.common.app.ui.svideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.NavigationBarUtils;
import com.common.app.common.widget.CircularProgressView;
import com.common.app.ui.release.PostChooseResActivity;
import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.FileSelector;

import media.picker.scan.loader.MediaLoader;
import media.picker.scan.loader.callback.LoadCallback;

import java.util.ArrayList;
import java.util.List;

public class RecorderVideoActivity extends BaseActivity {

    private RecorderViewHolder viewHolder;
    private VideoRecorder videoRecorder;
    /**
     * This is the list from the caller, changed in place: a photo is appended to it, while a saved
     * video replaces everything in it, and each result returns a fresh copy.
     */
    private List<FileBean> recordedFiles;
    /**
     * Besides hiding the tabs, this flag is passed on to the album picker.
     */
    private boolean forbidVideo;

    private void initView() {
        // When video is forbidden the photo and video tabs are hidden, so the screen stays in
        // whatever mode it was already in.
        viewHolder.tabLayout.setVisibility(forbidVideo ? View.GONE : View.VISIBLE);
    }

    /**
     * Must run after videoRecorder and viewHolder are built, since every handler set here uses
     * both of them.
     */
    private void bindListeners() {
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewHolder.switchCameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoRecorder.toggleCamera();
            }
        });

        // One listener serves every recording, because startRecording reports through whichever
        // listener is stored in the recorder.
        videoRecorder.setOnRecordListener(new VideoCallback() {
            @Override
            public void onError() {
                RecorderVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resetRecordingUi also calls stopRecording, so a failure stops both the
                        // timer and any capture still in progress.
                        viewHolder.resetRecordingUi();
                    }
                });
            }

            @Override
            public void onProgress(long time) {
                RecorderVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label uses integer division, so 14999 ms shows 14 while the bar gets
                        // the raw milliseconds measured against its total of 15000.
                        viewHolder.timeText.setText(String.format("%s秒", time / 1000));
                        viewHolder.recordProgressView.setProcess((int) time);
                    }
                });
            }

            @Override
            public void onEnd() {
                // Fills the bar to its total, since the last progress tick may fall below 15000,
                // and then stops the capture, which leads to onVideoInfo once the file is saved.
                viewHolder.recordProgressView.setProcess(15000);
                RecorderVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoRecorder.unbindCamera();
                    }
                });
            }

            @Override
            public void onVideoInfo(String path, String orientation) {
                // The orientation that VideoRecorder held when the file was saved goes along with
                // the FileBean as its rotation.
                FileBean fileBean = new FileBean(path, "video");
                fileBean.rotation = orientation;
                RecorderVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.showRecordedVideo(fileBean);
                        // The list is cleared first, so the recorded video is the only item
                        // returned and any media passed in is dropped.
                        recordedFiles.clear();
                        recordedFiles.add(fileBean);
                    }
                });
            }
        });

        viewHolder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the video tab and any other position means photo mode;
                // setVideoMode also switches the camera's use case.
                viewHolder.setVideoMode(tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        viewHolder.takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In video mode the capture button opens the recording controls and starts
                // recording at once.
                if (viewHolder.isVideoMode()) {
                    showVideoRecordingUi();
                } else {
                    // The button stays disabled until the photo callback reports success or
                    // failure, which blocks a second capture while one is pending.
                    viewHolder.takeButton.setEnabled(false);
                    videoRecorder.takePhoto();
                    // The capture callback reads photoListener only when it runs, so the listener
                    // set here, after takePhoto, is the one that receives this result.
                    videoRecorder.setOnTakePhotoListener(new VideoActionCallback() {
                        @Override
                        public void onError() {
                            viewHolder.takeButton.setEnabled(true);
                        }

                        @Override
                        public void onLoad(String path) {
                            viewHolder.takeButton.setEnabled(true);
                            viewHolder.showPhotoResult(path);
                        }
                    });
                }
            }
        });

        viewHolder.recordButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UnsafeOptInUsageError")
            @Override
            public void onClick(View v) {
                // While recording, a tap stops it and offers cancel and finish; otherwise it
                // starts a new recording and hides those choices until that one is stopped.
                if (videoRecorder.isRecording()) {
                    videoRecorder.stopRecording();
                    viewHolder.cancelVideoText.setVisibility(View.VISIBLE);
                    viewHolder.finishVideoText.setVisibility(View.VISIBLE);
                    viewHolder.finishVideoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns what recordedFiles holds at the moment of the tap;
                            // onVideoInfo replaces that content once the clip has been saved.
                            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(recordedFiles)));
                            finish();
                        }
                    });

                    viewHolder.cancelVideoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.resetRecordingUi();
                        }
                    });
                } else {
                    videoRecorder.startRecording();
                    viewHolder.cancelVideoText.setVisibility(View.GONE);
                    viewHolder.finishVideoText.setVisibility(View.GONE);
                }
                // Reads the controller's state after the toggle: the pause icon while recording,
                // the film icon otherwise.
                viewHolder.updateRecordButton(videoRecorder.isRecording());
            }
        });
    }

    /**
     * The keys must match the ones onCreate reads, and the list is copied into a new ArrayList for
     * the extra.
     */
    public static Intent createIntent(Context context, List<FileBean> fileBeans, boolean forbidVideo) {
        return new Intent(context, RecorderVideoActivity.class)
                .putExtra("intent_data_key", new ArrayList<>(fileBeans))
                .putExtra("intent_data_key_two", forbidVideo);
    }

    /**
     * Replaces the mode tabs with the recording controls and starts the first recording right
     * away, keeping close, cancel and finish hidden until it is stopped.
     */
    private void showVideoRecordingUi() {
        viewHolder.tabView.setVisibility(View.GONE);
        viewHolder.recordVideoLayout.setVisibility(View.VISIBLE);
        //设置进度条最大时间15秒
        viewHolder.recordProgressView.setTotal(15000);
        viewHolder.closeButton.setVisibility(View.GONE);
        viewHolder.cancelVideoText.setVisibility(View.GONE);
        viewHolder.finishVideoText.setVisibility(View.GONE);
        viewHolder.recordProgressView.setProcess(0);
        viewHolder.recordProgressView.setVisibility(View.VISIBLE);
        viewHolder.timeText.setVisibility(View.VISIBLE);
        viewHolder.recordLayout.setVisibility(View.VISIBLE);
        // Because recording is already running, the first tap on the record button stops it
        // instead of starting a second one.
        videoRecorder.startRecording();
        viewHolder.updateRecordButton(videoRecorder.isRecording());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code the album tap uses; a successful pick becomes this Activity's
        // own result and the screen closes.
        if (resultCode == RESULT_OK && requestCode == 257) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtils.applyImmersiveMode(this);
        setContentView(R.layout.activity_recorder_video);
        // Built after setContentView because it looks up views from that layout; building it also
        // starts the album thumbnail load.
        viewHolder = new RecorderViewHolder(this);
        recordedFiles = getIntent().getParcelableArrayListExtra("intent_data_key");
        forbidVideo = getIntent().getBooleanExtra("intent_data_key_two", false);
        videoRecorder = new VideoRecorder(this);
        // The controller opens and closes the camera with this Activity's lifecycle, and the
        // preview below shows its frames.
        videoRecorder.bindLifecycle(this);
        viewHolder.previewView.setController(videoRecorder.getCameraController());
        initView();
        // Listeners come last because they need the recorder, the view holder and the flag read
        // above.
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the recording timer is stopped here; the camera follows the lifecycle it was bound
        // to.
        videoRecorder.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rotation is tracked only while the screen is in the foreground; it resumes in onResume.
        videoRecorder.disableOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoRecorder.enableOrientation();
    }

    /**
     * Finds every view on the screen once and keeps the current photo or video mode; its methods
     * are the screen states that the Activity moves between.
     */
    private class RecorderViewHolder extends BaseActivityHelper {

        private final PreviewView previewView;
        private final ImageView closeButton;
        private final TextView switchCameraText;
        private View tabView;
        private TabLayout tabLayout;
        private ImageView takeButton;
        private View albumLayout;
        private ImageView firstImage;
        private View recordLayout;
        private View recordVideoLayout;
        private TextView timeText;
        private CircularProgressView recordProgressView;
        private ImageView recordButton;
        private TextView cancelVideoText;
        private TextView finishVideoText;
        private SurfaceView playSurfaceView;
        private AliVideoController aliVideoPlayer;
        private View finishLayout;
        private ImageView photoImage;
        private TextView cancelText;
        private TextView finishText;

        /**
         * Stays false, meaning photo mode, until a tab selection calls setVideoMode.
         */
        private boolean videoMode;

        public RecorderViewHolder(Activity activity) {
            super(activity);
            previewView = findView(R.id.previewView);
            closeButton = findView(R.id.iv_close);
            switchCameraText = findView(R.id.tv_switch_camera);
            tabLayout = findView(R.id.tabLayout);
            tabView = findView(R.id.rl_tab_view);
            takeButton = findView(R.id.iv_take);
            albumLayout = findView(R.id.ll_image_album);
            firstImage = findView(R.id.iv_image_first);
            recordLayout = findView(R.id.ll_record_view);
            recordVideoLayout = findView(R.id.rl_record_video);
            timeText = findView(R.id.tv_time);
            recordProgressView = findView(R.id.progressView);
            recordButton = findView(R.id.iv_record);
            cancelVideoText = findView(R.id.tv_cancel_video);
            finishVideoText = findView(R.id.tv_finish_video);

            playSurfaceView = findView(R.id.surfaceView_play);
            aliVideoPlayer = findView(R.id.aliVideoPlayer);
            // The playback surface is handed over here during onCreate, before that surface is
            // created, so surfaceCreated can attach it to the player.
            aliVideoPlayer.setSurfaceView(playSurfaceView);

            finishLayout = findView(R.id.rl_finish_view);
            photoImage = findView(R.id.iv_photo);
            cancelText = findView(R.id.tv_cancel);
            finishText = findView(R.id.tv_finish);
            loadAlbumThumb();
        }

        /**
         * Shows the first item of the first group returned by the loader as the album thumbnail;
         * an empty result or a loader error leaves the thumbnail as it is.
         */
        void loadAlbumThumb() {
            new MediaLoader(activity, new LoadCallback() {
                @Override
                public void onSuccess(List<FileSelector> list) {
                    if (!list.isEmpty()) {
                        List<FileBean> fileBeans = list.get(0).items;
                        if (!fileBeans.isEmpty()) {
                            ImageLoader.getInstance().display(activity, fileBeans.get(0).getDisplayPath(), firstImage, ImageOptions.defaultLoadingOptions());
                        }
                    }
                }

                @Override
                public void onError() {

                }
            }).load();

            albumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker with request code 257, which onActivityResult checks, and
                    // passes it the current list and forbidVideo.
                    ActivityLauncher.startActivityForResult(activity,
                            PostChooseResActivity.createIntent(activity, recordedFiles, forbidVideo), 257);
                }
            });
        }

        boolean isVideoMode() {
            return videoMode;
        }

        void updateRecordButton(boolean isRecording) {
            recordButton.setImageResource(isRecording ? R.drawable.video_pause : R.drawable.video_film);
        }

        /**
         * Stops the recording and its timer through stopRecording, then hides the playback views and
         * brings the mode tabs and the close button back.
         */
        void resetRecordingUi() {
            videoRecorder.stopRecording();
            closeButton.setVisibility(View.VISIBLE);
            recordProgressView.setProcess(0);
            recordVideoLayout.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);
            // Hiding the surface and the player ends playback of the finished clip on screen,
            // while the tabs come back so a mode can be chosen again.
            playSurfaceView.setVisibility(View.GONE);
            aliVideoPlayer.setVisibility(View.GONE);
            cancelVideoText.setVisibility(View.GONE);
            finishVideoText.setVisibility(View.GONE);
        }

        /**
         * Plays the saved file in the embedded player and swaps the record controls for cancel and
         * finish, where finish returns only this video.
         */
        void showRecordedVideo(FileBean fileBean) {
            playSurfaceView.setVisibility(View.VISIBLE);
            aliVideoPlayer.setVisibility(View.VISIBLE);
            aliVideoPlayer.setVideoUrl(fileBean.getDisplayPath());
            cancelVideoText.setVisibility(View.VISIBLE);
            finishVideoText.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);

            // These listeners replace the ones set when recording stopped, so finish now writes
            // this file into the list before returning it.
            finishVideoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordedFiles.clear();
                    recordedFiles.add(fileBean);
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(recordedFiles)));
                    finish();
                }
            });

            cancelVideoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRecordingUi();
                }
            });
        }

        /**
         * Shows the captured photo over the camera; finish appends it to the caller's list and
         * returns, while cancel only hides the preview so another shot can be taken.
         */
        void showPhotoResult(String path) {
            ImageLoader.getInstance().display(RecorderVideoActivity.this.self(), path, photoImage, ImageOptions.defaultLoadingOptions());
            finishLayout.setVisibility(View.VISIBLE);
            finishText.setText("完成");
            finishText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordedFiles.add(new FileBean(path));
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(recordedFiles)));
                    finish();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishLayout.setVisibility(View.GONE);
                }
            });
        }

        void setVideoMode(boolean videoMode) {
            this.videoMode = videoMode;
            takeButton.setImageResource(videoMode ? R.drawable.shoot_video : R.drawable.take_photo);
            if (videoMode) {
                // The enabled camera use case follows the mode, so the controller is set either
                // for image capture or for video capture.
                videoRecorder.useVideoMode();
            } else {
                videoRecorder.useImageMode();
            }
        }
    }
}
