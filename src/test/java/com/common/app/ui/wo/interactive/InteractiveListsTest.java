package com.common.app.ui.wo.interactive;

import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.follow;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.settle;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.switchTo;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.common.app.api.session.UserManager;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.common.app.ui.wo.WoTest;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class InteractiveListsTest {

    @Test
    public void fanIsFollowedBackAndOpensTheirPage() {
        Login fan = newUser("鲈鱼哥");
        Login me = newUser("我");
        follow(fan, me);
        // follow leaves the session as the fan, so the session is switched back to open the fans
        // list as `me`.
        switchTo(me);

        Activity activity = Robolectric.buildActivity(FansActivity.class).setup().get();
        waitFor(() -> withText(decor(activity), "鲈鱼哥") != null);
        TextView name = withText(decor(activity), "鲈鱼哥");
        // The follow toggle is looked up inside the row that holds the fan's name, so it belongs
        // to that fan.
        TextView toggle = ((View) name.getParent()).findViewById(R.id.tv_follow);
        assertEquals("关注", toggle.getText().toString());

        toggle.performClick();
        // The server answers asynchronously, so the test waits for the label to become "互相关注" once
        // `me` follows back.
        waitFor(() -> "互相关注".contentEquals(toggle.getText()));
        assertEquals("互相关注", toggle.getText().toString());

        ((View) name.getParent()).performClick();
        assertEquals(UserDetailsActivity.class, nextStarted(activity));
    }

    @Test
    public void followsAndLikesAreListed() {
        Login me = newUser("我");
        Login angler = newUser("翘嘴王");
        // newUser leaves the session as the angler, so this post belongs to the angler. follow
        // then switches to `me`, and the like is sent as `me`.
        String postId = WoTest.newPost("今天爆护");
        follow(me, angler);
        LikeBody like = new LikeBody();
        like.type = 1;
        like.id = postId;
        WoTest.api().like(new PostData<>(like)).blockingFirst();

        Activity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        waitFor(() -> withText(decor(follows), "翘嘴王") != null);
        assertNotNull(withText(decor(follows), "已关注"));

        // The likes list belongs to the user whose post was liked, so it is opened as the angler.
        switchTo(angler);
        Activity likes = Robolectric.buildActivity(LikeListActivity.class).setup().get();
        waitFor(() -> withText(decor(likes), "赞了你的动态") != null);
        assertNotNull(withText(decor(likes), "我"));
    }

    @Test
    public void aFailedSecondPageIsAskedForAgain() {
        Login me = newUser("我");
        List<String> posts = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            posts.add(WoTest.newPost("第" + i + "条"));
        }
        // The like loop runs as this passer-by, who is the user logged in last. The follow loop
        // evaluates newUser before follow switches to `me`, so the session ends as `me`.
        newUser("路人");
        for (String id : posts) {
            LikeBody like = new LikeBody();
            like.type = 1;
            like.id = id;
            WoTest.api().like(new PostData<>(like)).blockingFirst();
        }
        for (int i = 0; i < 21; i++) {
            follow(me, newUser("钓友" + i));
        }
        // 21 rows means a full first page of 20 plus the single row that only the retried second
        // page can bring.
        assertEquals(21, rowsAfterAFailedSecondPage(FollowActivity.class));
        assertEquals(21, rowsAfterAFailedSecondPage(LikeListActivity.class));
    }

    /** Opens the list, fails its second page (the session lapses), then lets the list ask for more again. */
    private static int rowsAfterAFailedSecondPage(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        EasyRecyclerView list = activity.findViewById(R.id.easyRecyclerView);
        RecyclerArrayAdapter<?> rows = (RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter();
        // The first page has to finish loading before the session is broken, or the first page
        // itself would fail.
        waitFor(() -> rows.getCount() == 20);
        String token = UserManager.getInstance().getToken();
        // With the replaced token, the next request is rejected, so the load-more for page two
        // fails.
        UserManager.getInstance().putToken("lapsed");
        // requests run on the main thread, so each is answered before the next step
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            // Scrolling to position 20, just past the first page, is what makes the list ask for
            // more.
            list.scrollToPosition(20);
            settle();
            UserManager.getInstance().putToken(token);
            // The real token is already restored, so calling the private more-listener directly
            // retries page two successfully.
            ReflectionHelpers.<RecyclerArrayAdapter.OnMoreListener>getField(rows, "moreListener").onMoreShow();
            settle();
        } finally {
            // The reset runs in finally, so the trampoline never reaches other tests even when a
            // step throws.
            RxJavaPlugins.reset();
        }
        return rows.getCount();
    }
}
