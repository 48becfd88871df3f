/*
 * Exercises the user profile page, its more menu, and sharing a fishing spot with followed users.
 * Each test creates the accounts it needs with newUser, and the last account created acts as the
 * viewer. userPage opens UserDetailsActivity for an account and returns only once that account's
 * name is shown, and the profile tests build on it. Results are checked on the server through
 * api(). Shares are checked by connecting the receiving user to IM and reading the last
 * conversation.
 */
package com.common.app.ui.home;

import static com.common.app.ui.home.HomeSteps.connectIm;
import static com.common.app.ui.home.HomeSteps.lastConversation;
import static com.common.app.ui.home.HomeSteps.list;
import static com.common.app.ui.home.HomeSteps.popup;
import static com.common.app.ui.home.HomeSteps.row;
import static com.common.app.ui.wo.WoTest.settle;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.follow;
import static com.common.app.ui.wo.WoTest.newPost;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.Post;
import com.common.app.popup.SpotShare;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.common.app.ui.home.fans.AllFollowUserActivity;
import com.common.app.ui.home.report.ReportActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    /**
     * Opens the profile of the given user and waits until the name view contains that user's name,
     * so callers can click controls that need the loaded profile.
     */
    private static Activity userPage(Login user) {
        Activity page = Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), user.user_no)).setup().get();
        TextView name = page.findViewById(R.id.tv_user);
        waitFor(() -> name.getText().toString().contains(user.username));
        return page;
    }

    @Test
    public void profileIsShownAndFollowed() {
        Login angler = newUser("翘嘴王");
        newUser("我");
        Activity page = userPage(angler);
        // The profile pager must hold three pages.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.viewPager_wo)).getAdapter().getCount());
        page.findViewById(R.id.tv_follow).performClick();
        // Following is confirmed on the server: the user detail fetched through the API must
        // report followed as 1.
        waitFor(() -> api().getUserDetail(angler.user_no).blockingFirst().getData(LureUser.class).followed == 1);
    }

    @Test
    public void moreMenuReportsOrBlocksTheUser() {
        Login angler = newUser("钓鱼佬");
        String id = newPost("钓鱼佬的帖");
        newUser("我");
        Activity page = userPage(angler);
        page.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_report).performClick();
        // The report item only starts ReportActivity, and nextStarted gives the class of the
        // activity the page launched.
        assertEquals(ReportActivity.class, nextStarted(page));
        // Each menu action is taken from a fresh popup, so the more button is clicked again before
        // blocking.
        page.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_black).performClick();
        waitFor(page::isFinishing);
        // Blocking finishes the page, and the blocked user's post then answers 404 when it is
        // fetched, which is how the block is verified.
        assertEquals(404, api().getLureDetail(1, id).blockingFirst().status);
    }

    @Test
    public void moreMenuWorksWhenTheProfileFailsToLoad() {
        newUser("我");
        // User number "0" gives a profile that fails to load, yet the menu must still open and its
        // report and block items must still respond.
        Activity page = Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "0")).setup().get();
        settle();
        page.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_report).performClick();
        assertEquals(ReportActivity.class, nextStarted(page));
        page.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_black).performClick();
        // No assertion follows: the test passes as long as blocking on an unloaded profile throws
        // nothing once pending work has settled.
        settle();
    }

    @Test
    public void spotIsSentToAFollowedUsersConversation() {
        Login amy = newUser("Amy");
        Login me = newUser("我");
        // The viewer follows Amy and connects to IM, so the share list has her row and the message
        // can be sent.
        follow(me, amy);
        connectIm(me);
        Post spot = new Post();
        spot.address = "东湖钓点";
        Activity users = Robolectric.buildActivity(AllFollowUserActivity.class,
                AllFollowUserActivity.newIntent(RuntimeEnvironment.getApplication(), spot)).setup().get();
        // A section row for the letter A must exist before Amy's row, and row is called here only
        // to require it.
        row(list(users), "A");
        row(list(users), "Amy").performClick();
        assertEquals("分享标点成功", ShadowToast.getTextOfLatestToast());
        assertTrue(users.isFinishing());
        // Connecting as Amy lets the test read her last conversation, which must be with the
        // sender.
        connectIm(amy);
        assertEquals(me.user_no, lastConversation());
    }

    @Test
    public void spotShareSheetSendsToAFollowedUserOrOpensTheFullList() {
        Login bob = newUser("Bob");
        Login me = newUser("我");
        follow(me, bob);
        connectIm(me);
        PostBody body = new PostBody();
        body.content = "野钓点";
        // The spot is created through the API so it carries a server id, unlike the in-memory Post
        // of the previous test.
        Post spot = api().createPoint(new PostData<>(body)).blockingFirst().getData(Post.class);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View anchor = host.findViewById(android.R.id.content);
        // The sheet is shown twice. First, its follow entry must open the full
        // AllFollowUserActivity list. Then, in a fresh sheet, a followed user's cell must send the
        // spot directly.
        SpotShare.show(anchor, spot, 2);
        View sheet = popup();
        sheet.findViewById(R.id.tv_share_follow).performClick();
        assertEquals(AllFollowUserActivity.class, nextStarted(host));

        SpotShare.show(anchor, spot, 2);
        View again = popup();
        // Followed users load into the sheet asynchronously, and the click goes to the parent of
        // Bob's label, which is the clickable cell.
        waitFor(() -> withText(again, "Bob") != null);
        ((View) withText(again, "Bob").getParent()).performClick();
        assertEquals("分享标点成功", ShadowToast.getTextOfLatestToast());
        connectIm(bob);
        assertEquals(me.user_no, lastConversation());
    }
}
