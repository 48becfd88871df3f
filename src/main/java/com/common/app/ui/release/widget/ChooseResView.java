/*
 * Shows media files in a four-column grid and passes taps on them to one listener. setData
 * replaces the grid contents. Each cell shows a thumbnail, a mm:ss duration for videos, and, when
 * the file is chosen, a checked box holding its choosePosition. A tap sets the file's isChoose to
 * the opposite of the box's shown state and hands the file to the listener; the cell is not
 * redrawn here.
 */
package com.common.app.ui.release.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.widget.BaseCustomView;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.TimeFormatter;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import java.util.List;

// 选择资源视图组件
public class ChooseResView extends BaseCustomView {

    private RecyclerView recyclerView;
    private ResAdapter adapter;
    /**
     * While this is null, taps do nothing and leave isChoose unchanged.
     */
    private OnChooseResListener listener;

    /**
     * Needs initAttrs to have created the adapter first; the list fully replaces the earlier
     * contents.
     */
    public void setData(List<FileBean> data) {
        adapter.clear();
        adapter.addAll(data);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new SpaceDecoration(DisplayUtil.dpToPx(getContext(), 1.0F)));
        addView(recyclerView);
        adapter = new ResAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    public void setOnChooseResListener(OnChooseResListener listener) {
        this.listener = listener;
    }

    public ChooseResView(Context context) {
        super(context);
    }

    public ChooseResView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseResView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private class ResAdapter extends RecyclerArrayAdapter<FileBean> {

        public ResAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FileBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResHolder(parent);
        }

        private class ResHolder extends BaseViewHolder<FileBean> {

            private ImageView thumbView;
            private TextView timeView;
            private AppCompatCheckedTextView selectBox;

            public ResHolder(ViewGroup parent) {
                super(parent, R.layout.item_choose_res);
                thumbView = $(R.id.iv_image);
                selectBox = $(R.id.tv_select);
                timeView = $(R.id.tv_time);
            }

            @Override
            public void setData(final FileBean file) {
                super.setData(file);
                // The thumbnail is loaded from the file path for both images and videos.
                ImageLoader.getInstance().display(getContext(), file.getPath(), thumbView, ImageOptions.defaultLoadingOptions());
                if (file.isVideo()) {
                    timeView.setVisibility(VISIBLE);
                    timeView.setText(TimeFormatter.format(file.videoTime, "mm:ss"));
                } else {
                    // Hidden for images so a recycled cell does not keep an earlier video's
                    // duration.
                    timeView.setVisibility(GONE);
                }
                // A chosen file shows its position as text, e.g. choosePosition 2 shows "2";
                // unchosen files clear the text so recycled cells drop old numbers.
                if (file.isChoose) {
                    selectBox.setChecked(true);
                    selectBox.setText(String.valueOf(file.choosePosition));
                } else {
                    selectBox.setChecked(false);
                    selectBox.setText("");
                }
                thumbView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The new flag is based on the box's displayed checked state, not on
                            // file.isChoose. The box only changes when data is bound again, for
                            // example through setData.
                            file.isChoose = !selectBox.isChecked();
                            listener.onResSelected(file);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives each tapped file after its isChoose flag has been updated.
     */
    public interface OnChooseResListener {
        void onResSelected(FileBean file);
    }
}
