/*
 * Runs a Google sign-in and then a backend login in a chain of asynchronous steps. onCreate builds
 * a GoogleApiClient, shows a non-cancelable progress dialog and launches the sign-in screen at
 * once. onActivityResult passes the outcome to handleSignInResult, which on success posts the
 * account's server auth code and ID token to the token URL from resources through OkHttp. The
 * access_token in that reply is packed with account and device data by createJsonObject and sent
 * by saveNewUserOnBackend to SocialSignInAPI. The failure paths and the success path hide the same
 * mProgressDialog field, and on backend success the returned User becomes App.currentUser and is
 * saved locally.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens Google Sign-In as soon as it starts, exchanges the returned server auth code for a Google
 * access token, then signs the user in on the Obsaza backend with that token. The listener is
 * needed because enableAutoManage takes one.
 */
public class ConnectingOnGoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in screen; onActivityResult handles a result only when it carries
     * this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Created on first use by showProgressDialog and reused afterwards, so hideProgressDialog has
     * one dialog to close from any step.
     */
    private ProgressDialog mProgressDialog;
    private GoogleApiClient mGoogleApiClient;
    private boolean isLoginInFromProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_on_google);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Chooses the exit after a successful login: true refreshes the main screen on the
            // profile (-1), false just finishes. With no extras it stays false.
            isLoginInFromProfile = extras.getBoolean("isFromProfile");
        }

        Utils.hideSoftKeyboard(ConnectingOnGoogleActivity.this);

        // The same web client ID asks for both the ID token and the one-time server auth code, and
        // getGoogleAccessToken sends it again as client_id when it trades that code.
        String webClientId = App.getGoogleWebClientId();
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .requestServerAuthCode(webClientId)
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The dialog stays up across the Google screen and the two network calls until a result
        // path hides it.
        showProgressDialog();
        signIn();
    }

    /**
     * Trades the account's one-time server auth code for an access token by a form POST. The call
     * is queued, so this method returns before any reply, and the rest of the chain runs from the
     * OkHttp callback.
     */
    private void getGoogleAccessToken(final GoogleSignInAccount acct) {
        String serverAuthCode = acct.getServerAuthCode();
        String idToken = acct.getIdToken();
        String googleWebClientId = App.getGoogleWebClientId();
        String googleClientSecret = App.getGoogleClientSecret();
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", googleWebClientId)
                .add("client_secret", googleClientSecret)
                .add("redirect_uri", "")
                .add("code", serverAuthCode)
                .add("id_token", idToken)
                .build();
        // The token endpoint comes from a string resource, not from code.
        Request request = new Request.Builder()
                .url(getString(R.string.google_oauth_token_url))
                .post(formBody)
                .build();

        // Both callbacks run on an OkHttp thread, so anything that touches views must go through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Obsaza", e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                // OkHttp calls back on its own thread; the dialog and the screen close on the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once. A reply without "access_token", such as an
                    // error object, throws JSONException here and the chain stops before the
                    // backend call; the catch leaves as a sign-in that did not succeed.
                    JSONObject obj = new JSONObject(response.body().string());
                    String accessToken = obj.getString("access_token");

                    JsonObject jsonObject = createJsonObject(acct, accessToken);
                    // Called from the OkHttp thread, not the main thread.
                    saveNewUserOnBackend(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result takes the else branch of handleSignInResult, which
                            // shows a toast, hides the dialog and finishes, the same way out as a
                            // cancelled Google sign-in.
                            handleSignInResult(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs mGoogleApiClient from onCreate, so it can only run after the client is built.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Success is read from the result object, not from resultCode, so a cancelled or
            // failed sign-in shows up as a result whose isSuccess() is false.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Either goes on to the token exchange or ends the screen. A null or unsuccessful result shows
     * a toast, dismisses the dialog and finishes, which is why the token step also calls it with
     * null to fail.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result != null && result.isSuccess()) {
            Log.d("Obsaza", "handleSignInResult:" + result.isSuccess());
            GoogleSignInAccount acct = result.getSignInAccount();
            getGoogleAccessToken(acct);

        } else {
            Toast.makeText(App.getInstance(), "Signed out, unauthenticated user.",
                    Toast.LENGTH_LONG).show();
            hideProgressDialog();
            finish();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("Obsaza", "onConnectionFailed:" + connectionResult);
        hideProgressDialog();
    }

    /**
     * Makes the dialog on the first call only. Because it cannot be cancelled, the back key cannot
     * dismiss it while a request is running.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // dismiss() keeps the instance, so showProgressDialog can show the same dialog again.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds {auth:{provider, uid, info:{id,name,email,image},
     * credentials:{token,expires_at,expires}}, region_id, device:{...}}. The nested objects are
     * attached empty and filled later, which works because the Gson JsonObject holds the same
     * instances.
     */
    private JsonObject createJsonObject(GoogleSignInAccount user, String accessToken) {

        final JsonObject requestJson = new JsonObject();
        final JsonObject authJson = new JsonObject();
        final JsonObject infoJson = new JsonObject();
        final JsonObject credentialsJson = new JsonObject();
        requestJson.add("auth", authJson);
        authJson.add("info", infoJson);
        authJson.add("credentials", credentialsJson);
        // region_id comes from the stored region, before the user's own region is saved on
        // success.
        requestJson.addProperty("region_id", SaveLocal.getRegionObject().getId());

        final JsonObject deviceJson = new JsonObject();
        deviceJson.addProperty("device_os_cd", 0);
        deviceJson.addProperty("device_os_version", Build.VERSION.RELEASE);
        deviceJson.addProperty("device_unique_id", Utils.getDeviceId(this));
        deviceJson.addProperty("obsaza_app_version", App.getAppVersion());
        deviceJson.addProperty("registration_token", Utils.getRefreshedToken());
        requestJson.add("device", deviceJson);

        //We expect this to be executed okay, but just in case we have something, use try { .. } catch()
        try{

            authJson.addProperty("provider", "google_oauth2");
            authJson.addProperty("uid", user.getId());
            infoJson.addProperty("id", user.getId());
            // Given name and family name are joined with one space, so "Ana" and "Lee" give "Ana
            // Lee".
            infoJson.addProperty("name", user.getGivenName()+" "+user.getFamilyName());
            infoJson.addProperty("email", user.getEmail());
            // With no profile photo the image field is an empty string rather than missing.
            infoJson.addProperty("image", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
            credentialsJson.addProperty("token", accessToken);
            credentialsJson.addProperty("expires_at", "");
            // "expires" is sent as the string "true", not as a JSON boolean.
            credentialsJson.addProperty("expires","true");
        }catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestJson;
    }

    /**
     * Sends the built JSON to the backend sign-in. Exactly one of three callbacks ends the flow:
     * success logs in, failure gives a toast, and error gives a dialog.
     */
    private void saveNewUserOnBackend(JsonObject JSONobj) {

        SocialSignInAPI.postData(JSONobj, new SocialSignInAPI.VolleyCallback(){

            @Override
            public void onSuccess(User respObj){

                Log.d("Obsaza", "Success :)");
                hideProgressDialog();
                AnalyticsUtils.trackEvent("connected_with_google", new Bundle());
                // The global user is set first so the next two calls can persist it and its
                // region. The saved region then replaces the one read at the start of
                // createJsonObject.
                App.currentUser = respObj;
                // save object in local storage
                SaveLocal.saveUserObject(App.currentUser);
                SaveLocal.saveRegionPreference(App.currentUser.getUser().getRegion());
                Toast.makeText(App.getInstance(), "Logged in successfully!", Toast.LENGTH_LONG).show();
                // The flag read in onCreate chooses between refreshing the main screen and a plain
                // finish.
                if(isLoginInFromProfile) {
                    IntentUtils.finishAndRefreshMainInFragmentParam(ConnectingOnGoogleActivity.this, -1);
                }else{
                    finish();
                }

            }//onSuccess

            @Override
            public void onFailure(){
                // Only the dialog is hidden and a toast shown; this callback does not call
                // finish().
                hideProgressDialog();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }//onFailure

            @Override
            public void onError(APIError err){
                hideProgressDialog();
                // Falls back to a fixed message when the server gave no parsed error.
                String errMsg = err != null ? Utils.toString(err.getErrorMessage()) : "Error on Obsaza Server";
                FirebaseCrashlytics.getInstance().log(errMsg);
                // The error dialog is shown on this activity, which stays open under it.
                DialogUtil.errorDialog(ConnectingOnGoogleActivity.this, "Google Error", errMsg);
            }//onError

        });//VolleyCallback

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Sends this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
