/*
 * Outgoing wrapper: the constructor serialises the payload to JSON with the shared Gson and stores
 * only its AES-encrypted form in data.
 */
package com.common.app.network.body;

import com.common.app.core.util.AesUtil;
import com.common.app.core.util.GsonHolder;
import com.google.gson.Gson;

public class PostData<T> {
    public String data;

    public PostData(T t) {
        Gson gson = GsonHolder.getGson();
        String jsonStr = gson.toJson(t);
        this.data = AesUtil.encrypt(jsonStr);
    }
}
