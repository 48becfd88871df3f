/*
 * Shares a post to QQ, WeChat chat or WeChat Moments after getting a share record from the server.
 * show picks a share type and calls showWithType. showWithType sends the type and the post id, and
 * only in the success callback does it create the popup, store the post and the returned Share,
 * and display it. The share buttons use the post's content and the Share's url. Every button,
 * including cancel, closes the popup.
 */
package com.common.app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BasePopupWindow;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.login.QqLogin;
import com.common.app.login.WeChatHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostData;
import com.common.app.network.body.ShareBody;
import com.common.app.network.response.Post;
import com.common.app.network.response.Share;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 帖子分享
 */
public class PostShare extends BasePopupWindow {

    private ShareHolder holder;
    private Post post;
    private Share share;

    public PostShare(Context context) {
        super(context, true, R.style.PopupAnimation, DisplayUtil.getScreenWidth(context));
    }

    /**
     * post and share are assigned only here and together, so a non-null post in the click handlers
     * means the server's Share has been stored too.
     */
    private void setPostAndShare(Post post, Share share) {
        this.post = post;
        this.share = share;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_share, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new ShareHolder(view);

        holder.qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ sharing is built from an Activity. With any other kind of Context, or with no
                // post, the tap only closes the popup.
                if (post != null && context instanceof Activity) {
                    QqLogin login = new QqLogin((Activity) context);
                    login.shareToQq("爱路亚", post.content,
                            post.getShareImage(), share.url);
                }
                dismiss();
            }
        });
        holder.wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat sharing needs only the post, because WeChatHelper is called statically
                // without a Context.
                if (post != null) {
                    WeChatHelper.shareToFriend("爱路亚", post.content,
                            share.url);
                }
                dismiss();
            }
        });
        holder.momentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null) {
                    WeChatHelper.shareToMoments("爱路亚", post.content,
                            share.url);
                }
                dismiss();
            }
        });
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void show(View view, Post post) {
        // Ad posts use type 3 and all other posts use type 1. A caller that needs another type
        // calls showWithType directly.
        int type = post.isAd() ? 3 : 1;
        showWithType(view, post, type);
    }

    public static void showWithType(View view, Post post, int type) {
        // The loading dialog and the context go to BaseObserver. The popup is created only in
        // onSuccess, so this code shows nothing unless the request succeeds.
        MessageDialog loadingDialog = DialogFactory.createLoadingDialog(view.getContext());
        ApiClient.getInstance().getApiService().share(new PostData<>(new ShareBody(type, post.id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Share>(view.getContext(), loadingDialog, Share.class) {

                    @Override
                    public void onSuccess(Share share) {
                        // Results are observed on the main thread, so the popup is built and shown
                        // on the UI thread while the request itself runs on the io scheduler.
                        PostShare popup = new PostShare(view.getContext());
                        popup.setPostAndShare(post, share);
                        popup.showAt(view);
                    }
                });
    }

    /**
     * Looks up the four buttons once from the inflated layout so that initViews can wire them.
     */
    private static class ShareHolder extends BaseViewHolder {

        private final TextView qqView;
        private final TextView wechatView;
        private final TextView momentsView;
        private final TextView cancelView;

        public ShareHolder(View view) {
            super(view);

            qqView = findView(R.id.tv_share_qq);
            wechatView = findView(R.id.tv_share_wechat);
            momentsView = findView(R.id.tv_share_wechat_moments);
            cancelView = findView(R.id.tv_cancel);
        }
    }
}
