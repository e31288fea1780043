/*
 * Fetches the list of parking spaces from getMyParkingSpaces. No id is passed, so whose spaces
 * they are is settled inside Service. Results reach VolleyCallback as a list, an APIError built by
 * ErrorUtils, or a failure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyParkingSpacesAPI {

    /**
     * Returns the enqueued Call so the caller can cancel it. Retrofit reports a cancelled call
     * through onFailure, so cancelling still runs callback.onFailure and records the cancellation
     * in Crashlytics.
     */
    public static Call getData(VolleyCallback callback) {
        Call<List<ParkingSpace>> call = Service.getService().getMyParkingSpaces();
        call.enqueue(new Callback<List<ParkingSpace>>() {
            @Override
            public void onResponse(Call<List<ParkingSpace>> call, Response<List<ParkingSpace>> response) {
                try {
                    if (response.isSuccessful()) {
                        // Passed through as is. A 204 reply gives null here, not an empty list.
                        List<ParkingSpace> parkingSpaceList = response.body();
                        callback.onSuccess(parkingSpaceList);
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
            public void onFailure(Call<List<ParkingSpace>> call, Throwable t) {
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
        return call;
    }

    public interface VolleyCallback {
        void onSuccess(List<ParkingSpace> parkingSpaceList);
        void onError(APIError error);
        void onFailure();
    }
}
