/*
 * Wraps the messaging endpoints: starting a conversation, replying within one, listing
 * conversations page by page, and loading one conversation's messages. Every method enqueues a
 * Retrofit call that yields a raw JsonObject. On a 2xx reply that object is converted with Gson
 * into the model type the matching callback expects, so the model classes decide which JSON fields
 * are read. Non-2xx replies become an APIError through ErrorUtils and go to onError. Network
 * failures, and any exception during conversion or inside the callback, are logged, recorded in
 * Crashlytics and sent to onFailure.
 */
package com.obsaza.api;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obsaza.model.APIError;
import com.obsaza.model.Conversation;
import com.obsaza.model.ConversationMessages;
import com.obsaza.model.Conversations;
import com.obsaza.network.Service;
import com.obsaza.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesAPI {

    /**
     * The caller builds the whole JSON body. It is sent unchanged, and the reply is mapped to the
     * Conversation the message belongs to.
     */
    public static void postMessage(JsonObject object, VolleyCallback callback) {
        Call<JsonObject> call = Service.getService().sendMessage(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // A fresh Gson is built for each response. Pretty printing only affects
                        // output, so it has no effect on this fromJson. Gson returns null for a
                        // null JsonElement, so a 204 reply reaches onSuccess as null.
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        Conversation conversation = gson.fromJson(response.body(), Conversation.class);
                        callback.onSuccess(conversation);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    Log.e("Obsaza", "Exception: " + e.getMessage());
                    // Catches JsonSyntaxException when the reply's fields cannot be mapped onto
                    // Conversation, and also anything thrown by the callback's own methods.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached only when no HTTP response arrived. Server-side errors with a status
                // code take the onError path above instead.
                Log.e("Obsaza", "onFailure: " + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts a reply into the conversation with the given id. Apart from the endpoint and the extra
     * id, it follows postMessage step for step, including the Conversation result.
     */
    public static void replyMessage(int id, JsonObject object, VolleyCallback callback) {
        Call<JsonObject> call = Service.getService().replyMessage(id, object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        // Fields that Conversation does not declare are ignored by Gson. Declared
                        // fields that are missing from the reply keep their Java defaults: null, 0
                        // or false.
                        Conversation conversation = gson.fromJson(response.body(), Conversation.class);
                        callback.onSuccess(conversation);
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
     * Requests one page of conversations for the given id. The page number is forwarded unchanged,
     * so where numbering starts and what an out-of-range page returns are decided by the server.
     */
    public static void listAllMessages(String id, int page, VolleyCallback2 callback) {
        Call<JsonObject> call = Service.getService().getAllMessages(id, page);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        // The whole response object, not just an array, is mapped onto
                        // Conversations. A page with no entries still succeeds, with whatever
                        // empty value that class ends up holding.
                        Conversations messagesList = gson.fromJson(response.body(), Conversations.class);
                        callback.onSuccess(messagesList);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    // A reply whose shape does not match Conversations, such as an array where an
                    // object is expected, throws during fromJson and is reported here as
                    // onFailure, not as onError.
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
     * Loads the messages of a single conversation by its numeric id and maps the reply to
     * ConversationMessages.
     */
    public static void getConversation(int id, VolleyCallback3 callback) {
        Call<JsonObject> call = Service.getService().getConversation(id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        ConversationMessages messages = gson.fromJson(response.body(), ConversationMessages.class);
                        callback.onSuccess(messages);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    // Failures while mapping or inside the callback are recorded with the same
                    // "Obsaza" log tag as every other request helper.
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
     * Callback shared by postMessage and replyMessage. Both return the affected Conversation.
     */
    public interface VolleyCallback {
        void onSuccess(Conversation conversation);
        void onError(APIError error);
        void onFailure();
    }

    /**
     * Callback for listAllMessages, carrying one page of conversations.
     */
    public interface VolleyCallback2 {
        void onSuccess(Conversations messagesList);
        void onError(APIError error);
        void onFailure();
    }

    /**
     * Callback for getConversation, carrying that conversation's messages.
     */
    public interface VolleyCallback3 {
        void onSuccess(ConversationMessages messages);
        void onError(APIError error);
        void onFailure();
    }
}
