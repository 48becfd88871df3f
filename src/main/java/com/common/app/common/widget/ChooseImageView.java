/*
 * Picker widget that shows either a grid of chosen images with an optional add tile or one video
 * preview, and uploads the chosen files. setData rebuilds the grid or video card, sets chooseType
 * and reports the max-count state, and the adapter's delete icons, the video delete button and
 * onActivityResult all route back through it. selectedFiles is the shared list that the chooser,
 * getData and upload2oss read. upload2oss then picks the per-file OSS upload for images or the
 * folder upload for a video, based on chooseType.
 */
package com.common.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.OrientationUtils;
import com.common.app.core.util.ToastUtils;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.upload.FolderUploader;
import com.common.app.ui.svideo.VideoPlayerActivity;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择图片View
 */
public class ChooseImageView extends BaseCustomView {

    private int spanCount;

    private boolean showAddButton;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;


    private int maxCount;

    private boolean showDeleteIcon;

    /**
     * Holds only the real chosen files, while the grid adapter holds these plus an add
     * placeholder, so counts must come from here. Its initializer runs after initAttrs, so
     * initAttrs must not touch it.
     */
    private List<FileBean> selectedFiles = new ArrayList<>();

    private View videoLayout;
    private MaterialCardView videoCard;
    private ImageView videoImage;
    private ImageView deleteButton;

    /**
     * Set to 1 while the image grid is shown and to 2 after setData receives exactly one video;
     * upload2oss branches on it. Its initializer also runs after initAttrs.
     */
    private int chooseType = 1;

    private OnMaxChooseListener maxChooseListener;
    private OnAddClickListener addClickListener;


    public ChooseImageView(Context context) {
        super(context);
    }

    public ChooseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, com.common.app.R.styleable.ChooseImageView);
        // Spans, add button, max count and delete icon have no field initializers, because
        // initAttrs runs before them and they would overwrite these values.
        spanCount = ta.getInteger(com.common.app.R.styleable.ChooseImageView_spanCount, 4);
        showAddButton = ta.getBoolean(com.common.app.R.styleable.ChooseImageView_showAddButton, false);
        maxCount = ta.getInteger(com.common.app.R.styleable.ChooseImageView_maxCount, 4);
        showDeleteIcon = ta.getBoolean(com.common.app.R.styleable.ChooseImageView_showDeleteIcon, true);
        ta.recycle();
        Logger.d("choose image view init:" + maxCount);

        // Inflating with this widget as root attaches the layout and returns the widget itself, so
        // the lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_choose_phone_res, this);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The column count comes from the spanCount attribute, default 4, and items are spaced by
        // the 5 dp decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.addItemDecoration(new SpaceDecoration(DisplayUtil.dpToPx(getContext(), 5f)));

        videoLayout = view.findViewById(R.id.rl_video_view);
        videoCard = view.findViewById(R.id.video_view);
        videoImage = view.findViewById(R.id.iv_video_image);
        deleteButton = view.findViewById(R.id.iv_delete);

        adapter = new ImageAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // With the add button enabled the view starts visible with only the add tile; without it
        // the view stays hidden until setData gives it content.
        if (showAddButton) {
            show();
            adapter.add(new FileBean("", "add"));
        } else {
            hide();
        }
        Logger.d("choose image view init:" + maxCount);

    }

    /**
     * Rebuilds the whole display from files after copying them into selectedFiles, so every add,
     * delete or chooser result goes through here.
     */
    public void setData(List<FileBean> files) {
        selectedFiles.clear();
        selectedFiles.addAll(files);
        adapter.clear();
        // Exactly one video switches to the video card and always reports a full selection; any
        // other list, even one holding a video among several files, is laid out as images.
        if (files.size() == 1 && files.get(0).isVideo()) {
            recyclerView.setVisibility(GONE);
            videoLayout.setVisibility(VISIBLE);
            showVideo(files.get(0));
            chooseType = 2;
            if (maxChooseListener != null) {
                maxChooseListener.onMaxChoose(true);
            }
        } else {
            chooseType = 1;
            recyclerView.setVisibility(VISIBLE);
            videoLayout.setVisibility(GONE);

            adapter.addAll(files);
            if (files.isEmpty()) {
                if (showAddButton) {
                    adapter.add(new FileBean("", "add"));
                }
            } else if (files.size() < maxCount) {
                Logger.d("choose image view:" + showAddButton);
                if (showAddButton) {
                    adapter.add(new FileBean("", "add"));
                }
            }
            // Reports true only when the count equals maxCount exactly: with maxCount 4, three
            // files report false and four report true.
            if (maxChooseListener != null) {
                maxChooseListener.onMaxChoose(files.size() == maxCount);
            }
            // No files and no add button leave the adapter empty, so the whole widget is hidden.
            if (adapter.getCount() == 0) {
                hide();
            } else {
                show();
            }
        }

    }

    /**
     * Returns the live list, not a copy; callers that change it bypass setData, and the grid does
     * not follow.
     */
    public List<FileBean> getData() {
        return selectedFiles;
    }

    public int getType() {
        return chooseType;
    }

    public boolean hasData() {
        return getData().size() > 0;
    }

    /**
     * The host forwards its result here. Only an OK result for request code 257 carrying a
     * FileBean list under result_intent_data replaces the selection; anything else leaves it
     * unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 257) {
            if (data == null) {
                return;
            }
            ArrayList<FileBean> files = data.getParcelableArrayListExtra("result_intent_data");
            if (files != null) {
                setData(files);
            }
        }
    }


    /**
     * Shows the single video's preview in the card, sizes the card from the file's rotation, and
     * binds delete and tap-to-play to this file.
     */
    void showVideo(FileBean file) {
        show();
        videoLayout.setVisibility(VISIBLE);
        ImageLoader.getInstance().display(getContext(), file.getDisplayPath(), videoImage, ImageOptions.defaultLoadingOptions());
        RelativeLayout.LayoutParams videoCardLayoutParams = (RelativeLayout.LayoutParams) videoCard.getLayoutParams();
        // Landscape rotation gets a wide 211 by 119 dp card, and anything else gets a tall 134 by
        // 175 dp card.
        if (OrientationUtils.isLandscape(file.rotation)) {
            videoCardLayoutParams.width = DisplayUtil.dpToPx(getContext(), 211);
            videoCardLayoutParams.height = DisplayUtil.dpToPx(getContext(), 119);
        } else {
            videoCardLayoutParams.width = DisplayUtil.dpToPx(getContext(), 134);
            videoCardLayoutParams.height = DisplayUtil.dpToPx(getContext(), 175);
        }
        videoCard.setLayoutParams(videoCardLayoutParams);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFiles.remove(file);
                setData(selectedFiles);
            }
        });
        videoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview opens the player on the same display path used for the
                // thumbnail.
                ActivityLauncher.startActivity(getContext(), VideoPlayerActivity.createIntent(getContext(), file.getDisplayPath()));
            }
        });

    }

    public void openImageChooser() {
        // Only the chosen files are passed on, never the add placeholder tile.
        ChooseImagesActivity.startForResult(getContext(), ChooseImagesActivity.createIntent(getContext(), selectedFiles, maxCount));
    }


    /**
     * Grid adapter over FileBean items whose type field picks the tile: the add placeholder, an
     * image, or anything else shown without a delete icon.
     */
    private class ImageAdapter extends RecyclerArrayAdapter<FileBean> {


        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FileBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(parent);
        }


        private class ImageViewHolder extends BaseViewHolder<FileBean> {

            private final ImageView image;
            private final ImageView deleteIcon;

            public ImageViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_choose_image);
                image = $(R.id.iv_image);
                deleteIcon = $(R.id.iv_delete);
            }

            @Override
            public void setData(FileBean file) {
                super.setData(file);
                // Holders are recycled, so each case sets the delete icon's visibility itself.
                switch (file.type) {
                    case "add":
                        image.setImageResource(R.drawable.add_to_icon);
                        deleteIcon.setVisibility(GONE);
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A host listener replaces the built-in chooser; without one, the
                                // tile opens ChooseImagesActivity with the current selection.
                                if (addClickListener != null){
                                    addClickListener.onAddClick();
                                }else {
                                    openImageChooser();
                                }

                            }
                        });
                        break;


                    case "image":

                        ImageLoader.getInstance().display(getContext(), file.getDisplayPath(), image, ImageOptions.defaultLoadingOptions());
                        // INVISIBLE, unlike GONE, keeps the icon's space in the tile layout when
                        // deletion is turned off.
                        deleteIcon.setVisibility(showDeleteIcon ? VISIBLE : View.INVISIBLE);

                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.startActivity(getContext(), BigImagesActivity.createIntent(getContext(), file.getDisplayPath()));
                            }
                        });


                        break;


                    default:
                        deleteIcon.setVisibility(GONE);
                        break;


                }

                // The listener is bound for every tile type, but only image tiles show the icon.
                // Removing the file and calling setData rebuilds the grid and brings back the add
                // tile once the count drops below maxCount.
                deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedFiles.remove(file);
                        // setData clears selectedFiles before adding, so it gets a copy.
                        ChooseImageView.this.setData(new ArrayList<>(selectedFiles));
                    }
                });


            }
        }


    }


    /**
     * setData calls this listener with true when the selection is full, and always when a single
     * video is shown.
     */
    public void setOnChooseMaxListener(OnMaxChooseListener listener) {
        this.maxChooseListener = listener;
    }

    public void setOnClickAddListener(OnAddClickListener listener){
        this.addClickListener = listener;
    }


    /**
     * An empty selection completes at once with no URLs and direction "0", without starting any
     * upload; otherwise chooseType picks the per-file path or the folder path.
     */
    public void upload2oss(UploadCallback callback) {

        if (selectedFiles.isEmpty()) {
            callback.onUploaded(new ArrayList<>(),"0");
        } else {
            if (chooseType == 1) {
                uploadLocal(selectedFiles, callback);
            } else {
                uploadFolder(selectedFiles, callback);
            }
        }

    }


    /**
     * Files that already carry an imageUrl are kept as they are, and the rest are resolved to
     * local paths and uploaded together. The callback gets the kept URLs first and the new ones
     * after them, so the order can differ from the selection: for A (uploaded), B (local) and C
     * (uploaded), the result is A, C, then B's new URL.
     */
    private void uploadLocal(List<FileBean> selectedFiles, UploadCallback callback) {

        LinkedList<String> unUploadPaths = new LinkedList<>();
        final List<String> finalUrls = new ArrayList<>();
        for (FileBean selectedFile : selectedFiles) {
            if (TextUtils.isEmpty(selectedFile.imageUrl)){
                unUploadPaths.add(selectedFile.resolvePath(getContext()));
            }else {
                finalUrls.add(selectedFile.imageUrl);
            }
        }

        // Nothing is left to upload, so the callback fires right away without creating an
        // OssUploader.
        if (unUploadPaths.isEmpty()){
            if (callback != null){
                callback.onUploaded(finalUrls,"0");
            }
            return;
        }

        OssUploader uploader = new OssUploader(getContext(),unUploadPaths);
        uploader.setCallback(new com.xfht.aliyunoss.UploadCallback() {
            @Override
            public void onProgress(long uploadedSize, long totalSize) {

            }

            @Override
            public void onSuccess(LinkedList<String> urls) {
                // finalUrls already holds the kept URLs, and the newly uploaded ones are appended
                // after them.
                finalUrls.addAll(urls);
                if (callback != null){
                    callback.onUploaded(finalUrls,"0");
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.show(getContext(),"出现异常，请检查设备状态");
                if (callback != null){
                    callback.onError();
                }
            }
        });
        uploader.start();
    }

    /**
     * Video path: hands the whole list to FolderUploader and passes its URLs straight through. It
     * needs at least one file, and upload2oss only calls it with a non-empty list.
     */
    private void uploadFolder(List<FileBean> files, UploadCallback callback) {

        FileBean file = files.get(0);
        // The first file's rotation is what gets reported to the callback as the direction.
        final String direction = file.rotation;

        FolderUploader uploader = new FolderUploader(getContext(), files);
        uploader.setCallback(new com.xfht.aliyunoss.UploadCallback() {
            @Override
            public void onProgress(long uploadedSize, long totalSize) {

            }

            @Override
            public void onSuccess(LinkedList<String> urls) {
                if (callback != null){
                    callback.onUploaded(urls,direction);
                }

            }

            @Override
            public void onFailure() {
                // Unlike uploadLocal, a failure here shows no toast.
                if (callback != null){
                    callback.onError();
                }
            }
        });
        uploader.start();
    }

    /**
     * Result of upload2oss: the URLs plus a direction string, which is "0" for image uploads and
     * the video's rotation for the folder upload; onError fires when an uploader reports failure.
     */
    public interface UploadCallback {
        void onUploaded(List<String> urls, String direction);

        void onError();

    }

    public interface OnMaxChooseListener{
        void onMaxChoose(boolean maxChoose);
    }

    public interface OnAddClickListener{
        void onAddClick();
    }
}
