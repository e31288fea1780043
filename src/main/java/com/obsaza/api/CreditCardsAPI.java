/*
 * Lists, creates, sets as default and deletes the payment cards of the user returned by
 * App.getCurrentUser(). Each method reads that user's id before enqueueing, so a null current user
 * throws a NullPointerException to the caller instead of reaching the callback. getData receives a
 * list already built by Retrofit, and the other three map the JSON reply to one PaymentMethod with
 * Gson. In all four, non-2xx replies go to onError through ErrorUtils, and transport failures or
 * handling exceptions go to Crashlytics and then onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.model.APIError;
import com.obsaza.model.PaymentMethod;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditCardsAPI {

    public static void getData(final VolleyCallback callback) {
        int userId = App.getCurrentUser().getUser().getId();
        Service.getService().getCreditCards(userId).enqueue(new Callback<List<PaymentMethod>>() {
            @Override
            public void onResponse(Call<List<PaymentMethod>> call, Response<List<PaymentMethod>> response) {
                try {
                    if (response.isSuccessful()) {
                        // Retrofit's converter has already built the list; a 2xx reply with no
                        // body arrives as null and is passed on unchanged.
                        List<PaymentMethod> items = response.body();
                        callback.onSuccess(items);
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
            public void onFailure(Call<List<PaymentMethod>> call, Throwable t) {
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Sends the caller's body unchanged to create a card for the current user; the reply is the
     * new PaymentMethod.
     */
    public static void createCard(JsonObject body, final VolleyCallback2 callback) {
        int userId = App.getCurrentUser().getUser().getId();
        Service.getService().createCreditCard(userId, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        PaymentMethod card = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), PaymentMethod.class);
                        callback.onSuccess(card);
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
     * Only the card's id is sent, and the body always sets "default" to true, so this call can
     * make a card the default but cannot clear that flag.
     */
    public static void updateCard(PaymentMethod card, final VolleyCallback2 callback) {
        int userId = App.getCurrentUser().getUser().getId();
        String cardId = card.getId();
        JsonObject body = new JsonObject();
        body.addProperty("default", true);
        Service.getService().setDefaultCard(userId, cardId, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // This local hides the card parameter, so onSuccess gets the server's copy
                        // of the card, not the object passed in.
                        PaymentMethod card = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), PaymentMethod.class);
                        callback.onSuccess(card);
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
     * The delete reply is still parsed as a PaymentMethod; an empty body gives onSuccess a null
     * card.
     */
    public static void deleteCard(String cardId, final VolleyCallback2 callback) {
        int userId = App.getCurrentUser().getUser().getId();
        Service.getService().deleteCreditCard(userId, cardId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        PaymentMethod card = new GsonBuilder().setPrettyPrinting().create().fromJson(response.body(), PaymentMethod.class);
                        callback.onSuccess(card);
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
     * Used only by getData; each request calls one of these, plus onFailure if the caller's
     * handler throws.
     */
    public interface VolleyCallback {
        void onSuccess(List<PaymentMethod> result);

        void onFailure();

        void onError(APIError error);
    }

    /**
     * Shared by createCard, updateCard and deleteCard, each of which passes on the card the server
     * returned.
     */
    public interface VolleyCallback2 {
        void onSuccess(PaymentMethod card);

        void onFailure();

        void onError(APIError error);
    }
}
