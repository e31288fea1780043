/*
 * Sends an owner's approve-or-reject decision for one booking and fetches the incoming bookings
 * for an id, each as an asynchronous Retrofit call built from Service.getService(). Both methods
 * route results the same way. A 2xx response goes to onSuccess. Any other status is turned into an
 * APIError by ErrorUtils and passed to onError. A transport failure, or an exception while
 * handling the response, is logged, recorded in Crashlytics and reported through onFailure.
 */
package com.obsaza.api;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncomingBookingsAPI {

    /**
     * Enqueues the status change and returns at once, so the result arrives later through
     * callback. On a 2xx reply the server's "message" string is shown as a long toast on the
     * application context before onSuccess(true). A body without that field, or with no body at
     * all, throws here and ends in onFailure instead.
     */
    public static void postApprovedOrRejected(String id, String status, VolleyCallback3 callback) {
        Call<JsonObject> call = Service.getService().postActionBooking(id, status);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        String message = response.body().get("message").getAsString();
                        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                        callback.onSuccess(true);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    // Exceptions from reading the body, from the toast, from ErrorUtils or from
                    // the caller's own onSuccess or onError all land here. The caller can
                    // therefore get onFailure after another of its callbacks has already run.
                    Log.e("Obsaza", "Exception: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when no HTTP response arrived, for example on a network error or a
                // timeout. A null t.getMessage() is logged as the text "null".
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Result contract for postApprovedOrRejected, where onSuccess is only ever called with true.
     */
    public interface VolleyCallback3 {
        void onSuccess(Boolean value);
        void onError(APIError error);
        void onFailure();
    }

    /**
     * The parsed list is passed through unchanged. A 204 or 205 reply, which Retrofit delivers
     * with a null body, reaches onSuccess as null rather than as an empty list.
     */
    public static void getData(String id, VolleyCallback2 callback) {
        Call<List<Booking>> call = Service.getService().getOwnerIncomingBookings(id);
        call.enqueue(new Callback<List<Booking>>() {
            @Override
            public void onResponse(Call<List<Booking>> call, Response<List<Booking>> response) {
                try {
                    if (response.isSuccessful()) {
                        List<Booking> data = response.body();
                        callback.onSuccess(data);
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
            public void onFailure(Call<List<Booking>> call, Throwable t) {
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    public interface VolleyCallback2 {
        void onSuccess(List<Booking> bookings);
        void onError(APIError error);
        void onFailure();
    }

    /**
     * Same three-way contract, but carrying a single Booking on success.
     */
    public interface VolleyCallback {
        void onSuccess(Booking booking);
        void onError(APIError error);
        void onFailure();
    }
}
