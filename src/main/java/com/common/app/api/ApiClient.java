/*
 * Builds Retrofit services for the app's REST API. Each service resolves relative paths against
 * BaseUrlConfig.BASE_URL and uses Gson conversion with RxJava2 call adaptation. getInstance lazily
 * creates one shared ApiService over a client without progress reporting. createService builds a
 * fresh service and OkHttpClient on every call, and adds a progress interceptor when a listener is
 * given. Both go through createClient, which layers logging, optional progress, request, network
 * and response interceptors over a disk cache.
 */
package com.common.app.api;

import com.common.app.AppFlags;
import com.common.app.core.base.BaseApplication;
import com.common.app.network.base.BaseUrlConfig;

import lib.media.picker.core.util.FileUtils;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Disk cache limit in bytes: 10 × 1024 × 1024 = 10,485,760, which is 10 MiB.
     */
    private final static int CACHE_SIZE = 10 * 1024 * 1024;

    private ApiService apiService;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * client.
     */
    private static volatile ApiClient instance;

    private ApiClient() {
        apiService = new Retrofit.Builder()
                .client(createClient(null))
                .baseUrl(BaseUrlConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Nothing is cached here: every call builds a new Retrofit, OkHttpClient and Cache object, so
     * callers keep the returned service for as long as they need it.
     */
    public static ApiService createService(final ProgressListener listener) {
        return new Retrofit.Builder()
                .client(createClient(listener))
                .baseUrl(BaseUrlConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient createClient(final ProgressListener listener) {
        String filePath = FileUtils.getCacheDir(BaseApplication.getInstance());
        Cache cache = new Cache(new File(filePath), CACHE_SIZE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log
        builder.addInterceptor(new HttpLoggingInterceptor().setLevel(AppFlags.enabled ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE));
        // Application interceptors run in the order added, so logging sees the request first and
        // the final response last. The progress wrapper is applied only after the request and
        // response interceptors have returned.
        if (listener != null) {
            //progress
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
                }
            });
        }

        builder.addInterceptor(Interceptors.requestInterceptor);
        builder.addNetworkInterceptor(Interceptors.networkInterceptor);
        builder.addInterceptor(Interceptors.responseInterceptor);
        builder.cache(cache);
        builder.connectTimeout(20, TimeUnit.SECONDS);
        return builder.build();
    }

    public ApiService getApiService() {
        return apiService;
    }
}
