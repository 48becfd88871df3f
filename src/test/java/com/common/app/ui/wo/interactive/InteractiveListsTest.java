package com.common.app.ui.wo.interactive;

import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.follow;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.switchTo;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.common.app.network.body.LikeBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.common.app.ui.wo.WoTest;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractiveListsTest {

    @Test
    public void fanIsFollowedBackAndOpensTheirPage() {
        Login fan = newUser("鲈鱼哥");
        Login me = newUser("我");
        follow(fan, me);
        switchTo(me);

        Activity activity = Robolectric.buildActivity(FansActivity.class).setup().get();
        waitFor(() -> withText(decor(activity), "鲈鱼哥") != null);
        TextView name = withText(decor(activity), "鲈鱼哥");
        TextView toggle = ((View) name.getParent()).findViewById(R.id.tv_follow);
        assertEquals("关注", toggle.getText().toString());

        toggle.performClick();
        waitFor(() -> "互相关注".contentEquals(toggle.getText()));
        assertEquals("互相关注", toggle.getText().toString());

        ((View) name.getParent()).performClick();
        assertEquals(UserDetailsActivity.class, nextStarted(activity));
    }

    @Test
    public void followsAndLikesAreListed() {
        Login me = newUser("我");
        Login angler = newUser("翘嘴王");
        String postId = WoTest.newPost("今天爆护");
        follow(me, angler);
        LikeBody like = new LikeBody();
        like.type = 1;
        like.id = postId;
        WoTest.api().like(new PostData<>(like)).blockingFirst();

        Activity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        waitFor(() -> withText(decor(follows), "翘嘴王") != null);
        assertNotNull(withText(decor(follows), "已关注"));

        switchTo(angler);
        Activity likes = Robolectric.buildActivity(LikeListActivity.class).setup().get();
        waitFor(() -> withText(decor(likes), "赞了你的动态") != null);
        assertNotNull(withText(decor(likes), "我"));
    }
}
