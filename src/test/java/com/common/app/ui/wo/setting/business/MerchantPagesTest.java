package com.common.app.ui.wo.setting.business;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.pull;
import static com.common.app.ui.wo.WoTest.switchTo;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.session.UserManager;
import com.common.app.network.body.CommentBody;
import com.common.app.network.body.LureActivityBody;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.LureUser;
import com.common.app.ui.base.PublishBaseActivity;
import com.common.app.ui.home.widget.LikeView;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MerchantPagesTest {

    /**
     * The base is submitted as the new user and then approved on the server; the session stays
     * with that user.
     */
    private static Login approvedMerchant(String name) {
        Login me = newUser(name);
        LureBaseBody base = new LureBaseBody();
        base.name = "翘嘴基地";
        base.description = "水库路亚";
        base.address = "千岛湖";
        api().createMerchant(new PostData<>(base)).blockingFirst();
        BackendServer.current().approveMerchant(me.user_no);
        return me;
    }

    private static String baseId(Login owner) {
        // The id of the user's base comes from the merchant field of the user details.
        return api().getUserDetail(owner.user_no).blockingFirst().getData(LureUser.class).merchant.id;
    }

    /** Opens the cooperation page, waits for the state from user/detail and taps the card. */
    private static Activity tapCard() {
        // The stored state is cleared, so the wait below passes only after the screen has loaded a
        // fresh state from the server.
        UserManager.getInstance().putString("user_merchant_state", "");
        Activity activity = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        waitFor(() -> !UserManager.getInstance().getMerchantState().isEmpty());
        activity.findViewById(R.id.iv_image).performClick();
        return activity;
    }

    @Test
    public void cardFollowsMerchantState() {
        newUser("钓友");
        // A user with no base is sent to the screen for publishing one.
        assertEquals(PublishBaseActivity.class, nextStarted(tapCard()));

        LureBaseBody base = new LureBaseBody();
        base.name = "鳜鱼湾";
        api().createMerchant(new PostData<>(base)).blockingFirst();
        tapCard();
        // A base that has been submitted but not approved only shows a toast and starts no screen.
        assertEquals("请等待审核", ShadowToast.getTextOfLatestToast());

        // Once approved, the same card opens the base's detail page.
        BackendServer.current().approveMerchant(UserManager.getInstance().getUserId());
        assertEquals(BusinessBaseDetailsActivity.class, nextStarted(tapCard()));
    }

    @Test
    public void ownerSeesBaseWithCommentsAndLikesIt() {
        Login visitor = newUser("路人");
        Login owner = approvedMerchant("场主");
        String id = baseId(owner);
        // approvedMerchant leaves the session as the owner, so it is switched to the visitor for
        // the first comment and then back.
        switchTo(visitor);
        CommentBody comment = new CommentBody();
        // Type 2 marks the comment as one on a base, with the base id as its target.
        comment.type = 2;
        comment.id = id;
        comment.content = "环境不错";
        api().postComment(new PostData<>(comment)).blockingFirst();
        switchTo(owner);

        Activity activity = Robolectric.buildActivity(BusinessBaseDetailsActivity.class,
                BusinessBaseDetailsActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), id))
                .setup().get();
        waitFor(() -> withText(decor(activity), "环境不错") != null);
        // a pull to refresh reloads the comments and then stops the spinner
        comment.content = "鱼很多";
        api().postComment(new PostData<>(comment)).blockingFirst();
        SwipeRefreshLayout pull = pull(activity);
        // Both conditions are needed: the new comment proves the reload happened, and the stopped
        // spinner proves the refresh ended.
        waitFor(() -> withText(decor(activity), "鱼很多") != null && !pull.isRefreshing());
        assertEquals("翘嘴基地", ((android.widget.TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_business_view).getVisibility());

        LikeView like = activity.findViewById(R.id.likeView);
        like.getTvLike().performClick();
        // The like state changes after the server answers, so the test waits for the checkbox to
        // become checked.
        waitFor(() -> like.getTvLike().isChecked());
        assertTrue(like.getTvLike().isChecked());

        withText(decor(activity), "活动").performClick();
        assertEquals(BusinessPostActivity.class, nextStarted(activity));
    }

    @Test
    public void activityListShowsTheMerchantsActivities() {
        Login owner = approvedMerchant("场主");
        // The activity is created while the owner is still logged in, so it belongs to the owner's
        // base.
        api().createMerchantActivity(new PostData<>(new LureActivityBody("周末路亚赛", ""))).blockingFirst();

        Activity activity = Robolectric.buildActivity(BusinessPostActivity.class,
                BusinessPostActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), owner.user_no))
                .setup().get();
        waitFor(() -> withText(decor(activity), "周末路亚赛") != null);
        assertNotNull(withText(decor(activity), "周末路亚赛"));
    }
}
