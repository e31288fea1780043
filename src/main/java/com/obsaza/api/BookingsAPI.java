/*
 * Wraps the booking endpoints of the Retrofit service in static methods that enqueue a request and
 * answer through a three-way callback. A 2xx body is mapped with Gson to a Booking, or, for gate
 * opening, read as a message string, and passed to onSuccess. Any other status becomes an APIError
 * from ErrorUtils and goes to onError. A transport failure or an exception while handling the
 * reply is logged, sent to Crashlytics and reported as onFailure with no details. cancelBooking
 * and postOpenGate call the same action endpoint and differ only in the action string and in how
 * they read the reply.
 */
package com.obsaza.api;

import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import io.branch.referral.Branch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingsAPI {

    public static void postData(int userId, JsonObject body, final VolleyCallback callback) {
        Service.getService().postBooking(userId, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // The Branch event is recorded before parsing, so it still counts when
                        // parsing fails and the caller gets onFailure.
                        Branch.getInstance(FacebookSdk.getApplicationContext()).userCompletedAction("made a booking");
                        // If the body is null, Gson returns null, so onSuccess receives a null
                        // Booking.
                        Booking item = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), Booking.class);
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
     * Sends the action string to the booking's action endpoint and expects the updated Booking
     * back.
     */
    public static void cancelBooking(String bookingId, String action, final VolleyCallback callback) {
        Service.getService().postActionBooking(bookingId, action).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Booking item = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), Booking.class);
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

    public static void postOpenGate(String bookingId, String action, final VolleyCallback2 callback) {
        Service.getService().postActionBooking(bookingId, action).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // A null body throws here and ends in onFailure; a body without "message"
                        // yields "Success".
                        JsonElement msgElement = response.body().get("message");
                        String message = msgElement != null ? msgElement.getAsString() : "Success";
                        callback.onSuccess(message);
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
     * Fetches one booking by id, with the same parsing and error routing as postData but no Branch
     * event.
     */
    public static void getBookingId(String bookingId, final VolleyCallback callback) {
        Service.getService().getBooking(bookingId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Booking item = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), Booking.class);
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
     * Each request calls one of these, plus onFailure when the caller's own onSuccess or onError
     * throws. onFailure carries no cause; only onError gets the server's details.
     */
    public interface VolleyCallback {
        void onSuccess(Booking booking);

        void onFailure();

        void onError(APIError error);
    }

    /**
     * Same contract as VolleyCallback, but success delivers the server's message text instead of a
     * Booking.
     */
    public interface VolleyCallback2 {
        void onSuccess(String status);

        void onFailure();

        void onError(APIError error);
    }
}
