/*
 * Posts an availability query for a user and returns the quoted PriceCard through a callback. A
 * 2xx body is mapped to PriceCard with Gson, and any other status becomes an APIError from
 * ErrorUtils. Transport failures and exceptions while handling the reply are sent to Crashlytics
 * and reported as onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.PriceCard;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckAvailabilityAPI {

    public static void postData(int userId, JsonObject body, final VolleyCallback callback) {
        Service.getService().checkAvailability(userId, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        PriceCard item = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), PriceCard.class);
                        callback.onSuccess(item);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    // This path logs at debug level while the transport-failure path logs at error
                    // level; both still reach Crashlytics.
                    Log.d("Obsaza", "Exception: " + e.getMessage());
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
     * Each request calls one of these; an exception thrown by the caller's onSuccess or onError is
     * caught above and followed by onFailure.
     */
    public interface VolleyCallback {
        void onSuccess(PriceCard card);

        void onFailure();

        void onError(APIError error);
    }
}
