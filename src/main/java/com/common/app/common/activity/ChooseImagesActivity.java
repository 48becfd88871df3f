/*
 * Gallery picker screen. onCreate reads the launch extras (preselected files, limit, mode flags),
 * wires the toolbar, folder popup and pull-to-refresh, then loadMedia scans the device through
 * MediaLoader and shows the first folder. Selection state lives in selectedFiles, while
 * folderFiles holds the folder on screen; refreshFiles copies the selection into each visible
 * FileBean's isChoose and choosePosition before handing the list to ChooseResView. Taps return
 * through onResSelected, which finishes at once, hands off to UCrop and finishes in
 * onActivityResult, or updates the multi-select list.
 */
package com.common.app.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.common.widget.LoadingView;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.PhotoUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.ui.release.widget.ChooseResView;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.FileSelector;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import media.picker.scan.loader.MediaLoader;
import media.picker.scan.loader.callback.LoadCallback;

/**
 * Picks images or a video from the gallery; the bottom button switches folders.
 * Multi-select: up to maxCount images or 1 video, and "done" returns an ArrayList&lt;FileBean&gt;.
 * Single select: only images are listed, and tapping one returns that FileBean (cropped to 1:1
 * first when crop is true).
 * Either way the result comes back with requestCode 257 and the extra "result_intent_data".
 */
public class ChooseImagesActivity extends BaseActivity implements ChooseResView.OnChooseResListener {

    private ChooseHolder chooseHolder;
    private FolderPopupWindow folderPopup;
    /**
     * Files chosen so far, in selection order and possibly from several folders; this order sets
     * the number shown on each item and the order of the returned list.
     */
    private List<FileBean> selectedFiles;
    /**
     * The FileBean objects of the folder on screen; refreshFiles writes selection state into these
     * objects directly.
     */
    private List<FileBean> folderFiles = new ArrayList<>();
    private int maxCount;
    private boolean multiSelect;
    private boolean crop;

    /**
     * Multi-select entry: the third extra is fixed to true, and the crop extra is left out, so it
     * reads as false.
     */
    public static Intent createIntent(Context context, List<FileBean> selectedFiles, int maxCount) {
        return new Intent(context, ChooseImagesActivity.class)
                .putParcelableArrayListExtra("intent_data_key", new ArrayList<>(selectedFiles))
                .putExtra("intent_data_key_two", maxCount)
                .putExtra("intent_data_key_three", true);
    }

    /**
     * Passes no preselection or limit, so onCreate falls back to an empty list and maxCount 1;
     * with multiSelect true this gives a one-item multi-select.
     */
    public static Intent createIntent(Context context, boolean multiSelect, boolean crop) {
        return new Intent(context, ChooseImagesActivity.class)
                .putExtra("intent_data_key_three", multiSelect)
                .putExtra("intent_data_key_four", crop);
    }

    /**
     * The context must be an Activity because it is cast; callers match request code 257 in their
     * own onActivityResult.
     */
    public static void startForResult(Context context, Intent intent) {
        ActivityLauncher.startActivityForResult((Activity) context, intent, 257);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_images);
        chooseHolder = new ChooseHolder(this);
        ArrayList<FileBean> files = getIntent().getParcelableArrayListExtra("intent_data_key");
        // A missing extra, as from the two-flag createIntent, becomes an empty list, so the
        // selection code works without null checks.
        selectedFiles = files == null ? new ArrayList<FileBean>() : files;
        maxCount = getIntent().getIntExtra("intent_data_key_two", 1);
        multiSelect = getIntent().getBooleanExtra("intent_data_key_three", false);
        crop = getIntent().getBooleanExtra("intent_data_key_four", false);

        chooseHolder.chooseResView.setOnChooseResListener(this);
        if (multiSelect) {
            // Only multi-select gets a done button; it returns a copy of the current selection,
            // which may be empty.
            chooseHolder.addEndViewClickable(chooseHolder.createFinishText(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(selectedFiles)));
                    finish();
                }
            });
        }
        folderPopup = new FolderPopupWindow(this);
        folderPopup.setOnFolderChosenListener(new FolderPopupWindow.OnFolderChosenListener() {
            @Override
            public void onFolderChosen(FileSelector selector) {
                showFolder(selector);
            }
        });
        chooseHolder.folderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderPopup.showAt(chooseHolder.folderText);
            }
        });
        chooseHolder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMedia();
            }
        });
        loadMedia();
    }

    private void loadMedia() {
        // Each call, from onCreate or from pull-to-refresh, builds a new loader; both callbacks
        // stop the refresh spinner before doing anything else.
        MediaLoader loader = new MediaLoader(this, new LoadCallback() {
            @Override
            public void onSuccess(List<FileSelector> result) {
                chooseHolder.loadingView.setRefreshing(false);
                // The first folder holds all files. With no files the folder list is not given
                // (the list uses each folder's first file as its cover).
                if (!result.get(0).items.isEmpty()) {
                    folderPopup.updateFolders(result);
                }
                showFolder(result.get(0));
            }

            @Override
            public void onError() {
                chooseHolder.loadingView.setRefreshing(false);
                chooseHolder.loadingView.showError();
            }
        });
        if (multiSelect) {
            loader.load();
        } else {
            loader.loadImages();
        }
    }

    private void showFolder(FileSelector selector) {
        // The folder's own list is kept rather than copied, so the flags that refreshFiles sets
        // stay on those FileBean objects when the folder is shown again.
        folderFiles = selector.items;
        chooseHolder.folderText.setText(selector.label);
        refreshFiles();
    }

    /**
     * Numbers the selected files of the current folder in the order they were selected (from 1).
     */
    private void refreshFiles() {
        // Positions come from indexOf, so FileBean equality decides a match; e.g. a file third in
        // selectedFiles gets choosePosition 3, and an unselected one gets isChoose false and
        // choosePosition 0.
        for (FileBean file : folderFiles) {
            int index = selectedFiles.indexOf(file);
            file.isChoose = index >= 0;
            file.choosePosition = index + 1;
        }
        chooseHolder.chooseResView.setData(folderFiles);
    }

    /**
     * In multi-select the code treats the incoming isChoose as the state the tap asks for: false
     * means remove the file, true means add it if the rules allow.
     */
    @Override
    public void onResSelected(FileBean file) {
        if (!multiSelect) {
            if (crop) {
                PhotoUtil.startCrop(this, file.getPath());
            } else {
                finishWithFile(file);
            }
            return;
        }
        if (!file.isChoose) {
            selectedFiles.remove(file);
        } else if (!selectedFiles.isEmpty() && (file.isVideo() || selectedFiles.get(0).isVideo())) {
            ToastUtils.show(self(), "只能选择图片或1个视频");
        } else if (selectedFiles.size() >= maxCount) {
            ToastUtils.show(self(), "最多可选择" + maxCount + "张图片");
        } else {
            selectedFiles.add(file);
        }
        // Runs on every branch, refusals included, so an item whose isChoose was set but which was
        // not added is reset from selectedFiles.
        refreshFiles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop with data finishes the screen; a cancelled crop leaves the picker
        // open for another choice.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            Uri output = UCrop.getOutput(data);
            if (output != null) {
                // The cropped file's path replaces the picked one, so the caller receives the
                // crop, not the original.
                finishWithFile(new FileBean(output.getPath()));
            }
        }
    }

    /**
     * Single-result path: one FileBean as an extra, unlike the ArrayList that the done button
     * returns under the same key.
     */
    private void finishWithFile(FileBean file) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("result_intent_data", file));
        finish();
    }

    private static class ChooseHolder extends ToolbarHelper {
        private final ChooseResView chooseResView;
        private final LoadingView loadingView;
        private final TextView folderText;

        ChooseHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("相册"));
            chooseResView = findView(R.id.chooseResView);
            loadingView = findView(R.id.loadingView);
            folderText = findView(R.id.tv_folder);
        }

        /**
         * The done button label, in white, placed at the toolbar's end by onCreate.
         */
        TextView createFinishText() {
            return createColoredText("完成", R.color.color_white);
        }
    }
}
