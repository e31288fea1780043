/*
 * Fetches the popular locations for a country and hands them to a VolleyCallback. A 2xx status
 * gives the parsed list, any other status gives the error parsed by ErrorUtils, and a transport
 * failure or a thrown exception gives onFailure after a Crashlytics report.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.obsaza.model.PopularLocation;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularLocationsAPI {

    public static void getPopularLocations(int countryId, VolleyCallback callback){
        Call<JsonArray> call = Service.getService().getPopularLocations(countryId);
        call.enqueue(new Callback<JsonArray>(){
            @Override
            public void onResponse(Call<JsonArray> call,
                                   Response<JsonArray> response) {
                try {
                    if (response.isSuccessful()) {
                        // A 2xx reply with a null body throws here, and the caller receives
                        // onFailure.
                        JsonArray jsonArray = response.body().getAsJsonArray();
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // erasure would drop, so Gson builds PopularLocation objects rather than
                        // generic maps.
                        Type listType = new TypeToken<ArrayList<PopularLocation>>(){}.getType();
                        List<PopularLocation> popularLocations = new Gson().fromJson(jsonArray, listType);
                        callback.onSuccess(popularLocations);

                    } else {
                        com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                        callback.onError(apiError);
                    }
                } catch (Exception e){
                    //Log exception to console and report to crashlytics
                    String message = "Exception: " + e.getMessage();
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }

            }
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    // Callback Interfaces
    public interface VolleyCallback {
        /**
         * Receives the locations in the order of the server's array.
         */
        void onSuccess(List<PopularLocation> popularLocations);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }


}
