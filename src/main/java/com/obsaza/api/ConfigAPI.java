/*
 * Posts a configuration request and returns the server's Config through a callback. A 2xx body is
 * mapped with Gson, any other status becomes an APIError from ErrorUtils, and transport failures
 * or exceptions while handling the reply go to Crashlytics and then onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.Config;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigAPI {

    public static void postData(JsonObject body, final VolleyCallback callback) {
        Service.getService().postConfig(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // A new Gson is built for each reply; pretty printing affects only
                        // serialization, so it has no effect on this parse.
                        Config item = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), Config.class);
                        callback.onSuccess(item);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    Log.e("Obsaza", "Exception: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Each request calls one of these; onFailure also follows if the caller's own onSuccess or
     * onError throws.
     */
    public interface VolleyCallback {
        void onSuccess(Config config);

        void onFailure();

        void onError(APIError error);
    }
}
