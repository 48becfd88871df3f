/*
 * Shows a popup listing media folders, each with a cover image, a label and an item count, and
 * reports which folder was tapped. initViews builds the list holder and the adapter. updateFolders
 * replaces the adapter's contents. Tapping a row dismisses the popup and then calls the listener
 * set through setOnFolderChosenListener. showAt places the window using the anchor's position on
 * screen.
 */
package com.common.app.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.core.base.BasePopupWindow;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileSelector;

import java.util.List;

public class FolderPopupWindow extends BasePopupWindow {

    /**
     * Created in initViews; updateFolders relies on folderAdapter already existing.
     */
    private FolderListHolder folderHolder;
    private FolderAdapter folderAdapter;
    /**
     * Read when a row is clicked, not when the row is bound, so setting a listener later still
     * affects rows already shown.
     */
    private OnFolderChosenListener chooseListener;

    public FolderPopupWindow(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // container.
        return inflater.inflate(R.layout.x_pop_choose_image_fokder, null);
    }

    @Override
    protected void initViews(View contentView) {
        this.folderHolder = new FolderListHolder(contentView);
        this.folderAdapter = new FolderAdapter(context);
        this.folderHolder.recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void showAt(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The y offset is the anchor's top minus the full screen height. For example, an anchor at
        // y=1800 on a 1920-pixel-high screen gives y=-120, which lifts the window upward from the
        // anchor.
        showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - DisplayUtil.getScreenHeight(context));
    }

    public void updateFolders(List<FileSelector> folders) {
        // Clearing first makes this a full replacement rather than an append; a null or empty list
        // leaves the popup with no rows.
        this.folderAdapter.clear();
        this.folderAdapter.addAll(folders);
    }

    public void setOnFolderChosenListener(OnFolderChosenListener listener) {
        this.chooseListener = listener;
    }

    /**
     * Static because it needs nothing from the popup; it only finds the RecyclerView and sets up
     * its vertical layout and dividers.
     */
    private static class FolderListHolder extends BaseViewHolder {
        private final RecyclerView recyclerView;

        FolderListHolder(View rootView) {
            super(rootView);
            this.recyclerView = findViewCompat(R.id.recyclerView);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Rows are separated by a divider in the light-grey colour resource, with a size
            // argument of 2.
            this.recyclerView.addItemDecoration(new com.jude.easyrecyclerview.decoration.DividerDecoration(ContextCompat.getColor(getContext(), R.color.color_F0F0F0), 2));
        }
    }

    /**
     * Not static, so the row holders it creates can reach the popup's dismiss() and
     * chooseListener.
     */
    private class FolderAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<FileSelector> {

        FolderAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder<FileSelector> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderItemHolder(parent);
        }
    }

    private class FolderItemHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<FileSelector> {
        private ImageView imageView;
        private TextView nameView;
        private TextView countView;

        FolderItemHolder(ViewGroup parent) {
            super(parent, R.layout.x_item_image_folder);
            imageView = $(R.id.iv_image);
            nameView = $(R.id.tv_name);
            countView = $(R.id.tv_num);
        }

        @Override
        public void setData(final FileSelector item) {
            // The first entry of item.items supplies the cover image, so each folder must have at
            // least one item.
            super.setData(item);
            Glide.with(getContext())
                    .load(item.items.get(0).getPath())
                    .apply(ImageOptions.defaultLoadingOptions())
                    .into(imageView);
            nameView.setText(item.label);
            // Shows the item count followed by a suffix, e.g. 12 items gives "12张".
            countView.setText(String.format("%s张", String.valueOf(item.items.size())));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so the listener sees it
                    // already closed. A null listener means the tap only closes the popup.
                    dismiss();
                    if (chooseListener != null) {
                        chooseListener.onFolderChosen(item);
                    }
                }
            });
        }
    }

    public interface OnFolderChosenListener {
        void onFolderChosen(FileSelector selector);
    }
}
