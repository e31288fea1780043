/*
 * Wraps the invite and coupon endpoints. Each method enqueues a Retrofit call from
 * Service.getService() and answers through its own callback interface. A 2xx status gives
 * onSuccess with the parsed model, any other status gives onError with the error parsed by
 * ErrorUtils, and a transport failure or any exception while handling the reply gives onFailure
 * after logging and a Crashlytics report. The methods share no state and can be called in any
 * order.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obsaza.model.ClaimedCoupon;
import com.obsaza.model.Coupon;
import com.obsaza.model.Invite;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeAPI {



    /**
     * Fetches the invite and parses the whole reply object as an Invite; a null body on a 2xx
     * reply ends in onFailure.
     */
    public static void getInvite(VolleyCallback callback){
        Call<JsonObject> call = Service.getService().getInvite();
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        Invite invite = gson.fromJson(response.body(), Invite.class);
                        callback.onSuccess(invite);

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

    public static void getCoupons(VolleyCallback3 callback){
        Call<JsonObject> call = Service.getService().getCoupons();
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // The coupon list sits under a coupons key of the reply object rather than
                        // at the top level. If that key is missing, get returns null and the next
                        // call throws, which ends in onFailure rather than onError.
                        JsonObject jsonObject = response.body().getAsJsonObject();
                        JsonArray jsonArray = jsonObject.get("coupons").getAsJsonArray();
                        // The TypeToken keeps the Coupon element type through erasure, so Gson
                        // builds Coupon objects rather than generic maps.
                        Type listType = new TypeToken<ArrayList<Coupon>>(){}.getType();
                        List<Coupon> couponList = new Gson().fromJson(jsonArray, listType);
                        callback.onSuccess(couponList);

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


    /**
     * Posts a coupon request with a body the caller built and parses a 2xx reply as a
     * ClaimedCoupon; any other status reaches the caller as onError.
     */
    public static void postCoupon(JsonObject postObject, VolleyCallback2 callback){
        Call<JsonObject> call = Service.getService().postCoupon(postObject);
        call.enqueue(new Callback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        ClaimedCoupon claimedCoupon = gson.fromJson(response.body(), ClaimedCoupon.class);
                        callback.onSuccess(claimedCoupon);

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

    // ################ Callback Interfaces ###############
    public interface VolleyCallback{
        /**
         * Receives the Invite parsed from getInvite.
         */
        void onSuccess(Invite invite);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }

    public interface VolleyCallback3{
        /**
         * Receives the coupons in the order of the server's array.
         */
        void onSuccess(List<Coupon> couponList);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }

    public interface VolleyCallback2{
        /**
         * Receives the ClaimedCoupon returned by postCoupon.
         */
        void onSuccess(ClaimedCoupon claimedCoupon);
        void onFailure();
        void onError(com.obsaza.model.APIError apiError);
    }
}
