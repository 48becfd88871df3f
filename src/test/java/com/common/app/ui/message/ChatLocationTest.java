package com.common.app.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.common.app.StandInBackend;
import com.common.app.im.message.LocationMessageProvider;
import com.common.app.location.LocationManager;
import com.common.app.network.response.Login;
import com.common.app.ui.wo.WoTest;
import com.sckj.woailure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {

    @Before
    public void setUp() throws Exception {
        StandInBackend.start();
        // no fix left over from an earlier test in this sandbox
        Field last = LocationManager.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        last.set(LocationManager.getInstance(), null);
    }

    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void pickedPointIsSentToTheChatAndOpensOnTheMap() {
        Login friend = StandInBackend.loginAs("13400000001");
        StandInBackend.loginAs("13400000002");
        ChooseImAddressActivity activity = Robolectric.buildActivity(ChooseImAddressActivity.class,
                ChooseImAddressActivity.createIntent(RuntimeEnvironment.getApplication(), friend.user_no)).setup().get();
        // 定位结果作为默认位置
        AMapLocation location = new AMapLocation("");
        location.setLatitude(30.55);
        location.setLongitude(114.35);
        location.setAddress("武汉东湖");
        activity.onLocationReceived(location);
        assertEquals("武汉东湖", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());

        findText((Toolbar) activity.findViewById(R.id.toolbar), "发送").performClick();
        assertTrue(activity.isFinishing());
        List<Conversation>[] sent = new List[1];
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                sent[0] = conversations;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
        WoTest.waitFor(() -> sent[0] != null);
        assertEquals(friend.user_no, sent[0].get(0).getTargetId());

        // 收到的位置消息：点击在地图上打开，可导航
        LocationMessage message = LocationMessage.obtain(30.55, 114.35, "武汉东湖", null);
        LocationMessageProvider provider = new LocationMessageProvider();
        View item = provider.newView(activity, null);
        provider.bindView(item, 0, message, null);
        provider.onItemClick(item, 0, message, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImMapAddressActivity map = Robolectric.buildActivity(ImMapAddressActivity.class, open).setup().get();
        assertEquals("武汉东湖", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        map.findViewById(R.id.tv_navigate).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
