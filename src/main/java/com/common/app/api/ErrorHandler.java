/*
 * Shows a toast for selected HTTP status codes. 404 and 405 map to string resources, and any other
 * code leaves the text empty so nothing is shown. A null context also suppresses the toast.
 */
package com.common.app.api;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.core.base.BaseApplication;
import com.common.app.core.util.ToastUtils;
import com.sckj.woailure.R;

public class ErrorHandler {
    public static void handleHttpError(Context context, int errorCode) {
        String errorText = "";
        switch (errorCode) {
            case 404:
                errorText = BaseApplication.getInstance().getString(R.string.api_error_404);
                break;
            case 405:
                errorText = BaseApplication.getInstance().getString(R.string.api_error_405);
                break;
        }
        if (context != null && !TextUtils.isEmpty(errorText)) {
            ToastUtils.show(context, errorText);
        }
    }
}
