// Stands in for EasyRecyclerView 4.4.2 (com.jude:easyrecyclerview, not served):
// com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter, on androidx RecyclerView. A list of data
// rows plus, once setMore or setNoMore is called, one footer row that shows the load-more view
// (calling OnMoreListener.onMoreShow when it is bound) or the no-more view.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    // Footer states; each is also the footer's view type, so a state change makes a new view.
    private static final int FOOTER_HIDE = -1000;
    private static final int FOOTER_MORE = -1001;
    private static final int FOOTER_NO_MORE = -1002;

    private final List<T> objects = new ArrayList<>();

    private boolean hasFooter;
    private int footerState = FOOTER_HIDE;
    private boolean loadingMore;
    private int moreRes;
    private int noMoreRes;
    private OnMoreListener moreListener;

    /** The context is the library's constructor argument; views are made from the parent's context. */
    public RecyclerArrayAdapter(Context context) {
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public void add(T object) {
        addAll(object == null ? null : Collections.singletonList(object));
    }

    /** Appends the rows; an empty or null collection still notifies, so the list leaves its progress view. */
    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        onDataAdded(count);
        if (count > 0) {
            objects.addAll(collection);
        }
        notifyItemRangeInserted(objects.size() - count, count);
    }

    public void insert(T object, int index) {
        objects.add(index, object);
        notifyItemInserted(index);
    }

    public void remove(T object) {
        int position = objects.indexOf(object);
        if (position >= 0) {
            objects.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void update(T object, int position) {
        objects.set(position, object);
        notifyItemChanged(position);
    }

    public void clear() {
        footerState = FOOTER_HIDE;
        loadingMore = false;
        objects.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    /** The number of data rows, without the footer. */
    public int getCount() {
        return objects.size();
    }

    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    /** A copy of the data rows. */
    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    /** Shows the given layout at the end of the list while more pages may come. */
    public void setMore(int res, OnMoreListener listener) {
        moreRes = res;
        moreListener = listener;
        hasFooter = true;
        if (!objects.isEmpty()) {
            onDataAdded(objects.size());
        }
    }

    /** Shows the given layout at the end of the list once paging has stopped. */
    public void setNoMore(int res) {
        noMoreRes = res;
        hasFooter = true;
    }

    /** Ends paging: the footer shows the no-more view, or nothing. */
    public void stopMore() {
        if (hasFooter) {
            loadingMore = false;
            showFooter(FOOTER_NO_MORE);
        }
    }

    private void onDataAdded(int count) {
        if (!hasFooter) {
            return;
        }
        if (moreListener == null) {
            showFooter(FOOTER_NO_MORE);
        } else if (count > 0) {
            showFooter(FOOTER_MORE);
        } else if (footerState != FOOTER_NO_MORE) {
            // A page with no rows ends paging.
            showFooter(FOOTER_NO_MORE);
        }
        loadingMore = false;
    }

    private void showFooter(int state) {
        footerState = state;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public final int getItemCount() {
        return objects.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        return position < objects.size() ? getViewType(position) : footerState;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!hasFooter || viewType > FOOTER_HIDE || viewType < FOOTER_NO_MORE) {
            return OnCreateViewHolder(parent, viewType);
        }
        int res = viewType == FOOTER_MORE ? moreRes : viewType == FOOTER_NO_MORE ? noMoreRes : 0;
        View view = res != 0 ? LayoutInflater.from(parent.getContext()).inflate(res, parent, false) : new FrameLayout(parent.getContext());
        if (viewType == FOOTER_MORE) {
            view.setOnClickListener(v -> moreListener.onMoreClick());
        }
        return new BaseViewHolder<Object>(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < objects.size()) {
            holder.setData(objects.get(position));
        } else if (footerState == FOOTER_MORE) {
            // Asks for the next page once the footer is on screen, and not again until rows arrive.
            holder.itemView.post(() -> {
                if (footerState == FOOTER_MORE && !loadingMore) {
                    loadingMore = true;
                    moreListener.onMoreShow();
                }
            });
        }
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }
}
