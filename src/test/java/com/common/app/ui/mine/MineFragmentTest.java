/*
 * Robolectric test of MineFragment's header and lists for an account with one follower, one post
 * and an unapproved merchant application, all created through WoTest helpers. It then checks that
 * a MainViewModel refresh reloads the lists and that header taps start FansActivity and
 * BigImagesActivity. Finally it checks that removing the fragment leaves no observers on the
 * login-state LiveData.
 */
package com.common.app.ui.mine;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.follow;
import static com.common.app.ui.wo.WoTest.newPost;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.switchTo;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.ui.MainViewModel;
import com.common.app.ui.wo.interactive.FansActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void headerCountsOwnPostsAndLinks() {
        Login fan = newUser("粉丝甲");
        Login me = newUser("我自己");
        // The post and the merchant application are created right after me, and the fragment is
        // shown only after switchTo(me), so it loads this account's data.
        newPost("第一条动态");
        LureBaseBody base = new LureBaseBody();
        base.name = "我的基地";
        api().createMerchant(new PostData<>(base)).blockingFirst();
        follow(fan, me);
        switchTo(me);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView fans = host.findViewById(R.id.tv_fans_num);
        // The header counts and the post list load separately, so the poll waits for both.
        waitFor(() -> "1".contentEquals(fans.getText()) && withText(decor(host), "第一条动态") != null);
        assertEquals("1", fans.getText().toString());
        // The application was never approved, so the status line shows the review-pending text.
        assertEquals("路亚商家号审核中…",
                ((TextView) host.findViewById(R.id.tv_business_status)).getText().toString());

        // 登录状态的 LiveData 再次发出时，三个列表重新加载
        newPost("第二条动态");
        // ViewModelProvider(host) returns the activity-scoped MainViewModel, the same instance the
        // fragment observes, so refresh() reaches its lists.
        new ViewModelProvider(host).get(MainViewModel.class).refresh();
        waitFor(() -> withText(decor(host), "第二条动态") != null);
        assertNotNull(withText(decor(host), "第二条动态"));

        host.findViewById(R.id.tv_fans).performClick();
        assertEquals(FansActivity.class, nextStarted(host));
        host.findViewById(R.id.iv_face).performClick();
        assertEquals(BigImagesActivity.class, nextStarted(host));

        // once the page is gone, none of its lists still listens to the host's login state
        host.getSupportFragmentManager().beginTransaction().remove(mine).commitNow();
        assertFalse(new ViewModelProvider(host).get(MainViewModel.class).getStateLiveData().hasObservers());
    }
}
