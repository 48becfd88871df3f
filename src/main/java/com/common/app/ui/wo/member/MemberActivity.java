/*
 * Shows the signed-in user's membership. On creation it fetches the user's detail by the id held
 * in UserManager on an IO thread; then, back on the main thread, the inner view fills in the
 * avatar, nickname, VIP state and expiry. The view helper must exist before the request starts,
 * because the success callback writes straight into it.
 */
package com.common.app.ui.wo.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.UserNameFormatter;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.LureUser;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Membership: the member level and expiry time from the user's profile
 */
public class MemberActivity extends BaseActivity {

    private MemberView view;

    public static Intent createIntent(Context context) {
        return new Intent(context, MemberActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // Created before loadUser runs, so the success callback always has a view to bind into.
        view = new MemberView(this);
        loadUser();
    }

    private void loadUser() {
        // Network work runs on Schedulers.io and the result is delivered on the main thread, which
        // bind needs because it touches views. Errors go to BaseObserver, which this class does
        // not override for them.
        ApiClient.getInstance().getApiService()
                .getUserDetail(UserManager.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LureUser>(this, LureUser.class) {
                    @Override
                    public void onSuccess(LureUser user) {
                        view.bind(user);
                    }
                });
    }

    private class MemberView extends ToolbarHelper {

        private final CircleImageView avatarView;
        private final TextView nicknameText;
        private final TextView stateText;
        private final TextView expireText;

        MemberView(Activity activity) {
            super(activity);
            addStartView(createTitleText("会员"));
            avatarView = findView(R.id.iv_face);
            nicknameText = findView(R.id.tv_nickname);
            stateText = findView(R.id.tv_vip_state);
            expireText = findView(R.id.tv_vip_expire);
        }

        void bind(LureUser user) {
            ImageLoader.getInstance().display(self(), user.avatar, avatarView, ImageOptions.avatarOptions());
            nicknameText.setText(UserNameFormatter.buildUserNameWithVip(user.username, user.gender, user.isVip()));
            // Members get their level and expiry, and a null vip_expire shows the label with an
            // empty value. Non-members get a fixed state text, and the expiry line is cleared so
            // nothing stale remains.
            if (user.isVip()) {
                stateText.setText(String.format("会员等级：%s", user.vip_level));
                expireText.setText(String.format("到期时间：%s", user.vip_expire == null ? "" : user.vip_expire));
            } else {
                stateText.setText("未开通会员");
                expireText.setText("");
            }
        }
    }
}
