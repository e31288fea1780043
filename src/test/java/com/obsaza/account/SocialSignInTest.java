/*
 * Tests Facebook and Google sign-in end to end against the test backend. Each test hands a
 * provider an account, or none, and then drives the app, either from the side menu or straight to
 * a connecting screen. It then checks what reached the server and what SaveLocal kept.
 * signInButton walks from the main screen through the sign-in screen to the provider's screen.
 * signInScreenAnswers feeds the provider screen's result back to the Google screen under request
 * code 9001. The @After clears both handed accounts so that none carries over into the next test.
 */
package com.obsaza.account;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.ConnectingOnFacebookActivity;
import com.obsaza.activity.ConnectingOnGoogleActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.util.SaveLocal;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialSignInTest extends AccountTestCase {

    /**
     * handAccount is called on the LoginManager and GoogleSignInApi classes, not on an instance,
     * so an account handed in one test would still be there in the next unless it is cleared here.
     */
    @After
    public void nothingHanded() {
        LoginManager.handAccount(null);
        GoogleSignInApi.handAccount(null);
    }

    @Test
    public void facebookSignInSendsTheProfileToTheServerAndSavesTheUser() throws Exception {
        // The profile carries an id, names, an email and a nested picture URL. The assertions
        // below expect the id as "facebook:10001", first_name as forename, and picture.data.url as
        // avatar_url.
        LoginManager.handAccount(new JSONObject("{\"id\":\"10001\",\"first_name\":\"Ann\",\"last_name\":\"Byrne\","
                + "\"email\":\"ann@example.com\",\"picture\":{\"data\":{\"url\":\"http://localhost:8089/ann.png\"}}}"));
        // The Facebook button on the sign-in screen starts the connecting screen, which is
        // launched here. With an account handed, it goes on by itself and needs no activity
        // result, unlike the Google screen.
        ConnectingOnFacebookActivity facebook = launch(nextStarted(signInButton(R.id.btn_LoginWithFacebook)));

        // A finished sign-in starts the next screen with fragment_visible -1. The default here is
        // 0, so a missing extra fails the check.
        assertEquals(-1, nextStarted(facebook).getIntExtra("fragment_visible", 0));
        JsonObject ann = serverUser("ann@example.com");
        assertEquals("facebook:10001", ann.getAsJsonObject("identities").get("facebook").getAsString());
        assertEquals("Ann", ann.get("forename").getAsString());
        assertEquals("http://localhost:8089/ann.png", ann.get("avatar_url").getAsString());
        // The token the server issued to the user is the one saved locally, so the app is now
        // signed in as that user.
        assertEquals(ann.get("token").getAsString(), SaveLocal.getUserObject().getToken());
    }

    @Test
    public void googleSignInExchangesTheCodeAndSendsTheAccountToTheServer() {
        // The id g-777 and the email are what the identity and the user lookup are checked against
        // below. "auth-code" is the code the screen exchanges before calling the server.
        GoogleSignInApi.handAccount(new GoogleSignInAccount("g-777", "driver@obsaza.test", "Ciara", "Walsh",
                null, "id-token", "auth-code"));
        ConnectingOnGoogleActivity google = launch(nextStarted(signInButton(R.id.btn_LoginWithGoogle)));
        // The Google screen starts the provider's sign-in for a result. Answering RESULT_OK lets
        // it go on to the code exchange and then to the server.
        signInScreenAnswers(google, Activity.RESULT_OK);

        assertEquals(-1, nextStarted(google).getIntExtra("fragment_visible", 0));
        // The known email links the Google account to the existing user.
        assertEquals("google_oauth2:g-777", serverUser("driver@obsaza.test").getAsJsonObject("identities")
                .get("google_oauth2").getAsString());
        // seed-token-driver is the existing user's token, so no new user was made. The Google
        // identity was added to that user.
        assertEquals("seed-token-driver", SaveLocal.getUserObject().getToken());
    }

    @Test
    public void aServerErrorOpensTheErrorDialogAndACancelledLoginClosesTheScreen() {
        // An account without an id: the server refuses it.
        GoogleSignInApi.handAccount(new GoogleSignInAccount(null, "x@example.com", "X", "Y", null, "t", "code"));
        // This test launches the connecting screen directly, since the side-menu path is covered
        // above.
        ConnectingOnGoogleActivity google = launch(new Intent(RuntimeEnvironment.getApplication(), ConnectingOnGoogleActivity.class));
        signInScreenAnswers(google, Activity.RESULT_OK);
        // The server answers off the main thread, so the test polls until the error dialog's title
        // shows.
        waitUntil("the error dialog", () -> dialogTexts().contains("Google Error"));
        assertTrue(dialogTexts().contains("The sign-in provider did not send an account."));
        // The screen stays open behind the error dialog, and nothing is saved locally.
        assertFalse(google.isFinishing());
        assertNull(SaveLocal.getUserObject());

        GoogleSignInApi.handAccount(null);
        ConnectingOnGoogleActivity cancelledGoogle = launch(new Intent(RuntimeEnvironment.getApplication(), ConnectingOnGoogleActivity.class));
        // A cancelled provider screen makes the Google screen finish straight away, with no server
        // call to wait for.
        signInScreenAnswers(cancelledGoogle, Activity.RESULT_CANCELED);
        assertTrue(cancelledGoogle.isFinishing());

        ConnectingOnFacebookActivity cancelledFacebook = launch(new Intent(RuntimeEnvironment.getApplication(), ConnectingOnFacebookActivity.class));
        // No Facebook account is handed in this test, so the Facebook screen closes by itself once
        // its login ends. It is not immediate, hence the wait.
        waitUntil("the Facebook screen closes", cancelledFacebook::isFinishing);
        assertNull(SaveLocal.getUserObject());
    }

    @Test
    public void aFailedOrRefusedCodeExchangeClosesTheScreen() throws Exception {
        GoogleSignInApi.handAccount(new GoogleSignInAccount("g-777", "driver@obsaza.test", "Ciara", "Walsh",
                null, "id-token", "auth-code"));
        // No network: the exchange fails.
        BackendServer.stop();
        // The screen is launched after the backend has stopped, so the token exchange has nothing
        // to reach.
        ConnectingOnGoogleActivity offline = launch(new Intent(RuntimeEnvironment.getApplication(), ConnectingOnGoogleActivity.class));
        signInScreenAnswers(offline, Activity.RESULT_OK);
        waitUntil("the offline screen closes", offline::isFinishing);
        // The progress dialog shown during the exchange has been dismissed. A toast reports the
        // failure instead of an error dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.showedToast("Server Failure. Please try again later"));

        // Google refuses a code that has expired or was used before.
        URI url = URI.create(offline.getString(R.string.google_oauth_token_url));
        // The host and port come from the app's own token URL string, so the app's exchange
        // reaches this server and no other.
        HttpServer google = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        google.createContext(url.getPath(), exchange -> {
            byte[] refusal = "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8);
            // A 400 status with an invalid_grant body is the refusal. sendResponseHeaders takes
            // the exact body length before the bytes are written.
            exchange.sendResponseHeaders(400, refusal.length);
            exchange.getResponseBody().write(refusal);
            exchange.close();
        });
        google.start();
        // The try/finally releases the port even when an assertion fails, so later tests can bind
        // it again.
        try {
            ConnectingOnGoogleActivity refused = launch(new Intent(RuntimeEnvironment.getApplication(), ConnectingOnGoogleActivity.class));
            signInScreenAnswers(refused, Activity.RESULT_OK);
            waitUntil("the refused screen closes", refused::isFinishing);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            google.stop(0);
        }
        // Neither the failed exchange nor the refused one left a user saved.
        assertNull(SaveLocal.getUserObject());
    }

    /**
     * Reads the texts of whichever AlertDialog was shown last. The error dialog must therefore
     * appear after the progress dialog before its texts can be read here.
     */
    private static List<String> dialogTexts() {
        // The progress dialog is an AlertDialog too.
        return visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /** From the side menu's login to the sign-in screen, whose button then opens the next screen. */
    private static SignUpActivity signInButton(int button) {
        // startApp opens MainActivity, and the side menu's login item starts the sign-in screen
        // taken below.
        MainActivity main = startApp();
        main.findViewById(R.id.login).performClick();
        SignUpActivity signIn = launch(nextStarted(main));
        // Returns the sign-in screen rather than the next one, because the caller reads the
        // started intent from it.
        signIn.findViewById(button).performClick();
        return signIn;
    }

    /** Google's sign-in screen closes and its result reaches the activity that started it. */
    private static void signInScreenAnswers(ConnectingOnGoogleActivity google, int resultCode) {
        // The Google screen must have asked for a result with request code 9001. The answer is
        // sent back with that request's own intent, so it matches the request.
        ShadowActivity.IntentForResult request = shadowOf(google).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        // The same start is also queued as a plain started activity. Taking it off here lets the
        // next nextStarted(google) find the screen that follows sign-in, not the provider's.
        shadowOf(google).getNextStartedActivity();
        // receiveResult delivers the code to the screen's onActivityResult, with an empty data
        // intent.
        shadowOf(google).receiveResult(request.intent, resultCode, new Intent());
    }
}
