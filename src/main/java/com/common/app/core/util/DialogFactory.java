/*
 * Builds the two progress dialogs the app shows, already shown when returned, so callers keep the
 * reference only to update or dismiss it. Each can be closed with the back key but not by tapping
 * outside.
 */
package com.common.app.core.util;

import android.content.Context;

import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.common.widget.MessageDialog;
import com.sckj.woailure.R;

public class DialogFactory {

  public static MessageDialog createLoadingDialog(Context context) {
    MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
    dialog.setMessage(context.getString(R.string.waiting_loading));
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

  public static DownloadProgressDialog createDownloadDialog(Context context) {
    DownloadProgressDialog dialog = new DownloadProgressDialog(context, R.style.Dialog);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

}
