/*
 * Tests location messages in chat. In the first test one user sends a picked place from a
 * conversation, and the friend opens it from the messages tab onto a map screen with a navigate
 * popup. Each screen is built by Robolectric from the intent the previous screen launched, with
 * switchTo(friend) before the second half. The second test binds one LocationMessageProvider row
 * twice to check that its map image is cleared.
 */
package com.common.app.ui.message;

import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.switchTo;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.common.app.im.message.LocationMessageProvider;
import com.common.app.location.LocationManager;
import com.common.app.network.response.Login;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.rong.message.LocationMessage;


@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {

    @Test
    public void aPlaceSentFromTheChatReachesTheOtherUserAndOpensOnTheMap() {
        Login friend = newUser("阿强");
        newUser("我");
        Activity page = Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), friend.user_no)).setup().get();
        // The page loads the user asynchronously, so the chat button is pressed only once the name
        // is shown.
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_user)).getText().toString().contains("阿强"));
        page.findViewById(R.id.tv_chat).performClick();
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        // the address plugin of the input bar: the picker starts at the current position
        withText(decor(chat), "位置").performClick();
        // With lastLocation cleared, the picker has no cached position, so the place it sends
        // comes from the onLocationReceived call below.
        ReflectionHelpers.setField(LocationManager.getInstance(), "lastLocation", null);
        ChooseImAddressActivity picker = Robolectric.buildActivity(ChooseImAddressActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        AMapLocation location = new AMapLocation("");
        location.setLatitude(30.55);
        location.setLongitude(114.35);
        location.setAddress("武汉东湖");
        // The picker's callback is called directly with a fix at 30.55, 114.35 and the address
        // "武汉东湖".
        picker.onLocationReceived(location);
        withText(decor(picker), "发送").performClick();
        assertTrue(picker.isFinishing());
        // Sending finishes the picker; the row with the address then appears in the sender's chat.
        waitFor(() -> withText(decor(chat), "武汉东湖") != null);

        // the other user: the conversation's row on the messages tab opens it; a tap opens the place on the map
        switchTo(friend);
        // The messages tab is hosted in a bare activity; its list must hold exactly one
        // conversation, the one just created.
        MessageFragment messages = new MessageFragment();
        AppCompatActivity tab = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        RecyclerView rows = messages.getView().findViewById(R.id.recyclerView_conversation);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list creates row 0 as a child view to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).performClick();
        Activity theirs = Robolectric.buildActivity(ConversationActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        waitFor(() -> withText(decor(theirs), "武汉东湖") != null);
        ((View) withText(decor(theirs), "武汉东湖").getParent().getParent()).performClick();
        Intent open = shadowOf(theirs).getNextStartedActivity();
        // The launched intent opens the map screen, whose address text and navigate popup are
        // checked.
        ImMapAddressActivity map = Robolectric.buildActivity(ImMapAddressActivity.class, open).setup().get();
        assertEquals("武汉东湖", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        map.findViewById(R.id.tv_navigate).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aRowReboundToAPlaceWithoutAMapDropsTheOldMap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocationMessageProvider provider = new LocationMessageProvider();
        View row = provider.newView(host, new FrameLayout(host));
        ImageView map = row.findViewById(R.id.iv_map_image);
        // The snapshot is an app drawable reached through an android.resource Uri, so it loads
        // without any network.
        Uri snapshot = Uri.parse("android.resource://" + host.getPackageName() + "/" + R.drawable.add_to_icon);
        provider.bindView(row, 0, LocationMessage.obtain(30.55, 114.35, "武汉东湖", snapshot), null);
        assertNotNull(map.getDrawable());
        // Binding the same row again with a null snapshot must clear the image, so the row does
        // not keep the previous place's map.
        provider.bindView(row, 0, LocationMessage.obtain(30.6, 114.3, "汉口江滩", null), null);
        assertNull(map.getDrawable());
    }
}
