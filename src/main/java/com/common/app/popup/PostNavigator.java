/*
 * Offers navigation to a post's location through one of two map apps, in a popup as wide as the
 * screen. The static show creates a new popup, stores the post and displays it. Each map option
 * passes the post's latitude, longitude and address to MapNavigator and then closes the popup.
 * Cancel only closes it.
 */
package com.common.app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.core.base.BasePopupWindow;
import com.common.app.core.util.DisplayUtil;
import com.common.app.map.MapNavigator;
import com.common.app.network.response.Post;
import com.sckj.woailure.R;

/**
 * 选择地图导航
 */
public class PostNavigator extends BasePopupWindow {

    private TextView gaodeView;
    private TextView baiduView;
    private TextView cancelView;
    /**
     * Set only through setPost. The map options read it at tap time.
     */
    private Post post;

    public PostNavigator(Context context) {
        super(context, true, R.style.PopupAnimation, DisplayUtil.getScreenWidth(context));
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_navigate, null);
    }

    @Override
    protected void initViews(View view) {
        gaodeView = view.findViewById(R.id.tv_gao_de_map);
        baiduView = view.findViewById(R.id.tv_bai_du_map);
        cancelView = view.findViewById(R.id.tv_cancel);

        gaodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no post set, the tap does nothing and the popup stays open. Cancel, by
                // contrast, always closes it.
                if (post == null) {
                    return;
                }
                MapNavigator.navigateToAmap(context, post.lat, post.lng, post.address);
                dismiss();
            }
        });
        baiduView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) {
                    return;
                }
                MapNavigator.navigateToBaidu(context, post.lat, post.lng, post.address);
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPost(Post post) {
        this.post = post;
    }

    /**
     * The post is stored before showAt, so it is already in place by the time a map option can be
     * tapped.
     */
    public static void show(Context context, View view, Post post) {
        PostNavigator popup = new PostNavigator(context);
        popup.setPost(post);
        popup.showAt(view);
    }
}
