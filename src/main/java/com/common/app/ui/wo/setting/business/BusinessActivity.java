/*
 * Shows a merchant-cooperation card whose image and tap action follow the current user's merchant
 * state. Each resume fetches the user's detail and stores the merchant state string in
 * UserManager, with "-1" when the user has no merchant record. It then calls the card's
 * updateState, which reads that string back to pick the image and the click listener. The card
 * also runs updateState once when it is built, so the first render uses whatever state UserManager
 * held before the fetch answers.
 */
package com.common.app.ui.wo.setting.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.LureUser;
import com.common.app.ui.base.PublishBaseActivity;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BusinessActivity extends BaseActivity {
    /**
     * Built in onCreate, which runs before any onResume, so the fetch callback always finds it
     * set.
     */
    private MerchantCard card;

    /**
     * Null until the first fetch succeeds; until then the approved-state tap does nothing.
     */
    private LureUser lureUser;

    public static Intent createIntent(Context context) {
        return new Intent(context, BusinessActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        card = new MerchantCard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the card change after the user returns from a screen it
        // opened, such as the application form.
        loadUser();
    }

    private void loadUser() {

        ApiClient.getInstance().getApiService()
                .getUserDetail(UserManager.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LureUser>(self(), LureUser.class) {
                    @Override
                    public void onSuccess(LureUser result) {
                        lureUser = result;
                        // A user with no merchant record is stored as "-1", which updateState
                        // handles in its default case and offers the application screen.
                        if (result.merchant == null){
                            UserManager.getInstance().putString("user_merchant_state", "-1");
                        }else {
                            UserManager.getInstance().putString("user_merchant_state", result.merchant.state);
                        }
                        // Runs on the main thread because of observeOn, so it can touch the image
                        // view directly.
                        card.updateState();
                    }
                });
    }

    private class MerchantCard extends ToolbarHelper {
        private final ImageView image;

        protected MerchantCard(Activity activity) {
            super(activity);
            addStartView(createTitleText("商家合作"));
            image = findView(R.id.iv_image);
            // Renders from the cached state right away, before loadUser has answered.
            updateState();
        }

        /**
         * Each call replaces both the image and the click listener, so calling it again after a
         * state change leaves no old listener behind.
         */
        void updateState() {

            // "0": application under review, "1": approved merchant, anything else: may apply
            String merchantState = UserManager.getInstance().getMerchantState();
            switch (merchantState) {
                case "0": {
                    image.setImageResource(R.drawable.lurefishing_base_underreview);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.show(BusinessActivity.this.self(), "请等待审核");
                        }
                    });
                }
                break;
                case "1": {
                    image.setImageResource(R.drawable.lurefishing_base);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lureUser != null){
                                // Opens the base details screen keyed by the fetched merchant id.
                                ActivityLauncher.startActivity(BusinessActivity.this.self(), BusinessBaseDetailsActivity.createIntent(BusinessActivity.this.self(), lureUser.merchant.id));
                            }
                        }
                    });
                }
                break;
                default:{
                    image.setImageResource(R.drawable.lurefishing_base);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any state other than "0" or "1", including "-1", opens the form for
                            // creating a new base.
                            ActivityLauncher.startActivity(BusinessActivity.this.self(), PublishBaseActivity.createIntent(BusinessActivity.this.self()));
                        }
                    });
                }
            }

        }

    }
}
