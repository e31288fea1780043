/*
 * Fetches parked locations as a raw JSON array and converts it into ParkingSpace objects with
 * Gson, so this list uses the same model class as the owner's parking spaces. A 2xx reply goes to
 * onSuccess, other statuses become an APIError through ErrorUtils for onError, and network errors
 * or exceptions during conversion go to onFailure after being logged and recorded in Crashlytics.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkedLocationsAPI {
    public static void getParkedLocations(VolleyCallback callback) {
        Call<JsonArray> call = Service.getService().getParkedLocations();
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                try {
                    JsonArray array;
                    if (response.isSuccessful()) {
                        // getAsJsonArray on a JsonArray returns the same array. A 204 reply gives
                        // a null body, so this throws and ends in onFailure.
                        array = response.body().getAsJsonArray();
                        // The anonymous TypeToken subclass keeps the ArrayList<ParkingSpace> type
                        // argument at runtime. Gson needs it to build ParkingSpace elements rather
                        // than generic maps.
                        Type listType = new TypeToken<ArrayList<ParkingSpace>>(){}.getType();
                        // An empty array yields an empty list. An element that cannot be mapped
                        // throws, and the request ends in onFailure.
                        List<ParkingSpace> parkingSpaceList = new Gson().fromJson(array, listType);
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
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Callback for getParkedLocations, carrying the converted list on success.
     */
    public interface VolleyCallback {
        void onSuccess(List<ParkingSpace> parkingSpaceList);
        void onError(APIError error);
        void onFailure();
    }
}
