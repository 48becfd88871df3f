/*
 * Robolectric tests for MessageFragment. Each test seeds data under one account through
 * ApiService, UserManager or ImHelper. It then logs in as the account that should see that data,
 * and only after that calls show() to attach the fragment to a bare AppCompatActivity. Lists fill
 * asynchronously, so each check first polls with WoTest.waitFor. Rows are measured and laid out by
 * hand before any child view is read.
 */
package com.common.app.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.api.ApiService;
import com.common.app.api.session.UserManager;
import com.common.app.im.ImHelper;
import com.common.app.network.body.CommentBody;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.wo.WoTest;
import com.common.app.ui.wo.interactive.FansActivity;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sckj.woailure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.message.LocationMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private AppCompatActivity host;
    private MessageFragment fragment;

    @Before
    public void setUp() {
        // Runs before each test so every ApiService call and loginAs call below reaches the
        // backend it starts.
        StandInBackend.start();
    }

    /**
     * Sets the theme before setup() runs onCreate, so the views inflate with it. commitNow
     * attaches the fragment synchronously, so getView() works as soon as show() returns. host and
     * fragment stay null until this runs.
     */
    private void show() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        host = controller.setup().get();
        fragment = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Treats one adapter item as something other than a message: an item count of 3 reads as 2
     * rows.
     */
    private int messageRows() {
        return ((EasyRecyclerView) fragment.getView().findViewById(R.id.easyRecyclerView)).getRecyclerView().getAdapter().getItemCount() - 1;
    }

    /**
     * Account 13500000001 posts, 13500000002 likes and comments on that post, and 13500000001 then
     * sees both as messages. The comment filter leaves one row, and tapping it opens the post's
     * details.
     */
    @Test
    public void likesAndCommentsAreFilteredByType() {
        ApiService api = ApiClient.getInstance().getApiService();
        StandInBackend.loginAs("13500000001");
        PostBody post = new PostBody();
        post.content = "今天爆护";
        api.createPost(new PostData<>(post)).blockingFirst();
        String owner = UserManager.getInstance().getUserId();
        ListResponse<Post> posts = api.getUserPosts(owner, new ListBody(0).getForm()).blockingFirst()
                .getData(new TypeToken<ListResponse<Post>>() {}.getType());
        // The owner's first listed row is taken as the new post; both the like and the comment
        // point at its id with type 1.
        String postId = posts.rows.get(0).id;

        StandInBackend.loginAs("13500000002");
        LikeBody like = new LikeBody();
        like.type = 1;
        like.id = postId;
        api.like(new PostData<>(like)).blockingFirst();
        CommentBody comment = new CommentBody();
        comment.type = 1;
        comment.id = postId;
        comment.content = "厉害";
        api.postComment(new PostData<>(comment)).blockingFirst();

        // Switches back to the owner before show(), since the fragment loads the messages of
        // whoever is logged in.
        StandInBackend.loginAs("13500000001");
        show();
        WoTest.waitFor(() -> messageRows() == 2);
        assertEquals(2, messageRows());
        assertEquals("全部", ((TextView) fragment.getView().findViewById(R.id.tv_type)).getText().toString());

        fragment.getView().findViewById(R.id.tv_type).performClick();
        // The latest popup Robolectric recorded is the type menu that the tv_type click just
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_comment).performClick();
        WoTest.waitFor(() -> messageRows() == 1);

        assertEquals(1, messageRows());
        assertEquals("评论", ((TextView) fragment.getView().findViewById(R.id.tv_type)).getText().toString());
        RecyclerView list = ((EasyRecyclerView) fragment.getView().findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // A RecyclerView under Robolectric has no child views until it is measured and laid out,
        // so without these calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("厉害", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(PostImageDetailsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counters are written after login and before show(), so the fragment reads them when it fills
     * its views. Tapping an entry resets its counter to 0 in UserManager; for fans the badge also
     * hides and FansActivity starts.
     */
    @Test
    public void pushCountersShowAndClearWhenRead() {
        StandInBackend.loginAs("13500000003");
        UserManager.getInstance().putInt("user_push_fans", 2);
        UserManager.getInstance().putString("user_push_fans_last_content", "小红关注了你");
        UserManager.getInstance().putInt("user_push_active", 1);
        show();
        View root = fragment.getView();
        assertEquals("2", ((TextView) root.findViewById(R.id.tv_fans_num)).getText().toString());
        assertEquals("小红关注了你", ((TextView) root.findViewById(R.id.tv_fans_content)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_active_num).getVisibility());

        root.findViewById(R.id.tv_fans).performClick();
        assertEquals(0, UserManager.getInstance().getInt("user_push_fans"));
        assertEquals(View.GONE, root.findViewById(R.id.tv_fans_num).getVisibility());
        assertEquals(FansActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.tv_active).performClick();
        assertEquals(0, UserManager.getInstance().getInt("user_push_active"));
    }

    @Test
    public void privateConversationsShowUnreadAndOpenMarksRead() {
        Login me = StandInBackend.loginAs("13500000005");
        // 登录即连接 IM：对方登录后给我发位置，我再登录收到
        StandInBackend.loginAs("13500000004");
        ImHelper.sendLocationMessage(me.user_no, LocationMessage.obtain(30.5, 114.3, "东湖", null));
        StandInBackend.loginAs("13500000005");
        show();
        RecyclerView conversations = fragment.getView().findViewById(R.id.recyclerView_conversation);
        WoTest.waitFor(() -> conversations.getAdapter().getItemCount() == 1);
        conversations.measure(0, 0);
        conversations.layout(0, 0, 1000, 1000);
        View row = conversations.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());

        row.performClick();
        // The re-measure and re-layout sit inside the poll because the row rebound after opening
        // is only seen by getChildAt after a new layout pass.
        WoTest.waitFor(() -> {
            conversations.measure(0, 0);
            conversations.layout(0, 0, 1000, 1000);
            return conversations.getChildAt(0).findViewById(R.id.tv_unread).getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, conversations.getChildAt(0).findViewById(R.id.tv_unread).getVisibility());
    }
}
