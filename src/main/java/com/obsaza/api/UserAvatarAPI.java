/*
 * Uploads a user's avatar as a multipart part and reports the updated record through a three-way
 * callback. uploadAvatar enqueues the request and returns at once. On a 2xx reply the body is
 * parsed with Gson into User.User_, not into User as the other user calls do, and passed to
 * onSuccess. A non-2xx reply is parsed by ErrorUtils and sent to onError. Network failures and
 * exceptions raised while handling a reply are logged and recorded with Crashlytics, then sent to
 * onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAvatarAPI {
    /**
     * The caller builds file, including its part name and media type; this method forwards it with
     * user_id unchanged.
     */
    public static void uploadAvatar(int user_id, MultipartBody.Part file, VolleyCallback callback) {
        Service.getService().
                uploadUserAvatar(user_id, file).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        try {
                            if (response.isSuccessful()) {
                                JsonObject result = response.body();
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                // A null body gives a null User.User_, which onSuccess receives as
                                // is.
                                User.User_ user = gson.fromJson(result, User.User_.class);
                                callback.onSuccess(user);

                            } else {
                                APIError error = ErrorUtils.parseError(response);
                                callback.onError(error);
                            }

                        } catch (Exception e) {
                            // This handler logs at debug level, unlike onFailure below;
                            // Crashlytics records the exception either way, including ones thrown
                            // by the caller's own callbacks.
                            Log.d("Obsaza", "Exception: " + e.getMessage());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        Log.e("Obsaza", "onFailure: " + t.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(t);
                        callback.onFailure();
                    }
                });

    }

    /**
     * onSuccess takes the nested User.User_ type, so callers get the inner user record rather than
     * a full User.
     */
    public interface VolleyCallback {
        void onSuccess(User.User_ result);
        void onFailure();
        void onError(APIError result);
    }
}
