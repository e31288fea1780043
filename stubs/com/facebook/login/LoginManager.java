// Stand-in for the Facebook Android SDK's LoginManager. Facebook sign-in cannot be reached here: the
// login signs in the account that a test or the start command handed over through the one hook,
//
//     LoginManager.handAccount(JSONObject profile)
//
// where profile is what GraphRequest's /me then answers, e.g.
//     {"id":"10001","first_name":"Ann","last_name":"Byrne","email":"ann@example.com",
//      "gender":"female","picture":{"data":{"url":"http://localhost:8089/avatar.png"}}}
// "id" is the account's user id (AccessToken.getUserId). The account stays handed until
// handAccount(null). With no account handed the login is cancelled (FacebookCallback.onCancel).
// As with the real login screen, the outcome reaches the activity's onActivityResult (on the main
// looper), which passes it to CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    /** The request code under which a login's result reaches the activity. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final String EXTRA_PROFILE = "facebook_profile";

    private static LoginManager sInstance;
    private static JSONObject handedAccount;

    /** The hook: the account the next logins sign in; null means none (logins are cancelled). */
    public static void handAccount(JSONObject profile) {
        handedAccount = profile;
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (handedAccount != null) {
            data.putExtra(EXTRA_PROFILE, handedAccount.toString());
            resultCode = Activity.RESULT_OK;
        }

        final int finalResultCode = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, LOGIN_REQUEST_CODE, finalResultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_PROFILE)) {
                    callback.onCancel();
                    return;
                }

                JSONObject profile;
                try {
                    profile = new JSONObject(data.getStringExtra(EXTRA_PROFILE));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                String userId = profile.optString("id");
                if (userId.isEmpty()) {
                    callback.onError(new FacebookException("The handed account has no id."));
                    return;
                }

                AccessToken accessToken = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
                        userId, profile);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
