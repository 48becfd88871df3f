// Stands in for EasyRecyclerView 4.4.2 (com.jude:easyrecyclerview, not served):
// com.jude.easyrecyclerview.adapter.BaseViewHolder, on androidx RecyclerView.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /** Binds one item; RecyclerArrayAdapter calls it with the item at this row. */
    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /** The row's index in the adapter's data (the adapter puts no header before the data). */
    protected int getDataPosition() {
        return getBindingAdapterPosition();
    }
}
