/*
 * Wraps a click listener so that its action runs only for a logged-in user, and anyone else is
 * sent to the login screen. With requireCheck set, a logged-in user whose profile is incomplete is
 * sent to the profile editor, and the wrapped listener is skipped. The one-argument constructor
 * leaves that check off.
 */
package com.common.app.guard;

import android.view.View;

import com.common.app.api.session.UserManager;
import com.common.app.core.util.ActivityLauncher;

/**
 * 用户登录状态检查
 */

public class ClickGuard implements View.OnClickListener {

    private boolean requireCheck;
    private View.OnClickListener delegate;

    public ClickGuard(View.OnClickListener delegate) {
        this(false, delegate);
    }

    public ClickGuard(boolean requireCheck, View.OnClickListener delegate) {
        this.requireCheck = requireCheck;
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {


        //用户是否登录
        if (UserManager.getInstance().isLoggedIn()) {
            // 用户登录，检查其是否完善信息

            if (requireCheck && UserManager.getInstance().isProfileIncomplete()) {

                // 用户基本信息不完善，打开编辑界面

                ActivityLauncher.startEditUserInfo(v.getContext());

            } else {

                // 用户信息合法，继续处理事件

                if (delegate != null) {
                    // A null delegate is allowed; the click then only runs the login and profile
                    // checks.
                    delegate.onClick(v);
                }
            }
        } else {

            // 用户未登录，打开登录界面

            ActivityLauncher.startLogin(v.getContext());
        }
    }
}
