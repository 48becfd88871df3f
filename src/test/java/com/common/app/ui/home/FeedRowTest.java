/*
 * Checks what a single feed row does when its parts are clicked: opening the picture viewer, the
 * post and the author, liking, deleting, hiding as not interesting, sharing, and the links of a
 * merchant activity. Each test first creates users and posts through the API, usually an author
 * and then a viewer, so the feed is read by the user made last. Only then does feedRow() host the
 * recommend list. The row is found by its text, and outcomes are checked three ways: the next
 * activity the host started, toasts, and the post's counters fetched again from the server with
 * detail().
 */
package com.common.app.ui.home;

import static com.common.app.ui.home.HomeSteps.detail;
import static com.common.app.ui.home.HomeSteps.host;
import static com.common.app.ui.home.HomeSteps.latestPopup;
import static com.common.app.ui.home.HomeSteps.list;
import static com.common.app.ui.home.HomeSteps.newMediaPost;
import static com.common.app.ui.home.HomeSteps.popup;
import static com.common.app.ui.home.HomeSteps.row;
import static com.common.app.ui.home.HomeSteps.rowOrNull;
import static com.common.app.ui.wo.WoTest.settle;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.newPost;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.common.app.StandInBackend;
import com.common.app.api.session.UserManager;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.network.body.LureActivityBody;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.body.PostData;
import com.common.app.ui.base.BusinessNearPostActivity;
import com.common.app.ui.base.PublishBaseActivity;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedRowTest {

    /**
     * Set by feedRow() and read afterwards, because nextStarted() and the list lookups need the
     * activity that hosts the list.
     */
    private Activity feed;

    /** The feed's row showing this text. */
    private View feedRow(String content) {
        // Each call builds a new host, so a test calls this once and keeps the returned row.
        feed = host(ListFragment.newInstance("recommend"));
        return row(list(feed), content);
    }

    @Test
    public void rowOpensThePostItsAuthorAndPicturesAndLikes() {
        newUser("翘嘴王");
        String oss = StandInBackend.start().baseUrl() + "oss/";
        String id = newMediaPost("鲈鱼三条", 1, oss + "a.jpg," + oss + "b.jpg");
        newUser("我");
        View row = feedRow("鲈鱼三条");
        ViewGroup grid = row.findViewById(R.id.ll_image_view);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(BigImagesActivity.class, nextStarted(feed));
        row.performClick();
        assertEquals(PostImageDetailsActivity.class, nextStarted(feed));
        row.findViewById(R.id.iv_face).performClick();
        assertEquals(UserDetailsActivity.class, nextStarted(feed));

        CheckedTextView like = row.findViewById(R.id.tv_like);
        like.performClick();
        // Waiting for the check to turn on lets the request finish before anything is compared.
        // The shown count and the server's star_count are then both expected to be 1.
        waitFor(like::isChecked);
        assertEquals("1", like.getText().toString());
        assertEquals(1, detail(id).star_count);
    }

    @Test
    public void ownPostIsDeletedOnlyAfterConfirming() {
        newUser("我");
        String id = newPost("要删的帖子");
        View row = feedRow("要删的帖子");
        // On one's own post the not-interested button is hidden and the delete button is offered.
        assertEquals(View.GONE, row.findViewById(R.id.iv_close).getVisibility());
        row.findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Before confirming, the post must still be on the server: its detail still comes back
        // with the same id.
        assertEquals(id, detail(id).id);

        confirm.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        waitFor(() -> rowOrNull(list(feed), "要删的帖子") == null);
        assertNull(rowOrNull(list(feed), "要删的帖子"));
        // After confirming, the row leaves the list and the server answers the detail request with
        // status 404.
        assertEquals(404, api().getLureDetail(1, id).blockingFirst().status);
    }

    @Test
    public void notInterestedHidesThePostFromTheFeed() {
        newUser("翘嘴王");
        newPost("不想看的帖子");
        newUser("我");
        View row = feedRow("不想看的帖子");
        // For another user's post the delete button is hidden, the reverse of the own-post case.
        assertEquals(View.GONE, row.findViewById(R.id.tv_delete).getVisibility());
        row.findViewById(R.id.iv_close).performClick();
        View reasons = popup();
        // The popup's reasons appear only after they load, so the wait comes before the click.
        waitFor(() -> withText(reasons, "不感兴趣") != null);
        withText(reasons, "不感兴趣").performClick();
        waitFor(() -> rowOrNull(list(feed), "不想看的帖子") == null);
        // The toast is checked only after the wait, by which point the row is gone and the toast
        // has been made.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertNull(rowOrNull(list(feed), "不想看的帖子"));
    }

    @Test
    public void shareSheetCountsTheShareThenSendsToQqOrWeChat() {
        newUser("翘嘴王");
        String id = newPost("分享这条");
        newUser("我");
        View share = feedRow("分享这条").findViewById(R.id.tv_share_num);
        share.performClick();
        popup().findViewById(R.id.tv_share_qq).performClick();
        // Choosing a target must close the share popup at once.
        assertFalse(latestPopup().isShowing());
        settle();
        assertNull("QQ's answer to a share is no login", ShadowToast.getTextOfLatestToast());
        // The same button is clicked again to open a fresh popup. After two choices share_count
        // must be 2, one count per share.
        share.performClick();
        popup().findViewById(R.id.tv_share_wechat_moments).performClick();
        assertFalse(latestPopup().isShowing());
        assertEquals(2, detail(id).share_count);
    }

    @Test
    public void merchantActivityLinksToActivitiesBasesAndMaps() {
        newUser("钓场老板");
        LureBaseBody base = new LureBaseBody();
        base.name = "东湖钓场";
        // A merchant is created and then approved on the server by user id, before the activity is
        // posted, so the activity comes from an approved merchant.
        api().createMerchant(new PostData<>(base)).blockingFirst();
        StandInBackend.start().approveMerchant(UserManager.getInstance().getUserId());
        api().createMerchantActivity(new PostData<>(new LureActivityBody("周末路亚赛", ""))).blockingFirst();
        newUser("我");
        View row = feedRow("周末路亚赛");
        // Each link is checked in turn against the next activity the feed host started.
        row.findViewById(R.id.tv_more).performClick();
        assertEquals(BusinessNearPostActivity.class, nextStarted(feed));
        row.findViewById(R.id.tv_lure_base).performClick();
        assertEquals(PublishBaseActivity.class, nextStarted(feed));
        row.findViewById(R.id.tv_navigate).performClick();
        popup().findViewById(R.id.tv_gao_de_map).performClick();
        // No map app is installed in the test environment, so the map option is expected to answer
        // with this toast.
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
    }
}
