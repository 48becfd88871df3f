/*
 * Robolectric tests for publishing: the ReleasePopup menu, a post, a catch, a shared fishing spot
 * and an edit of an existing spot. Each test signs in and drives the activities by clicks and
 * typing, answering the camera with Stage.pick through addPicture. It waits for the publishing
 * activity to finish, then reads the stored rows back with Stage.rows or from the result intent.
 */
package com.common.app.ui.release;

import static com.common.app.ui.release.Stage.clickText;
import static com.common.app.ui.release.Stage.next;
import static com.common.app.ui.release.Stage.text;
import static com.common.app.ui.release.Stage.type;
import static com.common.app.ui.map.MapStandIn.app;
import static com.common.app.ui.map.MapStandIn.signIn;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.model.LatLng;
import com.common.app.StandInBackend;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.network.body.*;
import com.common.app.network.response.*;
import com.common.app.popup.ReleasePopup;
import com.common.app.ui.map.MapStandIn;
import com.common.app.ui.svideo.*;
import com.sckj.woailure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Publish menu, a post, a catch, a shared spot and an edited spot, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private static ReleaseActivity release(Intent intent) {
        return Robolectric.buildActivity(ReleaseActivity.class, intent).setup().get();
    }

    /**
     * The extra's default is the opposite of photoOnly, so a camera intent without
     * "intent_data_key_two" fails the check instead of passing by default.
     */
    private static void addPicture(Activity activity, boolean photoOnly) throws Exception {
        activity.findViewById(R.id.iv_photo).performClick();
        Intent camera = next(activity, RecorderVideoActivity.class);
        assertEquals(photoOnly, camera.getBooleanExtra("intent_data_key_two", !photoOnly));
        Stage.pick(activity, camera, Stage.picture("p.jpg"));
    }

    @Test
    public void menuOpensPostCatchAndSpot() {
        signIn("13800000010");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ids = {R.id.tv_release_post, R.id.tv_release_postFish, R.id.tv_release_fishSpot};
        // The popup is shown anew on each pass because a tap closes it. The first two entries open
        // ReleaseActivity with mode 0 and 1, and the third opens ChooseFishSpotActivity.
        for (int i = 0; i < 3; i++) {
            ReleasePopup.show(host, host.getWindow().getDecorView());
            PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
            menu.getContentView().findViewById(ids[i]).performClick();
            Stage.idle(0);
            assertFalse(menu.isShowing());
            if (i < 2) assertEquals(i, next(host, ReleaseActivity.class).getIntExtra("intent_data_key", -1));
            else next(host, ChooseFishSpotActivity.class);
        }
    }

    @Test
    public void publishesAPost() throws Exception {
        Login me = signIn("13800000011");
        ReleaseActivity release = release(ReleaseActivity.newIntent(app(), 0));
        RecyclerView labels = release.findViewById(R.id.recyclerView_label);
        // Labels load asynchronously; row 1 of the six is the label later stored as the tag 台钓.
        waitFor(() -> labels.getAdapter().getItemCount() == 6);
        Stage.idle(50);
        labels.findViewHolderForAdapterPosition(1).itemView.performClick();
        type(release, R.id.et_content, "今天上了一条翘嘴");
        addPicture(release, false);

        clickText(release, "发布");
        Stage.deliverFix();
        waitFor(release::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Post post = Stage.rows("posts", me.user_no).get(0);
        assertEquals("今天上了一条翘嘴", post.content);
        assertEquals("台钓", post.tag);
        // A post started in mode 0 is stored with type 1.
        assertEquals(1, post.type);
        assertTrue(post.media.get(0).image.startsWith(StandInBackend.start().baseUrl()));
    }

    @Test
    public void catchIsAHitWithoutLabel() throws Exception {
        Login me = signIn("13800000012");
        ReleaseActivity release = release(ReleaseActivity.newIntent(app(), 1));
        // Mode 1 hides the label list.
        assertEquals(View.GONE, release.findViewById(R.id.recyclerView_label).getVisibility());
        type(release, R.id.et_content, "中了");
        clickText(release, "发布");
        // Publishing without any picture or video is refused with a toast.
        assertEquals("请至少选择1张图片或视频", ShadowToast.getTextOfLatestToast());

        addPicture(release, false);
        clickText(release, "发布");
        Stage.deliverFix();
        waitFor(release::isFinishing);
        // A catch is stored only under "hits" and has no tag; nothing is written to "posts".
        assertNull(Stage.rows("hits", me.user_no).get(0).tag);
        assertTrue(Stage.rows("posts", me.user_no).isEmpty());
    }

    @Test
    @Config(shadows = {MapStandIn.Map.class, MapStandIn.Geocoder.class},
            instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.services.geocoder.GeocodeSearch"})
    public void sharesAFishingSpot() throws Exception {
        Login me = signIn("13800000013");
        ChooseFishSpotActivity chooser = Robolectric.buildActivity(ChooseFishSpotActivity.class,
                ChooseFishSpotActivity.createIntent(app())).setup().get();
        GoogleMapView map = chooser.findViewById(R.id.googleMapView);
        clickText(chooser, "确认");
        assertEquals("请选择钓点", ShadowToast.getTextOfLatestToast());
        // A point at latitude -10 is refused with a toast after the idle. The point at 30.5, 104.1
        // is accepted and opens ReleaseActivity with an address built from it.
        MapStandIn.of(map.getMap()).longClick.onMapLongClick(new LatLng(-10, 104));
        clickText(chooser, "确认");
        Stage.idle(0);
        assertEquals("请重新选择钓点，该地方暂不支持", ShadowToast.getTextOfLatestToast());
        MapStandIn.of(map.getMap()).longClick.onMapLongClick(new LatLng(30.5, 104.1));
        clickText(chooser, "确认");
        Stage.idle(0);

        ReleaseActivity release = release(next(chooser, ReleaseActivity.class));
        assertEquals("四川省成都市武侯区30.5", text(release, R.id.tv_address));
        type(release, R.id.et_content, "桥下有鲈鱼");
        // A spot asks the camera for photos only.
        addPicture(release, true);
        clickText(release, "发布");
        waitFor(release::isFinishing);
        // Publishing the spot also finishes the chooser that opened the release page.
        assertTrue(chooser.isFinishing());
        Post spot = Stage.rows("points", me.user_no).get(0);
        assertEquals("桥下有鲈鱼", spot.content);
        assertEquals("四川省成都市武侯区30.5", spot.address);
        assertEquals(30.5, spot.lat, 1e-9);
    }

    @Test
    public void editsOwnSpot() throws Exception {
        Login me = signIn("13800000014");
        PostBody body = new PostBody();
        body.content = "旧的说明";
        body.address = "青龙湖";
        // The spot is created through the API so the edit page starts from stored content and
        // address.
        Post spot = api().createPoint(new PostData<>(body)).blockingFirst().getData(Post.class);
        PutFishSpotActivity edit = Robolectric.buildActivity(PutFishSpotActivity.class,
                PutFishSpotActivity.createIntent(app(), spot)).setup().get();
        assertEquals("青龙湖", text(edit, R.id.tv_address));
        type(edit, R.id.et_content, "新的说明");
        clickText(edit, "发布");
        waitFor(edit::isFinishing);
        // The edit page hands the updated Post back in its result intent, and the backend row must
        // match it.
        Post edited = shadowOf(edit).getResultIntent().getParcelableExtra("result_intent_data");
        assertEquals("新的说明", edited.content);
        assertEquals("新的说明", Stage.rows("points", me.user_no).get(0).content);
    }
}
