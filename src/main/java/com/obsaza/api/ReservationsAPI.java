/*
 * Loads the bookings for a given selection from the backend and reports them through a three-way
 * callback. getData forwards selectedMenu to Service.getReservations, enqueues the call and
 * returns at once. The Retrofit Callback sends a 2xx reply to onSuccess and a non-2xx reply to
 * onError, using ErrorUtils to parse the error body. Transport failures, and exceptions raised
 * while handling a reply, are logged, sent to Crashlytics and end in onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationsAPI {
    /**
     * selectedMenu is passed on unchanged with no check, so a null or empty value reaches the
     * request as given.
     */
    public static void getData(String selectedMenu, VolleyCallback callback) {
        Service.getService().
                getReservations(selectedMenu).
                enqueue(new Callback<List<Booking>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Booking>> call, @NonNull Response<List<Booking>> response) {
                        try {
                            if (response.isSuccessful()) {
                                // The decoded list is not checked here; a null body is handed to
                                // onSuccess as null.
                                List<Booking> result = response.body();
                                callback.onSuccess(result);
                            } else {
                                APIError error = ErrorUtils.parseError(response);
                                callback.onError(error);
                            }

                        } catch (Exception e) {
                            // Exceptions thrown inside the caller's onSuccess or onError are
                            // caught here too, so onFailure may run after one of them.
                            Log.e("Obsaza", "Exception: " + e.getMessage());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Booking>> call, @NonNull Throwable t) {
                        Log.e("Obsaza", "onFailure: " + t.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(t);
                        callback.onFailure();
                    }
                });

    }

    /**
     * Only one method is chosen by the network layer: onSuccess on a 2xx status, onError on any
     * other status, onFailure when the call fails or handling throws.
     */
    public interface VolleyCallback {
        void onSuccess(List<Booking> result);
        void onFailure();
        void onError(APIError result);
    }
}
