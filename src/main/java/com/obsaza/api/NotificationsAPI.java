/*
 * Reads and updates notifications. getAllNotifications fetches them for an id and maps the JSON
 * object onto Notifications with Gson. setNotificationAsRead and setAllNotificationsAsRead only
 * check the reply status. Every method sends 2xx replies to onSuccess and other statuses, parsed
 * by ErrorUtils, to onError. Network errors and exceptions during handling are logged, recorded in
 * Crashlytics and sent to onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.Notifications;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsAPI {
    /**
     * Loads all notifications for id. The whole reply object is mapped onto Notifications, so a
     * 204 reply reaches onSuccess as null.
     */
    public static void getAllNotifications(int id, VolleyCallback callback) {
        Call<JsonObject> call = Service.getService().getAllNotifications(id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        Notifications notifications = gson.fromJson(response.body(), Notifications.class);
                        callback.onSuccess(notifications);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    // Also catches a JsonSyntaxException when the reply does not fit
                    // Notifications, and anything thrown by the callback.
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
     * Callback for getAllNotifications only. The mark-as-read methods use VolleyCallback2.
     */
    public interface VolleyCallback {
        void onSuccess(Notifications notifications);
        void onError(APIError error);
        void onFailure();
    }

    /**
     * Issues Service.getNotification(id) and treats any 2xx reply as success. The body is never
     * read, so an empty or unexpected body still counts as success.
     */
    public static void setNotificationAsRead(int id, VolleyCallback2 callback) {
        Call<JsonObject> call = Service.getService().getNotification(id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // Only the status code matters here, and onSuccess is never passed false.
                        callback.onSuccess(true);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    // With no body parsing on success, this mainly catches exceptions from
                    // ErrorUtils or from the callback's own methods.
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
     * Marks every notification as read in one request. No id is sent, so which notifications are
     * affected is decided inside Service.
     */
    public static void setAllNotificationsAsRead(VolleyCallback2 callback) {
        Call<JsonObject> call = Service.getService().setAllNotificationAsRead();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // As with a single notification, any 2xx status is reported as success
                        // without looking at the body.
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
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached only when no HTTP response arrived. A 4xx or 5xx status goes through
                // onError instead.
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Shared by both mark-as-read methods. Failure is reported through onError or onFailure, never
     * as a false value.
     */
    public interface VolleyCallback2 {
        void onSuccess(boolean success);
        void onError(APIError error);
        void onFailure();
    }
}
