package com.common.app.api;

import com.common.app.AppFlags;
import com.common.app.core.base.BaseApplication;
import com.common.app.network.base.BaseUrlConfig;

import f.a0;
import f.d0;
import f.d_2;
import f.i0;
import f.n0.a;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private final static int CACHE_SIZE = 10 * 1024 * 1024;

    private ApiService apiService;
    private static ApiClient instance;

    private ApiClient() {
        apiService = new Retrofit.Builder()
                .client(createClient(null))
                .baseUrl(BaseUrlConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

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
                instance = new ApiClient();
            }
        }
        return instance;
    }

    private static d0 createClient(final ProgressListener listener) {
        String filePath = c.j.a.a.d.a.c(BaseApplication.getInstance());
        d_2 cache = new d_2(new File(filePath), CACHE_SIZE);
        d0.a builder = new d0.a();
        //log
        builder.a(new a().c(AppFlags.enabled ? a.a_2.BODY : a.a_2.NONE));
        if (listener != null) {
            //progress
            builder.a(new a0() {
                @Override
                public i0 intercept(a0.a chain) throws IOException {
                    i0 response = chain.proceed(chain.request());
                    return response.N().b(new ProgressResponseBody(response.a(), listener)).c();
                }
            });
        }

        builder.a(Interceptors.requestInterceptor);
        builder.b(Interceptors.networkInterceptor);
        builder.a(Interceptors.responseInterceptor);
        builder.e(cache);
        builder.g(20, TimeUnit.SECONDS);
        return builder.d();
    }

    public ApiService getApiService() {
        return apiService;
    }
}
