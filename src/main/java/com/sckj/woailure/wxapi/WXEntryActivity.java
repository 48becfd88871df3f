/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the intent to WeChatHelper with
 * this activity as the event handler, and the SDK then reaches onReq or onResp here.
 */
package com.sckj.woailure.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.app.login.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat callback: a login authorization goes to WeChatHelper to get a token and log in; other
 * results, such as sharing, just close
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatHelper.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when the running activity
        // is reused.
        setIntent(intent);
        WeChatHelper.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful login authorization has a code to exchange, and in that branch the
        // activity is handed to fetchAccessToken rather than finished here. A failure, a
        // cancellation or any other response type finishes it.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatHelper.fetchAccessToken(this, ((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }
}
