// Stand-in for the Facebook Android SDK's GraphRequest, for /me only: answers with the profile of
// the account the access token belongs to (handed to login.LoginManager.handAccount), limited to
// the requested "fields". A token that is no longer the current one (logged out) gets an error.
// The answer arrives on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                    callback.onCompleted(null, new GraphResponse(GraphRequest.this,
                            new FacebookException("Error validating access token: the session is invalid.")));
                    return;
                }

                JSONObject profile = accessToken.getProfile();
                JSONObject result = new JSONObject();
                String fields = parameters.getString("fields");
                try {
                    if (fields == null) {
                        result = new JSONObject(profile.toString());
                    } else {
                        for (String field : fields.split(",")) {
                            String name = field.trim();
                            if (profile.has(name)) {
                                result.put(name, profile.get(name));
                            }
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(GraphRequest.this, new FacebookException(e.getMessage())));
                    return;
                }
                callback.onCompleted(result, new GraphResponse(GraphRequest.this, null));
            }
        });
    }
}
