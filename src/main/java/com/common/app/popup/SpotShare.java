/*
 * Shares a map spot either to outside apps or straight to a followed user as an in-app location
 * message. show gets a Share for the given type and post id and, on success, builds the popup,
 * stores the post and the share, and shows it. Storing them also starts loadFollowUsers, which
 * fills a horizontal list of followed users. Tapping a user sends the spot's coordinates, address
 * and optional local image through ImHelper. The QQ and WeChat buttons use the post content and
 * the share url, and the follow button opens the full follow list. Every action closes the popup.
 */
package com.common.app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BasePopupWindow;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.ToastUtils;
import com.common.app.im.ImHelper;
import com.common.app.login.QqLogin;
import com.common.app.login.WeChatHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostData;
import com.common.app.network.body.ShareBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.Post;
import com.common.app.network.response.Share;
import com.common.app.ui.home.fans.AllFollowUserActivity;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.message.LocationMessage;

/**
 * 标点分享
 */
public class SpotShare extends BasePopupWindow {

    /**
     * Both are created in initViews and used later by the callback of loadFollowUsers, which fills
     * the adapter and toggles the list's visibility.
     */
    private ShareListHolder holder;
    private FollowUserAdapter adapter;

    /**
     * Read at tap time by the share buttons, by the follow button and by every row click in
     * FollowUserHolder.
     */
    private Post post;
    private Share share;

    public SpotShare(Context context) {
        super(context, true, R.style.PopupAnimation, DisplayUtil.getScreenWidth(context));
    }

    private void setPostAndShare(Post post, Share share) {
        this.post = post;
        this.share = share;
        // The request starts here, before showAt, and its result arrives later on the main thread.
        // The holder and adapter it touches come from initViews, so they have to exist by the time
        // it completes.
        loadFollowUsers();
    }


    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_share_address, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new ShareListHolder(view);
        adapter = new FollowUserAdapter(context);
        // The adapter is attached while empty. Rows appear only after loadFollowUsers returns
        // data.
        holder.userList.setAdapter(adapter);
        holder.qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ sharing is built from an Activity. With another kind of Context, or with no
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
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AllFollowUserActivity with the post, so that it can be shared with
                // followed users beyond those listed in this popup.
                ActivityLauncher.startActivity(context, AllFollowUserActivity.newIntent(context, post));
                dismiss();
            }
        });
    }

    /**
     * Fetches every followed user, with no loading dialog attached. An empty rows list hides the
     * list view so no blank strip remains. Otherwise the rows are passed to addAll, which appends
     * them after any items the adapter already holds.
     */
    public void loadFollowUsers() {
        ApiClient.getInstance().getApiService().getAllFollows()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ListResponse<LureUser>>(new TypeToken<ListResponse<LureUser>>() {
        }.getType()) {
            @Override
            public void onSuccess(ListResponse<LureUser> listResponse) {
                if (listResponse.rows.isEmpty()) {
                    holder.userList.setVisibility(View.GONE);
                } else {
                    holder.userList.setVisibility(View.VISIBLE);
                    adapter.addAll(listResponse.rows);
                }
            }
        });
    }

    /**
     * Unlike PostShare.show, the caller chooses the share type. The popup is built only once the
     * server returns a Share, so a failed request shows nothing from this code.
     */
    public static void show(View view, Post post, int type) {
        MessageDialog loadingDialog = DialogFactory.createLoadingDialog(view.getContext());
        ApiClient.getInstance().getApiService().share(new PostData<>(new ShareBody(type, post.id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Share>(view.getContext(), loadingDialog, Share.class) {

                    @Override
                    public void onSuccess(Share share) {
                        SpotShare popup = new SpotShare(view.getContext());
                        popup.setPostAndShare(post, share);
                        popup.showAt(view);
                    }
                });
    }

    private static class ShareListHolder extends BaseViewHolder {

        private final TextView qqView;
        private final TextView wechatView;
        private final TextView momentsView;
        private final TextView followView;
        private final ImageView closeView;
        private final RecyclerView userList;

        public ShareListHolder(View view) {
            super(view);

            qqView = findView(R.id.tv_share_qq);
            wechatView = findView(R.id.tv_share_wechat);
            momentsView = findView(R.id.tv_share_wechat_moments);
            followView = findView(R.id.tv_share_follow);
            closeView = findView(R.id.iv_close);

            userList = findView(R.id.recyclerView_user);
            // The list is horizontal and not reversed, so followed users run left to right in the
            // order the server returned them.
            userList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

            // A transparent divider of size 20 adds only spacing between the user items.
            DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(getContext(), R.color.color_transparent), 20);
            userList.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Each row is created through OnCreateViewHolder as a FollowUserHolder inflated into the given
     * parent.
     */
    private class FollowUserAdapter extends RecyclerArrayAdapter<LureUser> {

        public FollowUserAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder<LureUser> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new FollowUserHolder(parent);
        }
    }

    /**
     * This class is not static, so its click handler can read the enclosing popup's post and call
     * the popup's dismiss.
     */
    private class FollowUserHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<LureUser> {

        private final CircleImageView avatarView;
        private final TextView nameView;

        public FollowUserHolder(ViewGroup parent) {
            super(parent, R.layout.item_pop_follow_user);

            avatarView = $(R.id.iv_face);
            nameView = $(R.id.tv_user_name);
        }

        @Override
        public void setData(LureUser item) {
            // Calls the library's own setData before binding the avatar, the name and the click.
            super.setData(item);
            ImageLoader.getInstance().display(getContext(), item.avatar, avatarView, ImageOptions.avatarOptions());
            nameView.setText(item.username);
            // The click listener is replaced on every bind, so a reused row always sends to the
            // user it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationMessage message = LocationMessage.obtain(post.lat, post.lng, post.address, TextUtils.isEmpty(post.mapImagePath) ? null : Uri.parse("file://" + post.mapImagePath));
                    ImHelper.sendLocationMessage(item.user_no, message);
                    // The toast is shown right after ImHelper is called, without waiting for any
                    // result from it.
                    ToastUtils.show(getContext(), "分享标点成功");
                    dismiss();
                }
            });
        }
    }
}
