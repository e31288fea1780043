/*
 * Signs the user in through Facebook as soon as the screen opens and registers the account with
 * the app's backend. onCreate reads whether it was started from the profile, creates the
 * CallbackManager and starts the Facebook login. The login result comes back through
 * onActivityResult into that manager, whose callback then asks the Graph API for the user's
 * profile fields. Those fields, the access token, the saved region and device details are combined
 * into one JSON body for SocialSignInAPI. On success the returned user becomes App.currentUser and
 * is saved locally, and then the screen either closes or reopens the main screen.
 */
package com.obsaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.SocialSignInAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Arrays;

import org.json.JSONObject;

public class ConnectingOnFacebookActivity extends FragmentActivity {
    /**
     * Must exist before onFblogin registers its callback and before any onActivityResult call,
     * which forwards into it.
     */
    public CallbackManager callbackmanager;
    /**
     * Stays false when the intent carries no extras, and decides where to go after a successful
     * sign-in.
     */
    private boolean isLoginInFromProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_on_facebook);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isLoginInFromProfile = bundle.getBoolean("isFromProfile");
        }

        Utils.hideSoftKeyboard(this);

        callbackmanager = CallbackManager.Factory.create();

        onFblogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result never reaches the callback registered
        // in onFblogin.
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    private void onFblogin() {

        // Requests email, public profile and friends read permissions; the outcome of the login
        // screen is delivered later, through onActivityResult, to the callback registered just
        // below.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
        LoginManager.getInstance()
                .registerCallback(callbackmanager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(final LoginResult loginResult) {
                                System.out.println("Success LoginManager");

                                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject json, GraphResponse response) {
                                        // A Graph error is logged to Crashlytics and shown as a
                                        // toast, and the backend is not contacted.
                                        if (response.getError() != null) {
                                            System.out.println("ERROR");

                                            FirebaseCrashlytics.getInstance().log(response.getError().toString());

                                            Toast.makeText(App.getInstance(), "Log-out from Facebook. Try again later please!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            System.out.println("Success GraphRequest");

                                            String jsonresult = String.valueOf(json);
                                            System.out.println("JSON Result: " + jsonresult);

                                            saveNewUserOnBackend(json, response);
                                        }

                                    }

                                });
                                Bundle parameters = new Bundle();
                                // These are comma-separated Graph fields; createJsonObject reads
                                // id, first_name, last_name, email, gender and picture from the
                                // reply.
                                parameters.putString("fields", "id, first_name, last_name, email, gender, picture, verified");

                                request.setParameters(parameters);
                                request.executeAsync();

                            }

                            @Override
                            public void onCancel() {
                                Log.d("Obsaza", "On cancel");
                                // Cancelling the login, or a login error, closes the screen
                                // without signing in.
                                finish();
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Log.d("Obsaza", e.toString());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                finish();
                            }
                        });

    }

    /**
     * Builds a body with auth (provider, uid, info, credentials), region_id and device. Nested
     * objects are attached to their parents first and filled in afterwards; Gson's add keeps the
     * same object, so properties added later still appear in the returned body.
     */
    private JsonObject createJsonObject(JSONObject json, GraphResponse response) {
        JsonObject jsonObject = new JsonObject();

        JsonObject authJsonObject = new JsonObject();
        JsonObject infoJsonObject = new JsonObject();
        JsonObject credentialsJsonObject = new JsonObject();

        jsonObject.add("auth", authJsonObject);
        authJsonObject.add("info", infoJsonObject);
        authJsonObject.add("credentials", credentialsJsonObject);

        // Runs outside the try block, so it needs a region object already saved locally.
        jsonObject.addProperty("region_id", SaveLocal.getRegionObject().getId());

        JsonObject deviceJsonObject = new JsonObject();
        deviceJsonObject.addProperty("device_os_cd", 0);
        deviceJsonObject.addProperty("device_os_version", Build.VERSION.RELEASE);
        deviceJsonObject.addProperty("device_unique_id", Utils.getDeviceId(this));
        deviceJsonObject.addProperty("obsaza_app_version", App.getAppVersion());
        deviceJsonObject.addProperty("registration_token", Utils.getRefreshedToken());

        jsonObject.add("device", deviceJsonObject);

        try {
            authJsonObject.addProperty("provider", "facebook");
            // The uid comes from the access token attached to the Graph request, not from the JSON
            // reply.
            authJsonObject.addProperty("uid", response.getRequest().getAccessToken().getUserId().toString());

            if (!json.isNull("id")) {
                infoJsonObject.addProperty("id", json.getString("id"));
            }
            // Missing name parts become empty strings, so a reply with only the first name Sam
            // yields the name Sam followed by a trailing space.
            String firstName = !json.isNull("first_name") ? json.getString("first_name") : "";
            String lastName = !json.isNull("last_name") ? json.getString("last_name") : "";
            infoJsonObject.addProperty("name", firstName + " " + lastName);
            if (!json.isNull("email")) {
                infoJsonObject.addProperty("email", json.getString("email"));
            }
            if (!json.isNull("gender")) {
                infoJsonObject.addProperty("gender", json.getString("gender"));
            }
            // Unlike the other fields, picture is not checked first. If it or its data url is
            // absent, the JSONException jumps to the catch, the token and expiry fields are
            // skipped, and the partly filled body is still returned.
            infoJsonObject.addProperty("image", json.getJSONObject("picture").getJSONObject("data").getString("url"));

            credentialsJsonObject.addProperty("token", response.getRequest().getAccessToken().getToken().toString());
            credentialsJsonObject.addProperty("expires_at", "");
            credentialsJsonObject.addProperty("expires", "true");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return jsonObject;
    }

    //SAVE NEW USER
    private void saveNewUserOnBackend(JSONObject json, GraphResponse response) {
        final JsonObject jsonObject = createJsonObject(json, response);
        SocialSignInAPI.postData(jsonObject, new SocialSignInAPI.VolleyCallback() {
            @Override
            public void onSuccess(final User result) {
                Log.d("Obsaza", "Success :)");

                AnalyticsUtils.trackEvent("connected_with_facebook", new Bundle());

                // The returned user replaces App.currentUser before it is saved, and that user's
                // region becomes the saved region preference.
                App.currentUser = result;

                SaveLocal.saveUserObject(App.currentUser);
                SaveLocal.saveRegionPreference(App.currentUser.getUser().getRegion());

                Toast.makeText(App.getInstance(), "Logged in successfully!", Toast.LENGTH_LONG).show();

                // When opened from the profile, IntentUtils reopens the main screen on the
                // profile (-1). Otherwise the activity simply finishes.
                if (isLoginInFromProfile) {
                    IntentUtils.finishAndRefreshMainInFragmentParam(ConnectingOnFacebookActivity.this, -1);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure() {
                // A transport failure closes the screen after the toast, while a server error
                // below keeps the screen open behind the error dialog.
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();

                finish();
            }

            @Override
            public void onError(APIError error) {
                String errorMessage = error != null ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                FirebaseCrashlytics.getInstance().log(errorMessage);

                DialogUtil.errorDialog(ConnectingOnFacebookActivity.this, "Facebook Error", errorMessage);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so this activity's inflated views pass through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
