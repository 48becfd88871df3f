/*
 * Lists followed users grouped under index keys, beside a column of those keys, and sends the Post
 * passed in by newIntent as an IM location message to whichever user is tapped. loadFollowUsers
 * fetches the groups, and buildFollowUserList flattens them into key rows (type 1) and user rows
 * (type 2) for FollowUserAdapter, while KeyIndexAdapter gets the key rows alone. A key tap looks
 * up its row in the main list, and scrollToPosition brings that row to the top. Jumps that land
 * below the visible rows are handed to scrollListener through scrollPending and pendingPosition.
 * Pull-to-refresh reloads the whole list.
 */
package com.common.app.ui.home.fans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.ToastUtils;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.FollowUser;
import com.common.app.network.response.FollowUserData;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.Post;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;

public class AllFollowUserActivity extends BaseActivity {
    private FollowUserAdapter adapter;
    private KeyIndexAdapter keyAdapter;
    private FollowUserHeader header;
    /**
     * Set only when scrollToPosition jumps below the visible rows; the scroll listener clears it
     * on the next onScrolled.
     */
    private boolean scrollPending;
    /**
     * Adapter position of the key row that must end up at the top once that pending scroll lands.
     */
    private int pendingPosition;
    /**
     * Location to share, read from the intent extra in onCreate; every user tap sends it.
     */
    private Post post;

    /**
     * Flattens the groups in response order. For example, groups A{u1,u2} and B{u3} give the main
     * list A, u1, u2, B, u3 and the key list A, B. The same keyData object goes into both lists,
     * which lets a key tap find its row with adapter.getPosition. Both adapters are cleared first,
     * so a refresh replaces the rows rather than appending to them.
     */
    private void buildFollowUserList(List<FollowUser> rows) {
        List<FollowUserData> list = new ArrayList<>();
        List<FollowUserData> keyList = new ArrayList<>();

        for (FollowUser row : rows) {
            FollowUserData keyData = new FollowUserData(1, row.key);
            list.add(keyData);
            keyList.add(keyData);

            for (LureUser lureUser : row.rows) {
                list.add(new FollowUserData(2, lureUser, row.key));
            }
        }

        adapter.clear();
        keyAdapter.clear();
        adapter.addAll(list);
        keyAdapter.addAll(keyList);
    }

    // Finishes a jump to a position that was below the visible items once the list has scrolled there
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Cleared before scrollBy so the scroll this handler causes does not run the
            // adjustment again.
            if (scrollPending) {
                scrollPending = false;
                int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // scrollToPosition only made the target visible, and this is its offset among the
                // attached children: position 40 with first visible 32 gives child 8. Scrolling by
                // that child's top moves it to the top edge.
                int childIndex = pendingPosition - firstItemPosition;
                if (0 <= childIndex && childIndex < header.recyclerView
                        .getRecyclerView()
                        .getChildCount()) {
                    int top = header.recyclerView.getRecyclerView().getChildAt(childIndex).getTop();
                    header.recyclerView.getRecyclerView().scrollBy(0, top);
                }
            }
        }
    };

    public static Intent newIntent(Context context, Post post) {
        return new Intent(context, AllFollowUserActivity.class)
                .putExtra("intent_data_key", post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_follow_user);
        header = new FollowUserHeader(this);
        adapter = new FollowUserAdapter(this);
        keyAdapter = new KeyIndexAdapter(this);

        // Uses the same extra key that newIntent writes.
        post = getIntent().getParcelableExtra("intent_data_key");
        // setAdapterWithProgress shows the progress view until the first data arrives.
        header.recyclerView.setAdapterWithProgress(adapter);
        header.recyclerView.addOnScrollListener(scrollListener);
        header.keyRecyclerView.setAdapter(keyAdapter);
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFollowUsers();
            }
        });

        loadFollowUsers();
    }

    private void loadFollowUsers() {
        ApiClient.getInstance().getApiService()
                .getFollowLetters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<FollowUser>>(new TypeToken<ListResponse<FollowUser>>() {
                }.getType()) {

                    // On failure the list switches to its error view; the refresh spinner is
                    // stopped in onFinish.
                    @Override
                    public void onError(int errorCode, String error, ListResponse<FollowUser> response) {
                        super.onError(errorCode, error, response);
                        header.recyclerView.showError();
                    }

                    @Override
                    public void onSuccess(ListResponse<FollowUser> followUserList) {
                        buildFollowUserList(followUserList.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Chooses how to jump by where the target sits relative to the attached children, whose
     * adapter positions are read from the first and last child. A target above the children goes
     * to the top through scrollToPosition, and a target among them goes there by scrolling by its
     * child's top offset. A target below is only brought into view here, and scrollListener
     * finishes the jump. Any exception, such as one from a list with no child views, is only
     * printed, and the list stays where it was.
     */
    private void scrollToPosition(final int position) {
        try {
            int firstVisible = header.recyclerView
                    .getRecyclerView()
                    .getChildAdapterPosition(header.recyclerView.getRecyclerView().getChildAt(0));
            int lastVisible = header.recyclerView
                    .getRecyclerView()
                    .getChildAdapterPosition(header.recyclerView.getRecyclerView().getChildAt(header.recyclerView.getRecyclerView().getChildCount() - 1));
            if (position < firstVisible) {
                //目标项在当前可见项之前
                header.recyclerView.scrollToPosition(position);
            } else if (position <= lastVisible) {//目标项在可见项之中
                int targetIndex = position - firstVisible;
                if (0 <= targetIndex && targetIndex < header.recyclerView.getRecyclerView().getChildCount()) {
                    int top = header.recyclerView.getRecyclerView().getChildAt(targetIndex).getTop();
                    header.recyclerView.getRecyclerView().scrollBy(0, top);
                }
            } else {
                //目标项在当前可见项之后
                header.recyclerView.scrollToPosition(position);
                scrollPending = true;
                pendingPosition = position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toolbar with the title text that holds both lists. The main list gets a 1-high divider in
     * the background color with a 70 dp offset converted to pixels; the key list gets a plain
     * vertical layout.
     */
    private static class FollowUserHeader extends ToolbarHelper {
        private EasyRecyclerView recyclerView;
        private RecyclerView keyRecyclerView;

        FollowUserHeader(Activity activity) {
            super(activity);
            addStartView(createTitleText("私信给"));

            recyclerView = findViewCompat(R.id.easyRecyclerView);
            keyRecyclerView = findViewCompat(R.id.recyclerView_key);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_background), 1, DisplayUtil.dpToPx(activity, 70), 0));
            keyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    private class FollowUserAdapter extends RecyclerArrayAdapter<FollowUserData> {

        FollowUserAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FollowUserData> OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 rows are the key headers built in buildFollowUserList; any other type,
            // including 2, is a user row.
            if (viewType == 1) {
                return new LetterViewHolder(parent);
            }
            return new FollowUserViewHolder(parent);
        }

        @Override
        public int getViewType(int pos) {
            FollowUserData data = getItem(pos);
            return data.type;
        }
    }

    /**
     * Header row showing the key text of a type 1 item.
     */
    private static class LetterViewHolder extends BaseViewHolder<FollowUserData> {
        private TextView letterView;

        LetterViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_letter);
            letterView = $(R.id.tv_letter);
        }

        @Override
        public void setData(FollowUserData data) {
            super.setData(data);
            letterView.setText(data.name);
        }
    }

    /**
     * Inner rather than static because its click reaches the activity's main adapter and
     * scrollToPosition.
     */
    private class KeyViewHolder extends BaseViewHolder<FollowUserData> {
        private TextView keyView;

        KeyViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_key_view);
            keyView = $(R.id.tv_key);
        }

        @Override
        public void setData(FollowUserData data) {
            super.setData(data);
            keyView.setText(data.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(self(), keyView.getText().toString());
                    // Finds the row because the key list and the main list hold the same
                    // FollowUserData objects.
                    int index = adapter.getPosition(data);
                    scrollToPosition(index);
                }
            });
        }
    }

    /**
     * Side index list in which every item uses KeyViewHolder.
     */
    private class KeyIndexAdapter extends RecyclerArrayAdapter<FollowUserData> {

        KeyIndexAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FollowUserData> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new KeyViewHolder(parent);
        }
    }

    private class FollowUserViewHolder extends BaseViewHolder<FollowUserData> {
        private TextView nameView;
        private CircleImageView avatarView;

        public FollowUserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_follow_user);
            nameView = $(R.id.tv_user_name);
            avatarView = $(R.id.iv_face);
        }

        @Override
        public void setData(final FollowUserData data) {
            super.setData(data);
            nameView.setText(data.lureUser.username);
            ImageLoader.getInstance().display(getContext(), data.lureUser.avatar, avatarView, ImageOptions.avatarOptions());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the shared location from the post's latitude, longitude and address,
                    // attaching the map image as a file Uri only when mapImagePath is non-empty.
                    // It then sends the location to the tapped user and closes the picker.
                    final LocationMessage locationMessage = LocationMessage.obtain(
                            post.lat,
                            post.lng,
                            post.address,
                            TextUtils.isEmpty(post.mapImagePath) ? null
                                    : Uri.parse("file://" + post.mapImagePath));
                    ImHelper.sendLocationMessage(data.lureUser.user_no, locationMessage);
                    ToastUtils.show(getContext(), "分享标点成功");
                    finish();
                }
            });
        }
    }
}
