/*
 * Checks sign-in, its error paths and the password reset against the backend replacement. A
 * sign-in from the side menu saves the user's token and region, which changes the Stripe key, and
 * returns to MainActivity on the profile. A sign-in started from a booking closes itself instead
 * of opening another screen. In the reset test, a typed address with spaces round it is trimmed
 * and recorded in the server's password_resets list, and a second, unknown address leaves that
 * list at one entry.
 */
package com.obsaza.account;

import android.content.Intent;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.ForgotPasswordActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.fragment.ProfileFragment;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AccountTestCase {

    @Test
    public void signingInFromTheSideMenuSavesTheUserAndRegionAndOpensTheProfile() {
        MainActivity main = startApp();
        main.findViewById(R.id.login).performClick();
        SignUpActivity signIn = launch(nextStarted(main));
        type(signIn, R.id.et_Email, "eigenaar@obsaza.test");
        type(signIn, R.id.et_Password, "eigenaar123");
        signIn.findViewById(R.id.btn_Login).performClick();

        Intent back = nextStarted(signIn);
        assertEquals("Logged in successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("seed-token-eigenaar", SaveLocal.getUserObject().getToken());
        // The account's region, nl, replaces the guest region on the device and selects the Dutch
        // Stripe key.
        assertEquals("nl", SaveLocal.getRegionObject().getSlug());
        assertEquals(main.getString(R.string.stripe_nl_test_publishable_key), App.STRIPE_PUBLISHABLE_KEY);
        // The returned intent opens MainActivity with the profile fragment in its body.
        MainActivity profile = launch(back);
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ProfileFragment);
        assertEquals("eigenaar@obsaza.test", text(profile.findViewById(R.id.container_body), R.id.et_Email));
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsGetTheServersMessageAndTheScreenStays() {
        // Opened on its own with isFromProfile set, rather than from the side menu.
        SignUpActivity signIn = launch(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("isFromProfile", true));
        type(signIn, R.id.et_Email, "driver@obsaza.test");
        type(signIn, R.id.et_Password, "wrong");
        signIn.findViewById(R.id.btn_Login).performClick();
        waitForToast("Invalid email or password.");

        // The screen itself checks nothing: empty fields go to the server, which refuses them.
        ShadowToast.reset();
        type(signIn, R.id.et_Email, "");
        type(signIn, R.id.et_Password, "");
        signIn.findViewById(R.id.btn_Login).performClick();
        waitForToast("Invalid email or password.");
        assertNull(SaveLocal.getUserObject());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void aGuestSigningInFromABookingIsTakenBackToTheBooking() {
        CheckAvailabilityActivity booking = launch(new Intent(RuntimeEnvironment.getApplication(), CheckAvailabilityActivity.class));
        // A guest who checks availability is sent to sign in first.
        booking.findViewById(R.id.btn_CheckAvailability).performClick();
        SignUpActivity signIn = launch(nextStarted(booking));
        type(signIn, R.id.et_Email, "driver@obsaza.test");
        type(signIn, R.id.et_Password, "driver123");
        signIn.findViewById(R.id.btn_Login).performClick();

        waitUntil("the sign-in screen closes", signIn::isFinishing);
        // No next screen is started, so the sign-in just finishes and leaves the booking
        // underneath.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // Driver 4 is now the current user held in memory.
        assertEquals(4, App.getCurrentUser().getUser().getId().intValue());
    }

    @Test
    public void aResetEmailIsSentForAKnownAddressOnly() {
        MainActivity main = startApp();
        main.findViewById(R.id.login).performClick();
        SignUpActivity signIn = launch(nextStarted(main));
        signIn.findViewById(R.id.forgot_my_password).performClick();
        ForgotPasswordActivity forgot = launch(nextStarted(signIn));
        // The spaces round the address are removed before it is sent, as the recorded address
        // shows.
        type(forgot, R.id.et_Email, " driver@obsaza.test ");
        forgot.findViewById(R.id.btn_Request).performClick();
        waitForToast("Email sent successfully!");
        assertEquals("driver@obsaza.test", BackendServer.inspect("password_resets").get(0).getAsString());

        type(forgot, R.id.et_Email, "nobody@example.com");
        forgot.findViewById(R.id.btn_Request).performClick();
        waitForToast("We could not find an account with that email.");
        // Still one entry, so the unknown address added no reset.
        assertEquals(1, BackendServer.inspect("password_resets").size());
    }
}
