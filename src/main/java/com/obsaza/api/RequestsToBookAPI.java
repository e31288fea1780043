/*
 * Fetches the list of booking requests from the backend and hands the outcome to a three-way
 * callback. getData enqueues the Retrofit call and returns at once. The anonymous Callback later
 * sends a 2xx reply to onSuccess and a non-2xx reply to onError, with its body parsed by
 * ErrorUtils. A transport failure, or any exception thrown while handling a reply, is logged,
 * recorded with Crashlytics and reported through onFailure.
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

public class RequestsToBookAPI {
    /**
     * Nothing comes back from this method; callers get data only through callback, after the
     * request finishes.
     */
    public static void getData(VolleyCallback callback) {
        Service.getService().
                requestsToBook().
                enqueue(new Callback<List<Booking>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Booking>> call, @NonNull Response<List<Booking>> response) {
                        try {
                            if (response.isSuccessful()) {
                                // No null or empty check is made, so whatever Retrofit decoded,
                                // including null, goes straight to onSuccess.
                                List<Booking> result = response.body();
                                callback.onSuccess(result);
                            } else {
                                APIError error = ErrorUtils.parseError(response);
                                callback.onError(error);
                            }

                        } catch (Exception e) {
                            // This catch also wraps the caller's own onSuccess and onError, so if
                            // one of them throws, onFailure follows it.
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
     * The outcome decides which method runs: onSuccess for a 2xx reply, onError for any other HTTP
     * status, onFailure for network or handling errors.
     */
    public interface VolleyCallback {
        void onSuccess(List<Booking> result);
        void onFailure();
        void onError(APIError result);
    }
}
