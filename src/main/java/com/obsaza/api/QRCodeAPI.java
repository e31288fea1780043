/*
 * Requests a QR barcode and a digital parking pass for the current user, whose id comes from
 * App.getCurrentUser(). Each method enqueues a Retrofit call and reports through its own callback:
 * 2xx gives onSuccess, any other status gives onError via ErrorUtils, and a transport failure or a
 * thrown exception gives onFailure after logging and a Crashlytics report. The two methods treat a
 * missing current user differently.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.model.DigitalParkingPass;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QRCodeAPI {

    /**
     * Precondition: App.getCurrentUser() must be non-null. Otherwise a NullPointerException is
     * thrown to the caller right away, before any request is made and before any callback method
     * can run.
     */
    public static void generateQRCode(VolleyCallback callback) {
        int myId = App.getCurrentUser().getUser().getId();
        Call<JsonObject> call = Service.getService().generateQRCode(myId);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // The reply must carry a string barcode field, which is passed to the
                        // caller unchanged; a null body or a missing field ends in onFailure.
                        JsonObject jsonObject = response.body();
                        //Parsing barcode
                        String barcode = jsonObject.get("barcode").getAsString();
                        callback.onSuccess(barcode);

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
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String message = "onFailure: " + t.getMessage();
                Log.e("Obsaza", message);
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * When App.getCurrentUser() is null, nothing is requested and no callback method is ever
     * called, so a caller waiting on the callback gets no answer.
     */
    public static void digitalParkingPass(VolleyCallback2 callback) {
        if(App.getCurrentUser() != null) {
            int myId = App.getCurrentUser().getUser().getId();
            Call<JsonObject> call = Service.getService().digitalParkingPass(myId);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body is already a JsonObject, so fromJson maps the tree straight
                            // onto DigitalParkingPass; pretty printing has no effect on parsing.
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            DigitalParkingPass digitalParkingPass = gson.fromJson(response.body(),
                                    DigitalParkingPass.class);
                            callback.onSuccess(digitalParkingPass);

                        } else {
                            com.obsaza.model.APIError apiError = ErrorUtils.parseError(response);
                            callback.onError(apiError);
                        }
                    } catch (Exception e) {
                        //Log exception to console and report to crashlytics
                        String message = "Exception: " + e.getMessage();
                        Log.e("Obsaza", message);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        callback.onFailure();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    String message = "onFailure: " + t.getMessage();
                    Log.e("Obsaza", message);
                    FirebaseCrashlytics.getInstance().recordException(t);
                    callback.onFailure();
                }
            });
        }
    }

    public interface VolleyCallback {
        /**
         * Receives the barcode string exactly as the server sent it.
         */
        void onSuccess(String barcode);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }

    public interface VolleyCallback2 {
        /**
         * Receives the DigitalParkingPass parsed from the reply.
         */
        void onSuccess(DigitalParkingPass digitalParkingPass);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }
}
