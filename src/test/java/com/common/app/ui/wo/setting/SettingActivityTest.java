package com.common.app.ui.wo.setting;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.common.app.api.session.UserManager;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.Login;
import com.common.app.ui.wo.setting.business.BusinessActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void clickRow(Activity activity, String label) {
        ((View) withText(decor(activity), label).getParent()).performClick();
    }

    @Test
    public void logoutAfterConfirmEndsSessionAndIm() {
        newUser("钓友");
        List<ConnectionStatus> statuses = new ArrayList<>();
        // Every status change from the IM client is recorded, so the test can see the disconnect
        // that logout causes.
        RongIMClient.setConnectionStatusListener(statuses::add);
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = activity.findViewById(R.id.tv_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logging out only happens after the confirm button in the common dialog is tapped.
        dialog.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        // The disconnect arrives asynchronously, so the other checks wait until UNCONNECTED has
        // been reported.
        waitFor(() -> statuses.contains(ConnectionStatus.UNCONNECTED));

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(statuses.contains(ConnectionStatus.UNCONNECTED));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsOpenAboutUsBlacklistAndMerchantPages() {
        newUser("钓友");
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(activity, "关于我们");
        // nextStarted takes one intent off the queue per call, so each check sees the page opened
        // by the row just clicked.
        assertEquals(WebViewActivity.class, nextStarted(activity));
        clickRow(activity, "黑名单");
        assertEquals(BlacklistActivity.class, nextStarted(activity));
        clickRow(activity, "商家合作");
        assertEquals(BusinessActivity.class, nextStarted(activity));
    }

    @Test
    public void feedbackRefusesEmptyAndShortTextThenSends() {
        newUser("钓友");
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        View submit = withText(decor(activity), "提交");

        submit.performClick();
        // An empty field is refused with its own message and nothing is sent.
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        // With its spaces the text is 6 characters, but only 2 after trimming, so the
        // under-5-characters message shows that the input is trimmed before it is counted.
        content.setText("  鱼竿  ");
        submit.performClick();
        assertEquals("意见反馈不能少于5个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // At 8 characters the text passes both checks; the screen finishes only after the server
        // accepts it.
        content.setText("希望增加夜钓模式");
        submit.performClick();
        waitFor(activity::isFinishing);
        assertEquals("意见反馈已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unblockRemovesTheRow() {
        Login other = newUser("黑鱼");
        newUser("钓友");
        // The block is made by 钓友, the user logged in last, against 黑鱼.
        api().block(new PostData<>(new UserBody(other.user_no))).blockingFirst();

        Activity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        waitFor(() -> withText(decor(activity), "黑鱼") != null);
        View row = (View) withText(decor(activity), "黑鱼").getParent();
        // Each row's own tv_black button sends the unblock; the row disappears once the server has
        // answered.
        row.findViewById(R.id.tv_black).performClick();
        waitFor(() -> withText(decor(activity), "黑鱼") == null);

        assertNull(withText(decor(activity), "黑鱼"));
        // A total of 0 confirms on the server that the block list is empty.
        assertEquals(0, api().getBlocks(new HashMap<>()).blockingFirst()
                .getData(com.common.app.network.response.ListResponse.class).total);
    }
}
