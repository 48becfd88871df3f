/*
 * Upload credentials with a video id, request id and auth string. UploadAddress is Base64 text
 * that decodes to JSON, and getOssAddress parses that JSON with the shared Gson into an
 * OssAddress.
 */
package com.common.app.network.response;

import android.util.Base64;

import com.common.app.core.util.GsonHolder;

public class UploadVideo {

    public String UploadAddress;
    public String VideoId;
    public String RequestId;
    public String UploadAuth;

    public OssAddress getOssAddress() {
        return GsonHolder.getGson().fromJson(getUploadAddress(), OssAddress.class);
    }

    public String getUploadAddress() {
        // Decodes the bytes with the platform default charset.
        return new String(Base64.decode(UploadAddress, Base64.DEFAULT));
    }
}
