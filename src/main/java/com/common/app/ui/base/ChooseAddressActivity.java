/*
 * Lets the user pick a base location on a map, then submits the merchant registration body
 * received from the previous screen, either creating it or, in edit mode, updating it. onCreate
 * reads the body and the edit flag from the intent, places the stored marker in edit mode, starts
 * a one-shot location lookup, and listens for long presses that move the marker and preview the
 * reverse-geocoded address. The toolbar submit button geocodes the chosen point again, copies the
 * coordinates, city code and address into the body, then calls updateLure or submitLure. The
 * activity's own lifecycle callbacks are forwarded to the map view.
 */
package com.common.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.location.LocationManager;
import com.common.app.map.AddressCallback;
import com.common.app.map.MapHelper;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.body.PostData;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChooseAddressActivity extends BaseActivity implements LocationManager.LocationListener {

    private AddressHolder mapHolder;
    /**
     * Null until the user long-presses the map or edit mode restores the stored point; submit
     * refuses to go on while it is null.
     */
    private LatLng selectedLocation;

    /**
     * Body carrying the name, description and media from PublishBaseActivity; this screen fills
     * only its location fields.
     */
    private LureBaseBody lureBody;
    private boolean editMode;

    public static Intent createIntent(Context context, LureBaseBody lureBaseBody){
        return createIntentWithFlag(context,lureBaseBody,false);
    }

    /**
     * When editMode is true, onCreate restores the body's stored point and submit calls
     * updateMerchant instead of createMerchant.
     */
    public static Intent createIntentWithFlag(Context context, LureBaseBody lureBaseBody,boolean editMode){
        return new Intent(context,ChooseAddressActivity.class)
                .putExtra("intent_data_key", lureBaseBody)
                .putExtra("intent_data_key_two",editMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        mapHolder =new AddressHolder(this);
        // The saved state is forwarded to the map view before the edit-mode block below adds
        // markers to it.
        mapHolder.mapView.onCreate(savedInstanceState);
        lureBody = getIntent().getParcelableExtra("intent_data_key");
        editMode = getIntent().getBooleanExtra("intent_data_key_two", false);
        if (editMode) {
            // LatLng takes latitude first, so the body's lat and lng are passed in that order.
            selectedLocation = new LatLng(lureBody.lat, lureBody.lng);
            mapHolder.mapView.clearMarkers();
            mapHolder.mapView.addMarkerWithIcon(selectedLocation, R.drawable.custom_business_spots);
            mapHolder.addressView.setText(lureBody.address);
        }
        registerLocationListeners();
        mapHolder.mapView.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press replaces any earlier marker and sets the point that submit will
                // send. The address text here is only a preview, because submit geocodes the point
                // again.
                selectedLocation = latLng;
                mapHolder.mapView.clearMarkers();
                mapHolder.mapView.addMarkerWithIcon(latLng, R.drawable.custom_business_spots);
                MapHelper.reverseGeocode(self(), selectedLocation, new AddressCallback() {
                    @Override
                    public void onAddressResolved(String province, String city, String city_code, String district, String address) {
                        mapHolder.addressView.setText(address);
                    }

                    @Override
                    public void onAddressFailed() {

                    }
                });

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener in case neither a fix nor a failure arrived before the screen
        // closed.
        LocationManager.getInstance().removeOnLocationListener(this);
        mapHolder.mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHolder.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHolder.mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHolder.mapView.onSaveInstanceState(outState);
    }

    /**
     * Holds the toolbar, the map view and the address label. Its submit button reads and writes
     * the outer activity's selectedLocation and lureBody.
     */
    private class AddressHolder extends ToolbarHelper{
        private GoogleMapView mapView;
        private TextView addressView;

        protected AddressHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("基地位置定位"));
            addEndView(createButtonText("提交",15,R.color.color_white, R.drawable.shape_button_blue34_on), DisplayUtil.dpToPx(activity, 20.0F), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedLocation == null){
                        ToastUtils.show(activity,"请选择地址");
                        return;
                    }
                    MapHelper.reverseGeocode(activity, selectedLocation, new AddressCallback() {
                        @Override
                        public void onAddressResolved(String province, String city, String city_code, String district, String address) {
                            // A point whose geocode result has no city code is rejected, so every
                            // body sent from here carries one. This also replaces the empty city
                            // code that PublishBaseActivity sets in edit mode.
                            if (TextUtils.isEmpty(city_code)) {
                                ToastUtils.show(activity,"请重新选择地址，该地方暂不支持");
                                return;
                            }
                            // The body's location fields are overwritten only after the city check
                            // passes, so a rejected point leaves them unchanged.
                            lureBody.lng = selectedLocation.longitude;
                            lureBody.lat = selectedLocation.latitude;
                            lureBody.city_code = city_code;
                            lureBody.address = address;
                            if (editMode) {
                                updateLure();//编辑状态
                            } else {
                                submitLure();
                            }
                        }

                        @Override
                        public void onAddressFailed() {
                            ToastUtils.show(activity, "出现异常，请检查设备状态");
                        }
                    });
                }
            });
            mapView=findView(R.id.googleMapView);
            addressView = findView(R.id.tv_address);
        }
    }
    /**
     * Sends the body as a new registration, with a loading dialog handed to the observer. On
     * success the user is told the submission awaits review and the screen closes.
     */
    private void submitLure() {
        MessageDialog msgDialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .createMerchant( new PostData<>(lureBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, msgDialog,Object.class) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(self(), "提交成功，请等待审核");
                        finish();
                    }
                });
    }
    private void registerLocationListeners() {
        // The listener is added before location starts, so an early result is not missed.
        LocationManager.getInstance().addOnLocationListener(this);
        LocationManager.getInstance().initWithPermission(this);
    }

    @Override
    public void onLocationFailed() {
        // On failure the listener is dropped and the map keeps its current view.
        LocationManager.getInstance().removeOnLocationListener(this);

    }
    @Override
    public void onLocationReceived(AMapLocation location) {
        // Removes itself after the first fix, so only that first location is shown on the map.
        LocationManager.getInstance().removeOnLocationListener(this);
        mapHolder.mapView.updateMyLocation(location);
    }
    @Override
    protected void handleEvent(Pair event) {
        super.handleEvent(event);
        // A "post_fish_spot" event closes this screen; other event keys are left to the
        // superclass.
        switch (event.first) {
            case "post_fish_spot":
                finish();
                break;
        }
    }

    private void updateLure() {
        MessageDialog msgDialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService().updateMerchant(new PostData<LureBaseBody>(lureBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, msgDialog, Object.class) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(self(), "提交成功，请等待审核");
                        // Posts an "update_business_base" event on the default EventBus before
                        // closing, for subscribers that show the edited base.
                        EventBus.getDefault().post(new Pair("update_business_base"));
                        finish();
                    }
                });

    }

}
