/*
 * Puts the app's screen launches behind static helpers that build each target's intent and start
 * it through ContextCompat or ActivityCompat with no options bundle. The user-related launches
 * read the signed-in user's state from the UserManager singleton, either to pick an editor mode or
 * to skip the launch.
 */
package com.common.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.common.app.api.session.UserManager;
import com.common.app.ui.home.details.UserDetailsActivity;
import com.common.app.ui.login.EditUserInfoActivity;
import com.common.app.ui.login.LoginActivity;

public class ActivityLauncher {

  public static void startActivityForResult(Activity activity, Intent intent,
      int requestCode) {
    ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
  }

  public static void startActivity(Context context, Intent intent) {
    ContextCompat.startActivity(context, intent, null);
  }

  public static void startEditUserInfo(Context context) {
    // The flag passed on is the inverse of isNicknameEmpty: an empty nickname yields false and a
    // set nickname yields true, the same argument startEditUserInfoMode takes as avatarStep.
    boolean editNick = UserManager.getInstance().isNicknameEmpty();
    startActivity(context, EditUserInfoActivity.createIntent(context, !editNick));
  }

  public static void startEditUserInfoMode(Context context, boolean avatarStep) {
    startActivity(context, EditUserInfoActivity.createIntent(context, avatarStep));
  }

  public static void startLogin(Context context) {
    startActivity(context, LoginActivity.createIntent(context));
  }

  public static void startUserDetails(Context context, String userId) {
    // Opening the signed-in user's own id does nothing. TextUtils.equals treats two nulls as
    // equal, so a null id is also skipped when no user id is stored.
    if (TextUtils.equals(userId, UserManager.getInstance().getUserId())) {
      return;
    }

    startActivity(context, UserDetailsActivity.createIntent(context, userId));
  }
}
