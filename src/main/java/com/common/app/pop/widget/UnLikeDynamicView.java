package com.common.app.pop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.BaseCustomView;
import com.common.app.common.widget.ProgressView;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Label;
import com.common.app.network.response.ListResponse;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UnLikeDynamicView extends BaseCustomView {

    private RecyclerView recyclerView;
    private ProgressView progressView;
    private LabelAdapter adapter;

    private OnChooseListener chooseListener;

    public UnLikeDynamicView(Context context) {
        this(context, null);
    }

    private void loadLabels() {
        ApiClient.getInstance().getApiService().getLabels(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Label>>(new TypeToken<ListResponse<Label>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(ListResponse<Label> response) {
                        adapter.clear();
                        adapter.addAll(response.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressView.setVisibility(GONE);
                    }
                });
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_unlike, this);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpaceDecoration(16));
        progressView = contentView.findViewById(R.id.progressView);

        adapter = new LabelAdapter(getContext());
        recyclerView.setAdapter(adapter);

        loadLabels();
    }

    public void setOnClickChooseListener(OnChooseListener listener) {
        this.chooseListener = listener;
    }

    public UnLikeDynamicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnLikeDynamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private class LabelAdapter extends RecyclerArrayAdapter<Label> {
        public LabelAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Label> OnCreateViewHolder(ViewGroup viewGroup, int i) {
            return new LabelViewHolder(viewGroup);
        }

        private class LabelViewHolder extends BaseViewHolder<Label> {

            private final TextView titleView;

            public LabelViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_unlike);
                titleView = $(R.id.tv_unlike);
            }

            @Override
            public void setData(Label label) {
                super.setData(label);
                titleView.setText(label.name);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseListener != null) {
                            chooseListener.onChoose(label);
                        }
                    }
                });
            }
        }
    }

    public interface OnChooseListener {
        void onChoose(Label label);
    }
}
