/*
 * Three OkHttp interceptors for the shared client: requestInterceptor adds the stored login token
 * to each outgoing request, networkInterceptor rewrites the response's caching headers from a
 * per-request "cache" header, and responseInterceptor passes every call through unchanged.
 */
package com.common.app.api;

import android.text.TextUtils;

import com.common.app.api.session.UserManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The login token on each request, and the "cache" request header turned into a cache lifetime.
 */
public class Interceptors {

    public static final String TOKEN_HEADER = "token";

    public static Interceptor requestInterceptor = chain -> {
        String token = UserManager.getInstance().getToken();
        Request.Builder builder = chain.request().newBuilder();
        // With a null or empty token the request goes out without the header rather than with an
        // empty value.
        if (!TextUtils.isEmpty(token)) {
            builder.header(TOKEN_HEADER, token);
        }
        return chain.proceed(builder.build());
    };

    public static Interceptor networkInterceptor = chain -> {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String cache = request.header("cache");
        if (TextUtils.isEmpty(cache)) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + cache)
                .build();
    };

    public static Interceptor responseInterceptor = chain -> chain.proceed(chain.request());
}
