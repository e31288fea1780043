/*
 * Posts and deletes user-device records on the server and reports through a callback. Both methods
 * log the HTTP status first. They send 2xx replies to onSuccess, other statuses to onError through
 * ErrorUtils, and transport failures or handling exceptions to Crashlytics and then onFailure.
 * Only a 201 from postDevice is parsed into a User; every other success passes null.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevicesAPI {

    public static void postDevice(JsonObject body, final VolleyCallback callback) {
        Service.getService().postUserDevice(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("Obsaza", "Response: " + response.code());
                try {
                    if (response.isSuccessful()) {
                        // Only a 201 is parsed as a User. Any other 2xx code, such as 200 or 204,
                        // means success with no user payload.
                        if (response.code() != 201) {
                            callback.onSuccess(null);
                        } else if (response.code() == 201) {
                            try {
                                User user = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), User.class);
                                callback.onSuccess(user);
                            } catch (Exception ioex) {
                                Log.e("Obsaza", "Exception: " + ioex.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(ioex);
                                callback.onSuccess(null);
                            }
                        }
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
     * The reply body is ignored, and any 2xx status becomes onSuccess(null).
     */
    public static void deleteDevice(JsonObject body, final VolleyCallback callback) {
        Service.getService().deleteUserDevice(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("Obsaza", "Response: " + response.code());
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(null);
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
     * onSuccess may receive null: always from deleteDevice, and from postDevice for any 2xx other
     * than 201 or when a 201 body fails to parse.
     */
    public interface VolleyCallback {
        void onSuccess(User user);

        void onFailure();

        void onError(APIError error);
    }
}
