/*
 * Builds one shared Retrofit instance for the wallpaper API, backed by an OkHttpClient with a disk
 * cache, a cache-header interceptor and body logging. getInstance creates it on first call. The
 * constructor keeps the application context, builds the client from it, then builds Retrofit with
 * a Gson converter. CacheInterceptor and isNetworkAvailable read that same context, so that when
 * the device is offline, requests are answered from the cache instead of the network.
 */
package com.live.screen.locker.wallpaper.applock.home.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile RetrofitClient instance;
    private Retrofit       retrofit;
    private Context        context;

    /**
     * The context must be set before buildClient runs, because buildClient reads
     * context.getCacheDir(); a null context leaves the field null, and construction fails there.
     */
    private RetrofitClient(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // The system property "wall.server.url" points the app at another content server (tests: this machine).
        retrofit = new Retrofit.Builder().client(buildClient()).baseUrl(System.getProperty("wall.server.url", "https://s1.api-server.example/"))
            .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument, so the first caller must pass a non-null context.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient(context);
                }
            }
        }
        return instance;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheFile = new File(context.getCacheDir(), "screenresponsxe");
        // 1024 * 1024 * 10 = 10,485,760 bytes, the most OkHttp keeps on disk before evicting old
        // entries.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);

        builder.cache(cache);

        // The same interceptor runs twice. As an application interceptor it can force a cache read
        // before the cache is consulted; as a network interceptor it rewrites response headers
        // before the cache stores them.
        builder.interceptors().add(new CacheInterceptor());
        builder.networkInterceptors().add(new CacheInterceptor());

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }


    /**
     * 拦截器
     */
    public class CacheInterceptor implements Interceptor {

        @Override public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            boolean connected = isNetworkAvailable(context);
            // Offline, FORCE_CACHE makes OkHttp answer from the cache only; with nothing cached,
            // it returns a 504 response instead of touching the network.
            if (!connected) {
                request =
                    request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }

            Response response = chain.proceed(request);
            if (connected) {
                response = response
                    .newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=86400")
                    .build();

            } else {
                response = response
                    .newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control","public, only-if-cached, max-stale=172800")
                    .build();
            }
            return response;
        }
    }

    /**
     * Returns true only when an active network exists and NetworkInfo.isAvailable() holds; it does
     * not check that the server itself is reachable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }
}
