/*
 * Builds the Retrofit client behind ApiEndpointInterface: getService goes through provideRetrofit,
 * which wires the converters to an OkHttp client with a disk cache and a network interceptor. The
 * interceptor stamps every outgoing request with the stored user token, the app key and the saved
 * language, and rewrites responses so the cache may keep them. Nothing is held between calls, so
 * each getService call builds a new Retrofit, OkHttp client and Cache object.
 */
package com.obsaza.network;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obsaza.App;
import com.obsaza.model.User;
import com.obsaza.util.SaveLocal;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Service {
    public static ApiEndpointInterface getService() {
        return provideRetrofit().create(ApiEndpointInterface.class);
    }

    public static Retrofit provideRetrofit() {
        String BASE_URL = App.getObsazaAPIurl();
        // serializeNulls keeps JsonNull fields in request bodies as explicit nulls instead of
        // dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(provideOkHttpClient())
                .build();
    }

    private static OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(provideCacheInterceptor())
                .cache(provideCache())
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    private static Cache provideCache() {
        // On failure this stays null, and OkHttp accepts a null cache, so the client then runs
        // without disk caching instead of failing to build.
        Cache cache = null;
        try {
            // 10 * 1024 * 1024 bytes caps the cache directory at 10 MiB.
            cache = new Cache(new File(App.getInstance().getCacheDir(), "http-cache"),
                    10 * 1024 * 1024);
        } catch (Exception e) {
            Log.e("Obsaza", "Could not create Cache!");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return cache;
    }

    public static Interceptor provideCacheInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                User user = SaveLocal.getUserObject();
                // With no stored user, the Authorization header is sent as an empty string rather
                // than left out.
                String token = "";
                if (user != null) {
                    token = user.getToken();
                }
                String apiKey = App.getObsazaHeaderKey();
                String intlanguage = SaveLocal.getLanguage();
                okhttp3.Request newRequest = request.newBuilder()
                        .header("Accept", "application/json")
                        .header("Authorization", token)
                        .header("User-Key", apiKey)
                        .header("Accept-Language", intlanguage)
                        .method(request.method(), request.body())
                        .build();
                Response response = chain.proceed(newRequest);

                // Let responses be cached for five seconds
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, max-age=5")
                        .build();
            }
        };
    }
}
