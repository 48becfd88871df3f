/*
 * Server response envelope; getData decrypts the encrypted data string with AesUtil and parses the
 * JSON via the shared Gson into the given type.
 */
package com.common.app.network.base;

import com.common.app.core.util.AesUtil;
import com.common.app.core.util.GsonHolder;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class BaseResponse<T> {
    public String msg;
    public int status = -1;
    public String data;

    public T getData(Type t) {
        String jsonStr = AesUtil.decrypt(data);
        Gson gson = GsonHolder.getGson();
        return gson.fromJson(jsonStr, t);
    }
}
