// Stands in for EasyRecyclerView 4.4.2 (com.jude:easyrecyclerview, not served):
// com.jude.easyrecyclerview.decoration.SpaceDecoration, the library's default spacing: a full space
// at the list's outer edges and before the first line, half a space between the columns of a grid,
// a full space after every line; footer rows excluded.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!DividerDecoration.isDataRow(parent, position)) {
            return;
        }
        int spanCount = 1;
        int spanIndex = 0;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        int start = spanIndex == 0 ? space : space / 2;
        int end = spanIndex == spanCount - 1 ? space : space / 2;
        int before = position < spanCount ? space : 0;
        if (DividerDecoration.isVertical(parent)) {
            outRect.set(start, before, end, space);
        } else {
            outRect.set(before, start, space, end);
        }
    }
}
