/*
 * Builds a simple grid or list of item views by hand inside a vertical LinearLayout, without a
 * RecyclerView. Callers add data with addItems, set layout options, then call refresh. Refresh
 * clears the container and rebuilds one view per item through the subclass's createItemHolder and
 * bindItem. Each view gets a click listener that tracks one selected holder and reports select,
 * deselect and reselect to the listener. Data and option changes show only after the next refresh.
 */
package com.common.app.core.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.common.app.core.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemGridLayout<T> {

    private Context context;
    private LinearLayout container;

    private List<T> items;
    private ItemHolder<T> selectedItem;

    private OnItemSelectListener listener;

    private float itemWidth = 0.0f;//For dynamic compute width
    private float itemHeight = 1.0f;
    /**
     * Values above one group items into horizontal rows of this many cells.
     */
    private int columnCount = 1;//For multi column
    private int dividerRes;
    private int gravity = Gravity.START;
    /**
     * Only read with a single column: wraps each item in its own row so it gets the computed width
     * and height.
     */
    private boolean wrap;

    protected ItemGridLayout(LinearLayout container) {
        this(container, 1);
    }

    protected ItemGridLayout(LinearLayout container, int columns) {
        container.setOrientation(LinearLayout.VERTICAL);
        this.container = container;
        this.columnCount = columns;
        context = container.getContext();

        items = new ArrayList<T>();
    }

    private void layoutItems(LinearLayout container) {

        // Every old holder is discarded, so the remembered selection is cleared with them.
        container.removeAllViews();
        selectedItem = null;

        if (getItemCount() <= 0)
            return;

        if (columnCount > 1) {
            int count = getItemCount();
            int i = 0;

            while (i < count)//每行设置columnCount个子项，使用LinearLayout排列
            {
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setGravity(gravity);

                if (dividerRes > 0) {
                    line.setDividerDrawable(ContextCompat.getDrawable(context, dividerRes));
                    line.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                }

                // The row end is clamped to the item count, so the last row may be short: 7 items
                // in 3 columns give rows 0-2, 3-5 and 6.
                int index = i + columnCount;
                index = Math.min(index, count);

                for (int j = i; j < index; j++) {
                    // Holders are created against the outer container, then added to the row.
                    ItemHolder<T> holder = createItemHolder(container);
                    bindItem(holder, j);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//Fixed item width

                    // Cell width comes from DisplayUtil using itemWidth and columnCount; the
                    // height is DisplayUtil.scaleValue of that width and itemHeight.
                    params.width = DisplayUtil.computeItemWidth(context, itemWidth, columnCount);
                    params.height = DisplayUtil.scaleValue(params.width, itemHeight);

                    line.addView(holder.itemView, params);

                }

                i += columnCount;

                container.addView(line);
            }
        } else {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                ItemHolder<T> holder = createItemHolder(container);
                bindItem(holder, i);

                if (wrap) {
                    LinearLayout line = new LinearLayout(context);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(gravity);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.width = DisplayUtil.computeItemWidth(context, itemWidth, columnCount);
                    params.height = DisplayUtil.scaleValue(params.width, itemHeight);
                    line.addView(holder.itemView, params);

                    container.addView(line);
                } else {
                    // Without wrap the item view keeps the layout params it was inflated with.
                    container.addView(holder.itemView);
                }
            }
        }
    }

    public abstract ItemHolder<T> createItemHolder(ViewGroup parent);

    /**
     * Wires the selection click handling, then stores the position and passes the item at that
     * position to the holder; subclasses overriding this should call it to keep selection working.
     */
    public void bindItem(final ItemHolder<T> holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a click changes nothing, not even the remembered selection.
                if (null == listener) {
                    return;
                }

                if (selectedItem != null && selectedItem == holder) {
                    listener.onReselected(holder);
                } else {
                    // The new holder is reported before the old one is deselected.
                    listener.onSelected(holder);
                    if (selectedItem != null) {
                        listener.onDeselected(selectedItem);
                    }

                    selectedItem = holder;
                }
            }
        });

        holder.setPosition(position);
        holder.bind(getItem(position));
    }

    /**
     * Appends to the current items; nothing is redrawn until refresh.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void refresh() {
        layoutItems(container);
    }

    public void setDividerRes(int dividerRes) {
        this.dividerRes = dividerRes;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setItemWidth(float width) {
        this.itemWidth = width;
    }

    public void setItemHeight(float height) {
        this.itemHeight = height;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setOnViewSelectedListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onSelected(ItemHolder itemHolder);

        void onDeselected(ItemHolder itemHolder);

        void onReselected(ItemHolder itemHolder);
    }


}
