/*
 * Holds one Retrofit instance for the server host saved in preferences. It is built on the shared
 * OkHttpClient with FastJson conversion and RxJava2 call adapters. getInstance reads the host on
 * every call and rebuilds when the host differs; createService turns an API interface into a
 * working implementation.
 */
package com.dallarex.rxhttp.retrofit;

import android.content.Context;

import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.rxhttp.client.OkHttpClientFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * retrofit封装
 */
public class RetrofitClient {
    private static volatile RetrofitClient instance;
    private Retrofit retrofit;
    /**
     * Kept so getInstance can tell whether the saved host has changed.
     */
    private final String host;

    private RetrofitClient(Context context, String host) {
        this.host = host;

        retrofit = new Retrofit.Builder()
                .client(OkHttpClientFactory.getClient(context))
                .baseUrl("http://" + host + ":8066/index.php/")
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    // Built again when the server setting has changed since.
    public static RetrofitClient getInstance(Context context) {
        String host = PrefsUtils.getServerHost(context);
        if (instance == null || !instance.host.equals(host)) {
            synchronized (RetrofitClient.class) {
                // Checked again under the lock so threads that raced past the first test build
                // only one instance.
                if (instance == null || !instance.host.equals(host))
                    instance = new RetrofitClient(context, host);
            }
        }
        return instance;
    }

    public <T> T createService(Class<T> service) {
        // Each call makes a new proxy bound to the current Retrofit, so services from before a
        // host change keep the old host.
        return retrofit.create(service);
    }

}
