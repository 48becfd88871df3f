/*
 * Exercises the map tab through MapStandIn. A test creates spots or bases on the backend as one
 * user, often signs in as another, opens the map and acts on the recorded markers and listeners.
 * Markers are checked by title: "1" for a public spot, "2" for the viewer's own private spot, "3"
 * for a base and "-1" for the marker that appears after a fix. Results are read back from markers,
 * dialogs and toasts, or from the server through points() and detail().
 */
package com.common.app.ui.map;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.common.app.StandInBackend;
import com.common.app.format.SettingsManager;
import com.common.app.map.MapHelper;
import com.common.app.model.Pair;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.common.app.ui.map.fishing.BusinessDetailsActivity;
import com.common.app.ui.map.fishing.FishSpotDetailsActivity;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The map tab: nearby markers, my location, settings and guide, marker taps, long press. */
public class MapTest extends MapStandIn {

    static void base(String name, double lat, double lng) {
        // Creates a base for the signed-in user with empty media; the tests that use it approve
        // the owner's merchant before looking for it.
        LureBaseBody base = new LureBaseBody();
        base.name = name;
        base.description = "湖边路亚";
        base.lat = lat;
        base.lng = lng;
        base.media = "";
        api().createMerchant(new PostData<>(base)).blockingFirst();
    }

    @Test
    public void showsNearbySpotsAndMyLocation() {
        // The public spot belongs to user …0101, while …0102 owns the private one and stays signed
        // in, so the map shows another user's public spot next to the viewer's own private spot.
        signIn("13900000101");
        Post open = spot("湖湾", "0", 30.60, 104.00);
        signIn("13900000102");
        Post mine = spot("我的钓点", "2", 30.61, 104.01);
        Map map = openMap();
        waitFor(() -> marker(map, open.id) != null && marker(map, mine.id) != null);
        assertEquals("1", marker(map, open.id).getTitle());
        assertEquals("2", marker(map, mine.id).getTitle());

        host.findViewById(R.id.iv_location).performClick();
        // The location button must have started the client before the fix is sent; fix needs the
        // listener the client registered.
        waitFor(() -> LocationClient.started > 0);
        LocationClient.fix(30.6, 104.0);
        // anyMatch is used because the spot markers are still shown alongside the one added for
        // the fix at 30.6, 104.0.
        waitFor(() -> map.shown().stream().anyMatch(m -> "-1".equals(m.getTitle())));
    }

    @Test
    public void settingsFromTheDrawerAndFirstRunGuide() {
        signIn("13900000103");
        openMap();
        // The first openMap shows the guide; tapping it hides it and clears the setting, so the
        // second openMap, a fresh activity, starts with the guide gone.
        View guide = host.findViewById(R.id.rl_map_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(SettingsManager.getInstance().isMapGuideVisible());
        openMap();
        assertEquals(View.GONE, host.findViewById(R.id.rl_map_guide).getVisibility());

        // Settings arrive as EventBus Pair events keyed by name; the style is checked right after
        // each post: 3 for "map_setting_general" and 2 for "map_setting_satellite".
        EventBus.getDefault().post(new Pair("map_setting_general"));
        assertEquals(3, MapHelper.getMapStyle());
        EventBus.getDefault().post(new Pair("map_setting_satellite"));
        assertEquals(2, MapHelper.getMapStyle());
    }

    @Test
    public void tappingSpotOrBaseKeepsScreenshotAndOpensDetails() {
        Login owner = signIn("13900000104");
        Post open = spot("石滩", "0", 30.62, 104.02);
        base("青龙湖基地", 30.63, 104.03);
        // Approval is done by the owner's user_no, then a different user views both points.
        StandInBackend.start().approveMerchant(owner.user_no);
        signIn("13900000105");
        Map map = openMap();
        waitFor(() -> marker(map, open.id) != null);
        // The recorded click listener is called directly; started waits for the launch, and the
        // map image file named in the launched Post must exist by then.
        map.markerClick.onMarkerClick(marker(map, open.id));
        Intent details = started(host);
        assertEquals(FishSpotDetailsActivity.class.getName(), details.getComponent().getClassName());
        Post shown = details.getParcelableExtra("intent_data_key");
        assertEquals(open.id, shown.id);
        assertTrue(new File(shown.mapImagePath).exists());

        // The base is found by title "3" and its name in the snippet, since marker() matches by
        // Post id and the test never learned the base's id.
        map.markerClick.onMarkerClick(map.shown().stream()
                .filter(m -> "3".equals(m.getTitle()) && m.getSnippet().contains("青龙湖基地")).findFirst().get());
        assertEquals(BusinessDetailsActivity.class.getName(), started(host).getComponent().getClassName());
    }

    @Test
    public void ownPrivateSpotOffersShareAndDelete() {
        signIn("13900000106");
        Post mine = spot("私人湾", "2", 30.64, 104.04);
        Map map = openMap();
        waitFor(() -> marker(map, mine.id) != null);
        Marker marker = marker(map, mine.id);

        // The first tap opens the options dialog, and its share button raises the server's
        // share_count to 1.
        map.markerClick.onMarkerClick(marker);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_marker_share) != null);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("私人湾", ((TextView) options.findViewById(R.id.tv_marker_content)).getText().toString());
        options.findViewById(R.id.tv_marker_share).performClick();
        waitFor(() -> detail(mine.id).share_count == 1);

        map.markerClick.onMarkerClick(marker);
        // The second tap must give a new dialog, hence the != options check, before its delete
        // button is used; the confirm button belongs to the dialog that delete opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != options && ShadowDialog.getLatestDialog().findViewById(R.id.tv_marker_delete) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_marker_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_bt_Confirm).performClick();
        waitFor(() -> "删除私有钓点成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting removes both the marker from the map and the point from the server.
        assertTrue(marker.isRemoved());
        assertTrue(points().stream().noneMatch(p -> mine.id.equals(p.id)));
    }

    @Test
    public void longPressNamesAndCreatesPrivateSpot() {
        Login me = signIn("13900000107");
        Map map = openMap();
        // A long press at 30.65, 104.05 goes through the geocoder, whose address "四川省成都市武侯区30.65"
        // is saved on the created spot.
        map.longClick.onMapLongClick(new LatLng(30.65, 104.05));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("新钓点");
        input.findViewById(R.id.tv_input_confirm).performClick();
        waitFor(() -> "添加私有钓点成功".equals(ShadowToast.getTextOfLatestToast()));
        Post created = points().stream().filter(p -> "新钓点".equals(p.content)).findFirst().get();
        assertEquals("2", created.point_type);
        assertEquals(me.user_no, created.user.user_no);
        assertEquals("四川省成都市武侯区30.65", created.address);
        assertNotNull(marker(map, created.id));

        // Latitude -10 makes the geocoder return an empty city code and address, and the screen
        // refuses with the out-of-range toast.
        map.longClick.onMapLongClick(new LatLng(-10, 104));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("海上");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_confirm).performClick();
        waitFor(() -> "此标点超过规定范围，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
    }
}
