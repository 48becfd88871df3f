/*
 * Builds the message tab from three sources. Push counters and last-content texts cached in
 * UserManager feed the fans and activity entries, RongIMClient supplies the private conversations,
 * and a paged server list supplies like and comment messages filtered by type. initView wires the
 * views, registers with EventBus and with the unread-count observer, shows the cached counters and
 * loads the first page. EventBus events refresh the counters, reload messages after login, or
 * reload conversations. Paging state lives in page, hasMore and filter, which the refresh,
 * load-more and type-picker callbacks change before calling loadMessages.
 */
package com.common.app.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.base.BaseFragment;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.PostMessage;
import com.common.app.network.response.UserData;
import com.common.app.popup.MessageTypePopup;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.home.details.PostVideoDetailsActivity;
import com.common.app.ui.wo.interactive.FansActivity;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Messages: new fan and new post notices, like and comment messages (filterable by type), and
 * private chat conversations
 */
public class MessageFragment extends BaseFragment implements IUnReadMessageObserver {

    /**
     * The array is indexed directly by filter and by the popup's chosen type, so only 0 to 2 are
     * valid indexes.
     */
    private static final String[] TYPE_NAMES = {"全部", "点赞", "评论"};

    private TextView fansView;
    private TextView fansNumView;
    private TextView fansContentView;
    private TextView activeView;
    private TextView activeNumView;
    private TextView activeContentView;
    private TextView typeView;
    private RecyclerView conversationView;
    private EasyRecyclerView recyclerView;

    private ConversationAdapter conversationAdapter;
    private MessageAdapter adapter;

    // 0 all, 1 likes, 2 comments
    private int filter;
    /**
     * Zero-based page index. At 0 the next response replaces the list; higher pages append to it.
     */
    private int page;
    /**
     * Recomputed after each successful load by comparing the adapter count with the server total.
     * Load-more advances only while it is true, and it starts false.
     */
    private boolean hasMore;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void bindViews(View view) {
        fansView = view.findViewById(R.id.tv_fans);
        fansNumView = view.findViewById(R.id.tv_fans_num);
        fansContentView = view.findViewById(R.id.tv_fans_content);
        activeView = view.findViewById(R.id.tv_active);
        activeNumView = view.findViewById(R.id.tv_active_num);
        activeContentView = view.findViewById(R.id.tv_active_content);
        typeView = view.findViewById(R.id.tv_type);
        conversationView = view.findViewById(R.id.recyclerView_conversation);
        recyclerView = view.findViewById(R.id.easyRecyclerView);
    }

    @Override
    public void initView() {
        // The check is needed because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        conversationAdapter = new ConversationAdapter(activity);
        conversationView.setLayoutManager(new LinearLayoutManager(activity));
        conversationView.setAdapter(conversationAdapter);

        adapter = new MessageAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts at page 0, so its response replaces the list.
                page = 0;
                loadMessages();
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // When there is nothing more to load, showing the footer requests nothing and
                // leaves page unchanged.
                if (hasMore) {
                    page++;
                    loadMessages();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fans counter is cleared before the fans list opens, so its badge is gone
                // when the user returns.
                clearPush("user_push_fans", "push_fans");
                ActivityLauncher.startActivity(activity, FansActivity.newIntent(activity));
            }
        });
        activeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the activity entry only clears its counter and opens no screen.
                clearPush("user_push_active", "push_active");
            }
        });
        // filter starts at 0, so the label starts with the first type name.
        typeView.setText(TYPE_NAMES[filter]);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageTypePopup popup = new MessageTypePopup(activity);
                popup.selectType(filter);
                popup.setOnChooseTypeListener(new MessageTypePopup.OnChooseTypeListener() {
                    @Override
                    public void onTypeChosen(int type) {
                        // Switching type resets to page 0, so the new type's first page replaces
                        // the list.
                        filter = type;
                        typeView.setText(TYPE_NAMES[type]);
                        page = 0;
                        loadMessages();
                    }
                });
                popup.showAsDropDown(v);
            }
        });

        // Only private conversations are observed, and onCountChanged reloads their list.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.PRIVATE);
        // The counters are shown from the cached values right away, and onResume repeats this on
        // every return.
        showPushCounts();
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        showPushCounts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops unread-count callbacks into this fragment after it is
        // destroyed.
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Pair pair) {
        switch (pair.first) {
            // clearPush posts these same events. After it zeroes a counter, this handler re-reads
            // the value and hides that badge.
            case "push_fans":
            case "push_active":
                showPushCounts();
                break;
            case "login":
                // After login the list restarts at page 0. Before login, loadMessages only clears
                // the list.
                page = 0;
                loadMessages();
                break;
            case "login_refresh_im":
                // Conversations are reloaded without touching the server message list.
                loadConversations();
                break;
        }
    }

    @Override
    public void onCountChanged(int count) {
        // The new total is ignored. The whole private conversation list is fetched again so each
        // row's unread count is current.
        loadConversations();
    }

    /**
     * Marks as read: clears the count and tells the main screen to refresh its badge
     */
    private void clearPush(String key, String event) {
        // The counter is zeroed in storage before the event is posted, so any handler of the event
        // reads 0.
        UserManager.getInstance().putInt(key, 0);
        EventBus.getDefault().post(new Pair(event));
    }

    private void showPushCounts() {
        // Each counter is read from UserManager at call time; the fragment keeps no copy.
        showCount(fansNumView, UserManager.getInstance().getInt("user_push_fans"));
        fansContentView.setText(UserManager.getInstance().getString("user_push_fans_last_content"));
        showCount(activeNumView, UserManager.getInstance().getInt("user_push_active"));
        activeContentView.setText(UserManager.getInstance().getString("user_push_active_last_content"));
    }

    private static void showCount(TextView view, int count) {
        // A count of zero or less hides the badge, and counts above 99 are capped. Examples: 120
        // shows "99+" and 7 shows "7".
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void loadConversations() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The adapter is cleared and then refilled, so each callback replaces the whole
                // list instead of merging into it.
                conversationAdapter.clear();
                conversationAdapter.addAll(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the list is emptied rather than left with stale rows.
                conversationAdapter.clear();
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private void loadMessages() {
        // When logged out, the list is emptied and the refresh spinner is stopped without sending
        // a request.
        if (!UserManager.getInstance().isLoggedIn()) {
            adapter.clear();
            recyclerView.setRefreshing(false);
            return;
        }
        // The filter is captured so the response can be compared with the filter that is current
        // when it arrives.
        final int requestFilter = filter;
        // filter goes to the server as the type argument, and the page goes in the form built by
        // ListBody.
        ApiClient.getInstance().getApiService()
                .getMessages(filter, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<PostMessage>>(
                        new TypeToken<ListResponse<PostMessage>>() {
                        }.getType()) {

                    @Override
                    public void onError(int code, String msg, ListResponse<PostMessage> data) {
                        super.onError(code, msg, data);
                        // The error view appears only when nothing is listed. A failed later page
                        // keeps the rows already shown.
                        if (adapter.getCount() == 0) {
                            recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<PostMessage> response) {
                        // After switching type, results for the old type are no longer shown
                        if (requestFilter != filter) {
                            return;
                        }
                        // page is read when the response arrives: at 0 the list is replaced,
                        // otherwise rows are appended.
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // Example: with a total of 25 and 20 rows loaded, hasMore is true. After
                        // the next page adds 5, 25 < 25 is false and the footer stops.
                        hasMore = adapter.getCount() < response.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner when the request ends.
                        recyclerView.setRefreshing(false);
                    }
                });
    }

    private static class MessageAdapter extends RecyclerArrayAdapter<PostMessage> {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one view type, so every row uses MessageHolder.
            return new MessageHolder(parent);
        }
    }

    private static class MessageHolder extends BaseViewHolder<PostMessage> {
        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView descView;
        private TextView timeView;
        private TextView contentView;
        private ImageView imageView;

        public MessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_message);
            avatarView = $(R.id.iv_face);
            nicknameView = $(R.id.tv_nickname);
            descView = $(R.id.tv_desc);
            timeView = $(R.id.tv_time);
            contentView = $(R.id.tv_content);
            imageView = $(R.id.iv_image);
        }

        @Override
        public void setData(PostMessage message) {
            super.setData(message);
            // The avatar and nickname are set only when the message carries a user.
            if (message.user != null) {
                ImageLoader.getInstance().display(getContext(), message.user.avatar, avatarView, ImageOptions.avatarOptions());
                nicknameView.setText(message.user.username);
            }
            descView.setText(message.desc);
            timeView.setText(message.created_at);
            contentView.setText(message.content);
            // Choosing the thumbnail: a non-empty image is used first, otherwise the cover, for
            // example a video message that has only a cover. No media at all gives null.
            String image = message.media == null ? null
                    : TextUtils.isEmpty(message.media.image) ? message.media.cover : message.media.image;
            // A null or empty choice hides the thumbnail, so rows without media take no image
            // space.
            if (TextUtils.isEmpty(image)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(getContext(), image, imageView, ImageOptions.defaultLoadingOptions());
            }
            // Listeners are recreated on every bind so they capture this message, not the message
            // from an earlier use of the row.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.user != null) {
                        ActivityLauncher.startUserDetails(getContext(), message.user.user_no);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the post the message is about
                    if (message.media != null && !TextUtils.isEmpty(message.media.video)) {
                        // A non-empty media video opens the video details screen. Anything else,
                        // including no media, opens the image details screen; both get target_id
                        // and target_type.
                        ActivityLauncher.startActivity(getContext(), PostVideoDetailsActivity.createIntent(getContext(), message.target_id, message.target_type));
                    } else {
                        ActivityLauncher.startActivity(getContext(), PostImageDetailsActivity.createIntent(getContext(), message.target_id, message.target_type));
                    }
                }
            });
        }
    }

    private static class ConversationAdapter extends RecyclerArrayAdapter<Conversation> {

        public ConversationAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationHolder(parent);
        }
    }

    private static class ConversationHolder extends BaseViewHolder<Conversation> {
        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView unreadView;
        /**
         * Id of the conversation currently bound. The async callback compares against it to detect
         * a reused row.
         */
        private String targetId;

        public ConversationHolder(ViewGroup parent) {
            super(parent, R.layout.item_conversation);
            avatarView = $(R.id.iv_face);
            nicknameView = $(R.id.tv_nickname);
            unreadView = $(R.id.tv_unread);
        }

        @Override
        public void setData(Conversation conversation) {
            super.setData(conversation);
            targetId = conversation.getTargetId();
            // The request callback captures this copy, so it keeps this bind's id even after
            // targetId changes on a later bind.
            final String userId = targetId;
            // The name is cleared at once so a reused row does not show the previous user's name
            // while the lookup runs.
            nicknameView.setText(null);
            // Same badge rule as the push counters: hidden at 0 and capped at 99+.
            showCount(unreadView, conversation.getUnreadMessageCount());
            // Avatar and nickname of the other person in the conversation
            ApiClient.getInstance().getApiService()
                    .getUserSimple(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<UserData>(UserData.class) {
                        @Override
                        public void onSuccess(UserData user) {
                            // No update once the row has been reused for another conversation
                            if (user == null || !TextUtils.equals(userId, targetId)) {
                                return;
                            }
                            nicknameView.setText(user.username);
                            ImageLoader.getInstance().display(getContext(), user.avatar, avatarView, ImageOptions.avatarOptions());
                        }
                    });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title passed is whatever nickname is on screen, which is empty if the
                    // lookup has not finished. ConversationActivity shows it in its toolbar.
                    RongIM.getInstance().startConversation(getContext(), Conversation.ConversationType.PRIVATE, targetId, nicknameView.getText().toString());
                }
            });
        }
    }
}
