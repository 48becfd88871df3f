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
 * 从相册选择图片或视频，底部按钮切换文件夹。
 * 多选：最多 maxCount 张图片或 1 个视频，“完成”返回 ArrayList&lt;FileBean&gt;；
 * 单选：只列图片，点一张即返回该 FileBean（crop 为 true 时先裁剪成 1:1）。
 * 结果都以 requestCode 257、extra "result_intent_data" 返回。
 */
public class ChooseImagesActivity extends BaseActivity implements ChooseResView.OnChooseResListener {

    private ChooseHolder chooseHolder;
    private FolderPopupWindow folderPopup;
    private List<FileBean> selectedFiles;
    private List<FileBean> folderFiles = new ArrayList<>();
    private int maxCount;
    private boolean multiSelect;
    private boolean crop;

    public static Intent createIntent(Context context, List<FileBean> selectedFiles, int maxCount) {
        return new Intent(context, ChooseImagesActivity.class)
                .putParcelableArrayListExtra("intent_data_key", new ArrayList<>(selectedFiles))
                .putExtra("intent_data_key_two", maxCount)
                .putExtra("intent_data_key_three", true);
    }

    public static Intent createIntent(Context context, boolean multiSelect, boolean crop) {
        return new Intent(context, ChooseImagesActivity.class)
                .putExtra("intent_data_key_three", multiSelect)
                .putExtra("intent_data_key_four", crop);
    }

    public static void startForResult(Context context, Intent intent) {
        ActivityLauncher.startActivityForResult((Activity) context, intent, 257);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_images);
        chooseHolder = new ChooseHolder(this);
        ArrayList<FileBean> files = getIntent().getParcelableArrayListExtra("intent_data_key");
        selectedFiles = files == null ? new ArrayList<FileBean>() : files;
        maxCount = getIntent().getIntExtra("intent_data_key_two", 1);
        multiSelect = getIntent().getBooleanExtra("intent_data_key_three", false);
        crop = getIntent().getBooleanExtra("intent_data_key_four", false);

        chooseHolder.chooseResView.setOnChooseResListener(this);
        if (multiSelect) {
            chooseHolder.addEndViewClickable(chooseHolder.createFinishText(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(selectedFiles)));
                    finish();
                }
            });
        }
        folderPopup = new FolderPopupWindow(this);
        folderPopup.setOnClickChooseImageListener(new FolderPopupWindow.OnChooseImageListener() {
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
        MediaLoader loader = new MediaLoader(this, new LoadCallback() {
            @Override
            public void onSuccess(List<FileSelector> result) {
                chooseHolder.loadingView.setRefreshing(false);
                // 第一个文件夹是全部文件；没有文件时不给文件夹列表（列表以每个文件夹的第一个文件作封面）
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
        folderFiles = selector.items;
        chooseHolder.folderText.setText(selector.label);
        refreshFiles();
    }

    /**
     * 按选择顺序给当前文件夹里已选的文件标上序号（从 1 开始）。
     */
    private void refreshFiles() {
        for (FileBean file : folderFiles) {
            int index = selectedFiles.indexOf(file);
            file.isChoose = index >= 0;
            file.choosePosition = index + 1;
        }
        chooseHolder.chooseResView.setData(folderFiles);
    }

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
        refreshFiles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            Uri output = UCrop.getOutput(data);
            if (output != null) {
                finishWithFile(new FileBean(output.getPath()));
            }
        }
    }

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

        TextView createFinishText() {
            return createColoredText("完成", R.color.color_white);
        }
    }
}
