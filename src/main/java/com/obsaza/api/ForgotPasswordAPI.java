/*
 * Posts a forgot-password request and reports through a callback whether the server accepted it,
 * without reading the reply body. A 2xx status calls onSuccess, any other status becomes an
 * APIError from ErrorUtils, and transport failures go to Crashlytics and onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordAPI {

    public static void post(JsonObject body, final VolleyCallback callback) {
        Service.getService().forgotPassword(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    APIError error = ErrorUtils.parseError(response);
                    callback.onError(error);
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

    public interface VolleyCallback {
        void onSuccess();

        void onFailure();

        void onError(APIError error);
    }
}
