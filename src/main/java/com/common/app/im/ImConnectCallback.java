/*
 * ImHelper.connectWithCallback calls onSuccess on this after a connect attempt.
 */
package com.common.app.im;

public interface ImConnectCallback {

    void onSuccess();

}
