/*
 * Covers the screens around a single spot or base. These are the spot sheet with comments, like,
 * comment result, share, navigation and report, and the base sheet. They also include one spot on
 * its own map and the lists of catches and users near a point. Each test prepares data on the
 * backend as one user, switches to another, and builds the screen with Robolectric from that
 * screen's own intent factory. It then checks views, launched intents and server counters,
 * awaiting loads with waitFor and reading launches with started, which consumes each intent.
 */
package com.common.app.ui.map;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.common.app.StandInBackend;
import com.common.app.core.util.GsonHolder;
import com.common.app.network.body.AddressBody;
import com.common.app.network.body.CommentBody;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.ReportBody;
import com.common.app.network.response.Comment;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.common.app.network.response.UserData;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.ui.home.details.CommentActivity;
import com.common.app.ui.home.details.CommentAdapter;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.common.app.ui.home.report.ReportContentActivity;
import com.common.app.ui.map.fishing.BusinessDetailsActivity;
import com.common.app.ui.map.fishing.FishSpotDetailsActivity;
import com.common.app.ui.map.fishing.FishSpotMapDetailsActivity;
import com.common.app.ui.wo.setting.business.BusinessPostActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The spot and base sheets, one spot on its own map, and the local fish and fishermen lists. */
public class SpotScreensTest extends MapStandIn {

    static void comment(String id, String text) {
        // Posts a comment with type 2 on the given id as whoever is signed in; the sheet later
        // lists exactly the two made this way.
        CommentBody body = new CommentBody();
        body.type = 2;
        body.id = id;
        body.content = text;
        api().postComment(new PostData<>(body)).blockingFirst();
    }

    static PopupWindow popup() {
        // Returns the application's latest popup window, so once a second menu opens it no longer
        // returns the first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void spotSheetShowsSpotCommentsAndActions() {
        signIn("13900000201");
        Post open = spot("北岸石滩", "0", 30.70, 104.10);
        comment(open.id, "有鲈鱼");
        comment(open.id, "水浅");
        signIn("13900000202");
        Post shown = detail(open.id);
        // The address contains &, # and spaces, so the navigation checks below show the value
        // survives inside the map apps' intent URIs.
        shown.address = "北岸1号&2号 #石滩";
        FishSpotDetailsActivity sheet = Robolectric.buildActivity(FishSpotDetailsActivity.class,
                FishSpotDetailsActivity.createIntent(app(), shown)).setup().get();
        assertEquals("北岸石滩", ((TextView) sheet.findViewById(R.id.tv_content)).getText().toString());
        // The viewer differs from the owner, and the sheet's count text reads 1 for this spot.
        assertEquals("1人来过此标点", ((TextView) sheet.findViewById(R.id.tv_user_num)).getText().toString());
        RecyclerView comments = sheet.findViewById(R.id.recyclerView);
        CommentAdapter adapter = (CommentAdapter) comments.getAdapter();
        // Comments load asynchronously, hence waitFor rather than a direct assert.
        waitFor(() -> adapter.getCount() == 2);

        View bar = sheet.findViewById(R.id.commentView);
        CheckedTextView like = bar.findViewById(R.id.tv_like);
        like.performClick();
        // Like becomes checked only after the server replies; by then the spot's star_count is 1.
        waitFor(like::isChecked);
        assertEquals(1, detail(open.id).star_count);

        bar.findViewById(R.id.iv_comment).performClick();
        Intent compose = started(sheet);
        assertEquals(CommentActivity.class.getName(), compose.getComponent().getClassName());
        Comment mine = GsonHolder.getGson().fromJson("{\"id\":\"c1\",\"content\":\"我也来过\",\"user\":{\"username\":\"我\"}}", Comment.class);
        // The compose screen's result is delivered directly with receiveResult; with -1 as
        // result_intent_data_two the new comment ends up first in the adapter, as asserted.
        shadowOf(sheet).receiveResult(compose, Activity.RESULT_OK,
                new Intent().putExtra("result_intent_data", mine).putExtra("result_intent_data_two", -1));
        assertEquals("我也来过", adapter.getItem(0).content);

        bar.findViewById(R.id.iv_share).performClick();
        waitFor(() -> detail(open.id).share_count == 1);
        sheet.findViewById(R.id.tv_navigate).performClick();
        assertTrue(popup().isShowing());
        // The navigate popup is kept so the more menu can be shown to open a different window.
        PopupWindow navigate = popup();

        sheet.findViewById(R.id.iv_more).performClick();
        assertNotSame(navigate, popup());
        popup().getContentView().findViewById(R.id.tv_fishing_bad).performClick();
        Intent report = started(sheet);
        assertEquals(ReportContentActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets a ReportBody carrying this spot's id and type 2.
        ReportBody body = report.getParcelableExtra("intent_data_key");
        assertEquals(open.id, body.id);
        assertEquals(2, body.type);

        // Before the two map apps' packages are installed, the navigate popup is only checked to
        // show; after installing them, each of its options launches an intent whose URI is
        // checked.
        for (String maps : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = maps;
            shadowOf(app().getPackageManager()).installPackage(installed);
        }
        sheet.findViewById(R.id.tv_navigate).performClick();
        popup().getContentView().findViewById(R.id.tv_gao_de_map).performClick();
        // getQueryParameter decodes the value, so this passes only if & and # were escaped in the
        // URI; unescaped, & would cut the value short and # would start a fragment.
        assertEquals("北岸1号&2号 #石滩", started(sheet).getData().getQueryParameter("poiname"));
        sheet.findViewById(R.id.tv_navigate).performClick();
        popup().getContentView().findViewById(R.id.tv_bai_du_map).performClick();
        // The destination value must end with "|name:" followed by the unchanged address.
        assertTrue(started(sheet).getData().getQueryParameter("destination").endsWith("|name:北岸1号&2号 #石滩"));
    }

    @Test
    public void baseSheetListsItsActivities() {
        Login owner = signIn("13900000203");
        MapTest.base("南湖基地", 30.71, 104.11);
        StandInBackend.start().approveMerchant(owner.user_no);
        signIn("13900000204");
        // The viewer finds the approved base by name among points() and opens its sheet with the
        // server's detail copy.
        Post found = points().stream().filter(p -> "南湖基地".equals(p.name)).findFirst().get();
        BusinessDetailsActivity sheet = Robolectric.buildActivity(BusinessDetailsActivity.class,
                BusinessDetailsActivity.newIntent(app(), detail(found.id))).setup().get();
        assertEquals("1人来过此基地", ((TextView) sheet.findViewById(R.id.tv_user_num)).getText().toString());
        sheet.findViewById(R.id.tv_activity).performClick();
        Intent list = started(sheet);
        assertEquals(BusinessPostActivity.class.getName(), list.getComponent().getClassName());
        // The activity list is opened for the owner's user_no, not the viewer's.
        assertEquals(owner.user_no, list.getStringExtra("intent_data_key"));
    }

    @Test
    public void spotOnItsOwnMapOpensItsSheet() {
        signIn("13900000205");
        Post open = spot("西岸", "0", 30.72, 104.12);
        FishSpotMapDetailsActivity screen = Robolectric.buildActivity(FishSpotMapDetailsActivity.class,
                FishSpotMapDetailsActivity.createIntent(app(), open)).setup().get();
        Map map = of(((GoogleMapView) screen.findViewById(R.id.googleMapView)).getMap());
        // On its own map the spot is the only marker, titled "1" as a public spot.
        assertEquals(1, map.shown().size());
        assertEquals("1", map.shown().get(0).getTitle());
        map.markerClick.onMarkerClick(map.shown().get(0));
        Intent sheet = started(screen);
        assertEquals(FishSpotDetailsActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(open.id, ((Post) sheet.getParcelableExtra("intent_data_key")).id);
        // Close finishes the screen.
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void localFishAndFishermenNearThePoint() {
        Login angler = signIn("13900000206");
        // A catch post with is_hit 1 and a location update, both at the point queried later and
        // both made as the angler, so the angler shows up in both lists.
        PostBody catchBody = new PostBody();
        catchBody.is_hit = 1;
        catchBody.content = "今天中了三条";
        catchBody.lat = 30.73;
        catchBody.lng = 104.13;
        api().createPost(new PostData<>(catchBody)).blockingFirst();
        AddressBody here = new AddressBody();
        here.lat = 30.73;
        here.lng = 104.13;
        here.city_code = "028";
        api().updateLocation(new PostData<>(here)).blockingFirst();
        signIn("13900000207");
        LatLng point = new LatLng(30.73, 104.13);

        LocalFishActivity fish = Robolectric.buildActivity(LocalFishActivity.class,
                LocalFishActivity.newIntent(app(), point)).setup().get();
        RecyclerArrayAdapter<Post> posts = (RecyclerArrayAdapter<Post>) ((EasyRecyclerView) fish.findViewById(R.id.easyRecyclerView))
                .getRecyclerView().getAdapter();
        // Other posts near the point may also be listed, so only this one's presence is checked.
        waitFor(() -> posts.getAllData().stream().anyMatch(p -> "今天中了三条".equals(p.content)));

        LocalFishermenActivity fishermen = Robolectric.buildActivity(LocalFishermenActivity.class,
                LocalFishermenActivity.newIntent(app(), point)).setup().get();
        RecyclerView users = ((EasyRecyclerView) fishermen.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        RecyclerArrayAdapter<UserData> rows = (RecyclerArrayAdapter<UserData>) users.getAdapter();
        waitFor(() -> rows.getCount() > 0);
        int at = 0;
        while (!angler.user_no.equals(rows.getItem(at).user_no)) at++;
        // Scrolling to the row, then measuring and laying out the list at 1080 by 1920, binds a
        // view holder for that position; without a layout, findViewHolderForAdapterPosition can
        // return null.
        users.scrollToPosition(at);
        users.measure(0, 0);
        users.layout(0, 0, 1080, 1920);
        users.findViewHolderForAdapterPosition(at).itemView.performClick();
        assertEquals(UserDetailsActivity.class.getName(), started(fishermen).getComponent().getClassName());
    }
}
