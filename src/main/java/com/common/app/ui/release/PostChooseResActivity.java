/*
 * Picks images or a video for a post and returns the selection to the caller. Images load first,
 * then videos, each through MediaLoader; both results are merged into allFiles and sorted by
 * createTime. The result feeds three pages (all, videos, images) and a horizontal strip of the
 * current picks. Every change goes through onResSelected or a strip delete, then refreshUi, which
 * re-marks each page from selectedFiles. The rules allow one video alone or up to maxCount images,
 * never both, and no video when forbidVideo is set. The finish button returns a copy of
 * selectedFiles.
 */
package com.common.app.ui.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.core.adapter.ViewListPagerAdapter;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.TimeFormatter;
import com.common.app.core.util.ToastUtils;
import com.common.app.ui.release.widget.ChooseResView;
import com.common.app.ui.svideo.VideoPlayerActivity;
import com.google.android.material.tabs.TabLayout;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.FileSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.picker.scan.loader.MediaLoader;
import media.picker.scan.loader.callback.LoadCallback;

public class PostChooseResActivity extends BaseActivity implements ChooseResView.OnChooseResListener {

    /**
     * Limit on selected images, checked in onResSelected; its toasts name the same number.
     */
    private final int maxCount = 9;
    //选择的文件
    private List<FileBean> selectedFiles;
    //所有的文件
    private List<FileBean> allFiles;
    /**
     * The video result from loadVideos; shown alone on the second tab and merged into
     * allFiles.
     */
    private List<FileBean> videoFiles;
    /**
     * The image result from loadImages; shown alone on the third tab and merged into
     * allFiles.
     */
    private List<FileBean> imageFiles;
    //为true时不能选择视频
    private boolean forbidVideo;

    public static Intent createIntent(final Context context, final List<FileBean> selectedData, final boolean forbidVideo) {
        // Copied into an ArrayList because the extra needs one; a null selectedData makes the
        // ArrayList constructor throw.
        return new Intent(context, PostChooseResActivity.class)
                .putParcelableArrayListExtra("intent_data_key", new ArrayList<>(selectedData))
                .putExtra("intent_data_key_two", forbidVideo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_choose_res);
        toolbarHolder = new ChooseToolbar(this);
        // This list is edited in place by selection and deletion, so it must be present: refreshUi
        // and onResSelected call methods on it without a null check.
        selectedFiles = getIntent().getParcelableArrayListExtra("intent_data_key");
        allFiles = new ArrayList<>();
        forbidVideo = getIntent().getBooleanExtra("intent_data_key_two", false);
        allFilesView = new ChooseResView(this);
        videoView = new ChooseResView(this);
        imageFilesView = new ChooseResView(this);
        allFilesView.setOnChooseResListener(this);
        videoView.setOnChooseResListener(this);
        imageFilesView.setOnChooseResListener(this);
        // Page order is all files, videos, images; the two listeners below keep the tabs and the
        // pager in step in both directions.
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter<>(Arrays.asList(new ChooseResView[]{allFilesView, videoView, imageFilesView}));
        toolbarHolder.viewPager.setAdapter(pagerAdapter);
        toolbarHolder.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(toolbarHolder.viewPager));
        toolbarHolder.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(toolbarHolder.tabLayout));
        toolbarHolder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads both folders; allFiles is refilled from the first one.
                loadImages();
            }
        });
        chooseAdapter = new ResAdapter(this);
        toolbarHolder.recyclerView.setAdapter(chooseAdapter);
        toolbarHolder.finishCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns a copy under "result_intent_data"; with nothing picked the caller gets
                // an empty list.
                setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(selectedFiles)));
                finish();
            }
        });
        loadImages();
    }

    /**
     * First step of the load chain: on success it rebuilds allFiles from the images and then
     * starts loadVideos, while an error shows the error state and stops the chain. It expects at
     * least one FileSelector in the result and uses only the first.
     */
    private void loadImages() {
        new MediaLoader(this, new LoadCallback() {
            @Override
            public void onError() {
                toolbarHolder.loadingView.showError();
            }

            @Override
            public void onSuccess(final List<FileSelector> result) {
                imageFiles = result.get(0).items;
                // Cleared here rather than in loadVideos, so a refresh starts from an empty list
                // and entries are not duplicated.
                allFiles.clear();
                // allFiles holds the same FileBean objects as imageFiles (and later videoFiles),
                // so flags set through one list are visible in the other.
                allFiles.addAll(imageFiles);
                loadVideos();
            }
        }).loadImages();
    }

    private void loadVideos() {
        new MediaLoader(this, new LoadCallback() {
            @Override
            public void onError() {
                toolbarHolder.loadingView.showError();
            }

            @Override
            public void onSuccess(final List<FileSelector> result) {
                // Videos are appended after the images; sortAndFinishRefresh then fixes the order.
                videoFiles = result.get(0).items;
                allFiles.addAll(videoFiles);
                sortAndFinishRefresh();
            }
        }).loadVideos();
    }

    /**
     * The comparator passes its arguments to Long.compare in reverse, which gives descending
     * createTime: for times 100 and 200, compare returns Long.compare(200, 100) = 1, so the 100
     * entry goes after the 200 entry.
     */
    private void sortAndFinishRefresh() {
        //按时间从新到旧排序，空项排在最后
        Collections.sort(allFiles, new Comparator<FileBean>() {
            @Override
            public int compare(final FileBean fileBean, final FileBean t1) {
                if (fileBean == null && t1 == null) {
                    return 0;
                } else if (fileBean == null) {
                    return 1;
                } else if (t1 == null) {
                    return -1;
                } else {
                    return Long.compare(t1.createTime, fileBean.createTime);
                }
            }
        });
        // Stops the pull-to-refresh spinner, and only after both loads have succeeded.
        toolbarHolder.loadingView.setRefreshing(false);
        refreshUi();
    }

    private ResAdapter chooseAdapter;

    /**
     * Rebuilds all three pages and the strip from selectedFiles. It is first reached after both
     * loads have set videoFiles and imageFiles, which markSelected iterates without a null check.
     * markSelected runs three times over shared FileBean objects, and since each run resets the
     * flags and re-marks from the same selection, the results agree.
     */
    private void refreshUi() {
        allFilesView.setData(markSelected(allFiles));
        videoView.setData(markSelected(videoFiles));
        imageFilesView.setData(markSelected(imageFiles));
        //填充选择数据
        chooseAdapter.clear();
        if (selectedFiles.isEmpty()) {
            toolbarHolder.recyclerView.setVisibility(View.GONE);
            toolbarHolder.finishCheck.setChecked(false);
            toolbarHolder.countText.setText("\u9009\u62e9\u56fe\u7247\u6216\u89c6\u9891\u8fdb\u884c\u4e0a\u4f20");
        } else {
            toolbarHolder.recyclerView.setVisibility(View.VISIBLE);
            chooseAdapter.addAll(selectedFiles);
            toolbarHolder.finishCheck.setChecked(true);
            // A single picked video shows a video hint; every other non-empty selection shows the
            // image hint.
            if (selectedFiles.size() == 1) {
                if (selectedFiles.get(0).isVideo()) {
                    toolbarHolder.countText.setText("\u89c6\u9891\u53ea\u80fd\u9009\u62e91\u4e2a");
                } else {
                    toolbarHolder.countText.setText("\u56fe\u7247\u6700\u591a\u9009\u62e99\u5f20");
                }
            } else {
                toolbarHolder.countText.setText("\u56fe\u7247\u6700\u591a\u9009\u62e99\u5f20");
            }
        }
    }

    @Override
    public void onResSelected(final FileBean fileBean) {
        // The code treats isChoose as the requested state: true asks to add the item, false asks
        // to remove it.
        if (fileBean.isChoose) {
            if (fileBean.isVideo() && forbidVideo) {
                ToastUtils.show(self(), "\u5f53\u524d\u4e0d\u80fd\u9009\u62e9\u89c6\u9891");
                return;
            } else {
                // An empty selection accepts any item that got past the video check above.
                if (selectedFiles.isEmpty()) {
                    selectedFiles.add(fileBean);
                } else {
                    // When something is already picked, a video is always refused; only the toast
                    // differs, depending on whether the existing pick is a video or an image.
                    if (fileBean.isVideo()) {
                        if (selectedFiles.size() == 1) {
                            if (selectedFiles.get(0).isVideo()) {
                                ToastUtils.show(self(), "\u53ea\u80fd\u9009\u62e91\u4e2a\u89c6\u9891");
                            } else {
                                ToastUtils.show(self(), "\u4e0d\u80fd\u540c\u65f6\u9009\u62e9\u89c6\u9891\u548c\u56fe\u7247");
                            }
                        } else {
                            ToastUtils.show(self(), "\u4e0d\u80fd\u540c\u65f6\u9009\u62e9\u89c6\u9891\u548c\u56fe\u7247");
                        }
                    } else {
                        // An image is refused only if the single existing pick is a video;
                        // otherwise one image grows to two.
                        if (selectedFiles.size() == 1) {
                            if (selectedFiles.get(0).isVideo()) {
                                ToastUtils.show(self(), "\u4e0d\u80fd\u540c\u65f6\u9009\u62e9\u89c6\u9891\u548c\u56fe\u7247");
                            } else {
                                selectedFiles.add(fileBean);
                            }
                        } else {
                            // With two or more images the limit applies: at 8 the image is added
                            // (8 < 9), at 9 it is refused with a toast.
                            if (selectedFiles.size() < maxCount) {
                                selectedFiles.add(fileBean);
                            } else {
                                ToastUtils.show(self(), "\u6700\u591a\u53ef\u9009\u62e99\u5f20\u56fe\u7247");
                            }
                        }
                    }
                }
            }
        } else {
            // Removal uses equals, the same match markSelected uses to find picked items.
            selectedFiles.remove(fileBean);
        }
        // Refused picks also reach this call, and since refreshUi resets isChoose from
        // selectedFiles, a refused item is shown unmarked again.
        refreshUi();
    }

    private ChooseResView allFilesView;
    private ChooseResView videoView;
    private ChooseResView imageFilesView;

    /**
     * Static, since it only looks up and holds views and configures the strip.
     */
    private static class ChooseToolbar extends ToolbarHelper {

        private TabLayout tabLayout;
        private ViewPager viewPager;
        private TextView countText;
        private AppCompatCheckedTextView finishCheck;
        private RecyclerView recyclerView;
        private LoadingView loadingView;

        protected ChooseToolbar(final Activity activity) {
            super(activity);
            addStartView(createTitleText("\u6240\u6709\u7167\u7247"));
            tabLayout = findView(R.id.tabLayout);
            viewPager = findView(R.id.viewPager);
            recyclerView = findView(R.id.recyclerView_choose);
            countText = findView(R.id.tv_msg);
            finishCheck = findView(R.id.tv_finish);
            loadingView = findView(R.id.loadingView);
            setupRecyclerView();
        }

        void setupRecyclerView() {
            // The strip scrolls horizontally, with transparent 6dp gaps between items.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_transparent), DisplayUtil.dpToPx(activity, 6f)));
        }
    }

    /**
     * Non-static so each row's delete button can reach selectedFiles and refreshUi.
     */
    private class ResAdapter extends RecyclerArrayAdapter<FileBean> {

        public ResAdapter(final Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FileBean> OnCreateViewHolder(final ViewGroup viewGroup, final int i) {
            return new ResViewHolder(viewGroup);
        }

        private class ResViewHolder extends BaseViewHolder<FileBean> {

            private final ImageView imageView;
            private final ImageView deleteView;
            private TextView timeView;

            public ResViewHolder(final ViewGroup parent) {
                super(parent, R.layout.item_choose_res_data);
                imageView = $(R.id.iv_image);
                deleteView = $(R.id.iv_delete);
                timeView = $(R.id.tv_time);
            }

            @Override
            public void setData(final FileBean data) {
                super.setData(data);
                ImageLoader.getInstance().display(getContext(), data.getDisplayPath(), imageView, ImageOptions.defaultLoadingOptions());
                // Only "image" and "video" set the duration label and the tap action; any other
                // type changes neither, so it keeps whatever an earlier binding of the recycled
                // row set.
                switch (data.type) {
                    case "image":
                        timeView.setVisibility(View.GONE);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.startActivity(getContext(), BigImagesActivity.createIntent(getContext(), data.getDisplayPath()));
                            }
                        });
                        break;
                    case "video":
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(TimeFormatter.format(data.videoTime, "mm:ss"));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.startActivity(getContext(), VideoPlayerActivity.createIntent(getContext(), data.getDisplayPath()));
                            }
                        });
                        break;
                }
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting from the strip removes the item from the selection, and
                        // refreshUi then drops it from the strip and unmarks it on every page.
                        selectedFiles.remove(data);
                        refreshUi();
                    }
                });
            }
        }
    }

    private ChooseToolbar toolbarHolder;

    /**
     * Resets isChoose on every item, then marks each item equal to a picked file and stores its
     * 1-based pick order. For picks [A, B], A gets choosePosition 1 and B gets 2. The list is
     * changed in place and returned as is. targetData must be non-null.
     */
    public List<FileBean> markSelected(List<FileBean> targetData) {
        //重置
        for (FileBean targetBean : targetData) {
            targetBean.isChoose = false;
        }
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return targetData;
        }
        //标记
        for (int i = 0; i < selectedFiles.size(); i++) {
            for (FileBean targetBean : targetData) {
                if (targetBean.equals(selectedFiles.get(i))) {
                    targetBean.isChoose = true;
                    targetBean.choosePosition = i + 1;
                }
            }
        }
        return targetData;
    }
}
