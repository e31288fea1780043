/*
 * Signs a user in by posting a caller-built JSON body and turns the reply into a User. signIn
 * enqueues the request and returns at once. On a 2xx reply the callback first logs a "signed in"
 * action with Branch, then maps the JSON onto User with Gson and calls onSuccess. A non-2xx reply
 * is parsed by ErrorUtils and sent to onError. Network failures and exceptions raised while
 * handling a reply are logged, recorded with Crashlytics and turned into onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import io.branch.referral.Branch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInAPI {
    /**
     * body is sent as given; this method adds no fields and checks none.
     */
    public static void signIn(JsonObject body, VolleyCallback callback) {
        Service.getService().
                signIn(body).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        try {
                            if (response.isSuccessful()) {
                                // The Branch action is recorded before the body is parsed, so if
                                // parsing throws afterwards, the action has still been logged and
                                // the caller gets onFailure.
                                Branch branch = Branch.getInstance(FacebookSdk.getApplicationContext());
                                branch.userCompletedAction("signed in");

                                JsonObject result = response.body();
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                // Gson returns null for a null JsonElement, so an empty success
                                // body reaches onSuccess as a null User.
                                User user = gson.fromJson(result, User.class);
                                callback.onSuccess(user);

                            } else {
                                APIError error = ErrorUtils.parseError(response);
                                callback.onError(error);
                            }

                        } catch (Exception e) {
                            // Exceptions from the Branch call, from Gson and from the caller's own
                            // onSuccess or onError all end up here and lead to onFailure.
                            Log.e("Obsaza", "Exception: " + e.getMessage());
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
     * onSuccess receives the parsed User, onError the parsed APIError of a non-2xx reply, and
     * onFailure carries no detail.
     */
    public interface VolleyCallback {
        void onSuccess(User result);
        void onFailure();
        void onError(APIError result);
    }
}
