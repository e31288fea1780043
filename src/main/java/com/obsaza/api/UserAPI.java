/*
 * Reads and updates a user's profile and drives phone-number verification, all through
 * asynchronous Retrofit calls. Each static method enqueues one request and returns at once; every
 * anonymous Callback follows the same pattern of onSuccess on a 2xx reply, onError with the
 * ErrorUtils-parsed body otherwise, and onFailure after logging and Crashlytics on network errors
 * or thrown exceptions. The profile methods parse the reply into a User for VolleyCallback. The
 * phone methods instead show the server's "message" text in a Toast and report a plain true
 * through VolleyCallback2.
 */
package com.obsaza.api;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAPI {
    /**
     * userId goes straight into the request; no range or sign check is done here.
     */
    public static void getUserData(int userId, VolleyCallback callback) {
        Service.getService().
                getUser(userId).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        try {
                            if (response.isSuccessful()) {
                                JsonObject result = response.body();
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                // Gson gives null for a null body, so onSuccess can receive a null
                                // User.
                                User user = gson.fromJson(result, User.class);
                                callback.onSuccess(user);

                            } else {
                                APIError error = ErrorUtils.parseError(response);
                                callback.onError(error);
                            }

                        } catch (Exception e) {
                            // Exceptions from parsing and from the caller's onSuccess or onError
                            // all land here, so onFailure may follow an onSuccess that threw.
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
     * Sends body as the update for userId and returns the User built from the server's reply, not
     * from the fields that were sent.
     */
    public static void updateUserData(int userId, JsonObject body, VolleyCallback callback) {
        Service.getService().
                updateUser(userId, body).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        try {
                            if (response.isSuccessful()) {
                                JsonObject result = response.body();
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                User user = gson.fromJson(result, User.class);
                                // As in getUserData, a null body reaches onSuccess as a null User.
                                callback.onSuccess(user);

                            } else {
                                APIError error = ErrorUtils.parseError(response);
                                callback.onError(error);
                            }
                        } catch (Exception e) {
                            // Unlike the other handlers in this class, this one logs at debug
                            // level, so the message may not appear where the others do;
                            // Crashlytics still records it.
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
     * Sends the code data in body for userId; the server's message is shown to the user before the
     * caller is told the result.
     */
    public static void verifyPhoneNumber(int userId, JsonObject body, VolleyCallback2 callback) {
        Service.getService().
                verifyPhoneCode(userId, body).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        try {
                            if (response.isSuccessful()) {
                                JsonObject result = response.body();
                                // If the body is null or has no "message" field, this line throws,
                                // which is caught below and turned into onFailure instead of
                                // onSuccess.
                                String message = result.get("message").getAsString();
                                // App.getInstance() is used as the Toast context, so the message
                                // can show without an Activity; it appears before onSuccess runs.
                                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                                // true is the only value sent here; a rejected code arrives
                                // through onError, not as false.
                                callback.onSuccess(true);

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
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        Log.e("Obsaza", "onFailure: " + t.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(t);
                        callback.onFailure();
                    }
                });
    }

    /**
     * Asks the server to send a new code for userId. Success is reported the same way as in
     * verifyPhoneNumber: Toast first, then onSuccess(true).
     */
    public static void resendPhoneCode(int userId, VolleyCallback2 callback) {
        Service.getService().
                resendPhoneCode(userId).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        try {
                            if (response.isSuccessful()) {
                                JsonObject result = response.body();
                                // A missing body or "message" field makes this throw, so the
                                // caller gets onFailure and no Toast is shown.
                                String message = result.get("message").getAsString();
                                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                                callback.onSuccess(true);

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
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        Log.e("Obsaza", "onFailure: " + t.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(t);
                        callback.onFailure();
                    }
                });
    }

    /**
     * Used by getUserData and updateUserData; onSuccess carries the User parsed from the reply.
     */
    public interface VolleyCallback {
        void onSuccess(User result);
        void onFailure();
        void onError(APIError result);
    }

    /**
     * Used by the phone verification methods. The boolean in onSuccess is always true in this
     * class; failures come through onError or onFailure.
     */
    public interface VolleyCallback2 {
        void onSuccess(boolean result);
        void onFailure();
        void onError(APIError result);
    }
}
