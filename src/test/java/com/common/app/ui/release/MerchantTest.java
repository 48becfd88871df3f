/*
 * Robolectric tests for the merchant flows: applying for a base through PublishBaseActivity and
 * then ChooseAddressActivity, editing that base, publishing a merchant activity once approved, and
 * the nearby list. Map and geocoder classes are replaced by the MapStandIn shadows named in
 * @Config. Results are checked on the backend, through getUserDetail's merchant field via base()
 * or through Stage.rows. Approval is granted directly on the backend with approveMerchant.
 */
package com.common.app.ui.release;

import static com.common.app.ui.release.Stage.clickText;
import static com.common.app.ui.release.Stage.next;
import static com.common.app.ui.release.Stage.type;
import static com.common.app.ui.map.MapStandIn.app;
import static com.common.app.ui.map.MapStandIn.signIn;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.model.LatLng;
import com.common.app.StandInBackend;
import com.common.app.api.session.UserManager;
import com.common.app.core.util.DisplayUtil;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.network.body.*;
import com.common.app.network.response.*;
import com.common.app.ui.base.*;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.map.MapStandIn;
import com.common.app.ui.svideo.*;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sckj.woailure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Base application and update, merchant activities, the nearby list with its merchant gate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapStandIn.Map.class, MapStandIn.Geocoder.class},
        instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.services.geocoder.GeocodeSearch"})
public class MerchantTest {

    private static Post base(Login login) {
        return api().getUserDetail(login.user_no).blockingFirst().getData(LureUser.class).merchant;
    }

    // Creates an application through the API alone, with a name, latitude 30.5 and one media URL
    // on the backend, and leaves it unapproved.
    private static void apply() {
        LureBaseBody body = new LureBaseBody();
        body.name = "老基地";
        body.lat = 30.5;
        body.media = StandInBackend.start().baseUrl() + "oss/a.jpg";
        api().createMerchant(new PostData<>(body)).blockingFirst();
    }

    // Opens the address page from the intent the form started. A non-null point is long-clicked on
    // the map first; null submits without picking a point, and updatesTheBase then expects the
    // latitude to stay 30.5.
    private static void submitAddress(Intent intent, LatLng point) throws Exception {
        ChooseAddressActivity map = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
        if (point != null) MapStandIn.of(((GoogleMapView) map.findViewById(R.id.googleMapView)).getMap()).longClick.onMapLongClick(point);
        clickText(map, "提交");
        waitFor(map::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appliesForABase() throws Exception {
        Login login = signIn("13800000021");
        PublishBaseActivity form = Robolectric.buildActivity(PublishBaseActivity.class, PublishBaseActivity.createIntent(app())).setup().get();
        View next = form.findViewById(R.id.tv_next);
        type(form, R.id.et_name, "青龙湖基地");
        type(form, R.id.et_content, "湖边路亚");
        // Name and content are set but there is no picture yet, so the next button stays disabled.
        assertFalse(next.isEnabled());
        // Idles so the picture grid has bound its first row before that row is tapped.
        Stage.idle(50);
        ((RecyclerView) form.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        // Answers the picker started by the tap with a picture file.
        Stage.pick(form, shadowOf(form).getNextStartedActivity(), Stage.picture("base.jpg"));
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(form::isFinishing);
        submitAddress(next(form, ChooseAddressActivity.class), new LatLng(30.5, 104.1));
        Post base = base(login);
        assertEquals("青龙湖基地", base.name);
        // A new application has state "0", and its latitude is the one from the long-clicked
        // point.
        assertEquals("0", base.state);
        assertEquals(30.5, base.lat, 1e-9);
    }

    @Test
    public void updatesTheBase() throws Exception {
        Login login = signIn("13800000022");
        EditUsernameBody name = new EditUsernameBody();
        name.username = "想开基地的阿华";
        api().updateUsername(new PostData<>(name)).blockingFirst();
        apply();
        Post old = base(login);
        // The edit intent carries the stored base and only the content changes, so the name,
        // latitude and first media image must come back unchanged.
        PublishBaseActivity form = Robolectric.buildActivity(PublishBaseActivity.class, PublishBaseActivity.createEditIntent(app(), old)).setup().get();
        type(form, R.id.et_content, "新增夜钓");
        form.findViewById(R.id.tv_next).performClick();
        waitFor(form::isFinishing);
        submitAddress(next(form, ChooseAddressActivity.class), null);
        Post updated = base(login);
        assertEquals("老基地", updated.name);
        assertEquals("新增夜钓", updated.content);
        assertEquals(30.5, updated.lat, 1e-9);
        assertEquals(old.media.get(0).image, updated.media.get(0).image);
    }

    @Test
    public void publishesAnActivity() throws Exception {
        Login login = signIn("13800000023");
        apply();
        // Approval comes first here; in the nearby gate below, a merchant in state "1" is sent to
        // PublishLureActivity.
        StandInBackend.start().approveMerchant(login.user_no);
        PublishLureActivity form = Robolectric.buildActivity(PublishLureActivity.class, PublishLureActivity.createIntent(app())).setup().get();
        type(form, R.id.et_content, "周末比赛");
        form.findViewById(R.id.iv_photo).performClick();
        Intent camera = next(form, RecorderVideoActivity.class);
        // The camera is opened with the "intent_data_key_two" flag set to true, the same flag that
        // PublishTest compares with its photoOnly argument.
        assertTrue(camera.getBooleanExtra("intent_data_key_two", false));
        Stage.pick(form, camera, Stage.picture("act.jpg"));
        clickText(form, "发布");
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("周末比赛", Stage.rows("activities", login.user_no).get(0).content);
    }

    private static BusinessNearPostActivity near() {
        return Robolectric.buildActivity(BusinessNearPostActivity.class, BusinessNearPostActivity.createIntent(app())).setup().get();
    }

    private static RecyclerView list(BusinessNearPostActivity near) {
        return ((EasyRecyclerView) near.findViewById(R.id.easyRecyclerView)).getRecyclerView();
    }

    @Test
    public void nearbyActivitiesAndMerchantGate() throws Exception {
        Login merchant = signIn("13800000024");
        apply();
        StandInBackend.start().approveMerchant(merchant.user_no);
        // The approved merchant publishes one activity and then another account logs in. With a
        // nickname and avatar stored, that account opens the nearby list, which must show that one
        // activity.
        api().createMerchantActivity(new PostData<>(new LureActivityBody("夜钓活动", StandInBackend.start().baseUrl() + "oss/n.jpg"))).blockingFirst();
        StandInBackend.loginAs("13800000025");
        UserManager.getInstance().putString("user_nickname", "钓友");
        UserManager.getInstance().putString("user_avatar", "a.jpg");
        BusinessNearPostActivity near = near();
        waitFor(() -> ((PostAdapter) list(near).getAdapter()).getCount() == 1);
        Stage.idle(50);
        View row = list(near).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.tv_like).performClick();
        waitFor(() -> "1".contentEquals(((TextView) row.findViewById(R.id.tv_like)).getText()));
        row.performClick();
        next(near, PostImageDetailsActivity.class);

        // The page root's last child is the view the loop below taps.
        ViewGroup page = (ViewGroup) ((ViewGroup) near.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] opens = {null, PublishLureActivity.class, PublishBaseActivity.class};
        String[] states = {"0", "1", "-1"};
        // Runs one pass per merchant state: "0" starts nothing, "1" opens PublishLureActivity and
        // "-1" opens PublishBaseActivity. The toast checked after the loop is the latest one
        // shown.
        for (int i = 0; i < 3; i++) {
            UserManager.getInstance().putString("user_merchant_state", states[i]);
            page.getChildAt(page.getChildCount() - 1).performClick();
            if (opens[i] != null) next(near, opens[i]);
            else assertNull(shadowOf(near).getNextStartedActivity());
        }
        assertEquals("已经申请入驻，等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoRowShape() {
        signIn("13800000026");
        BusinessNearPostActivity near = near();
        PostAdapter adapter = (PostAdapter) list(near).getAdapter();
        for (String direction : new String[]{"0", "90"}) {
            adapter.clear();
            // Gson's fromJson parses leniently, so the unquoted names and single-quoted strings in
            // this literal are accepted. The clear() before add keeps the row at position 0.
            adapter.add(new Gson().fromJson("{id:1,type:2,trans_state:1,user:{},media:[{video:'v.mp4',direction:'" + direction + "'}]}", Post.class));
            Stage.idle(50);
            RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) list(near).findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.video_view).getLayoutParams();
            boolean landscape = direction.equals("0");
            // Direction "0" is laid out as landscape: the full item width from computeItemWidth
            // with 40 and 1, and a height scaled from it by 1.7724868. Direction "90" gets a fixed
            // box of 230 by 300 dp.
            int width = landscape ? DisplayUtil.computeItemWidth(near, 40, 1) : DisplayUtil.dpToPx(near, 230);
            assertEquals(width, box.width);
            assertEquals(landscape ? DisplayUtil.scaleValue(width, 1.7724868f) : DisplayUtil.dpToPx(near, 300), box.height);
        }
    }
}
