/*
 * Lazily builds one process-wide OkHttpClient with 10 second timeouts, an 80 MB disk cache on
 * external storage, and an interceptor that switches cache rules on network availability.
 * getClient uses double-checked locking. initCache must run first, because it fills the cache and
 * interceptor fields the builder reads. The interceptor keeps the Context of the first call for
 * every later request.
 */
package com.dallarex.rxhttp.client;

import android.content.Context;
import android.os.Environment;

import com.dallarex.rxhttp.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientFactory {
    private static OkHttpClient client;
    private static Cache cache;
    private static Interceptor cacheInterceptor;

    public static OkHttpClient getClient(Context context) {
        if (client == null) {
            synchronized (OkHttpClientFactory.class) {
                if (client == null) {
                    initCache(context);
                    client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .cache(cache)
                            .addInterceptor(cacheInterceptor)
                            .followSslRedirects(true).build();
                }
            }
        }
        return client;
    }

    private static void initCache(final Context context) {
        // 1024 * 1024 * 80 = 83,886,080 bytes.
        int maxCacheSize = 1024 * 1024 * 80;
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "AHome/cache");
        cache = new Cache(cacheDir, maxCacheSize);

        cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Offline, FORCE_CACHE lets the request be answered only from the cache; OkHttp
                // gives a 504 response when nothing is cached.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                }
                Response response = chain.proceed(request);
                // Availability is checked again after the call. Online, max-age 0 makes the stored
                // copy stale at once, so it is revalidated next time. Offline, cached copies stay
                // usable for 60 * 60 * 24 * 21 = 1,814,400 seconds.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    response = response.newBuilder().header("Cache-Control", "public, max-age=" + 0)
                            .removeHeader("YuShu")
                            .build();
                } else {
                    int maxStale = 60 * 60 * 24 * 21; // 离线时缓存保存三周
                    response = response.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("nyn")
                            .build();
                }
                return response;
            }
        };
    }
}
