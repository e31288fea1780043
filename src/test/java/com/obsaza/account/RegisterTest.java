/*
 * Checks registration against the backend replacement: a valid form creates the user and signs
 * them in, while blank fields, unequal passwords and a taken email each produce a toast and leave
 * the screen open. fill types all five fields with the surname Byrne, so each test varies only the
 * first name, the email and the passwords. The last test destroys the screen while the request is
 * still out, and checks that the progress dialog closes and the account still arrives.
 */
package com.obsaza.account;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.RegisterActivity;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class RegisterTest extends AccountTestCase {

    @Test
    public void registeringFromTheSideMenuCreatesTheAccountAndSignsIn() {
        MainActivity main = startApp();
        main.findViewById(R.id.register).performClick();
        RegisterActivity register = fill(launch(nextStarted(main)), "Ann", "ann@example.com", "secret1", "secret1");
        register.findViewById(R.id.btn_Register).performClick();

        Intent back = nextStarted(register);
        // On success, the screen returns to MainActivity with fragment_visible set to -1.
        assertEquals(-1, back.getIntExtra("fragment_visible", 0));
        JsonObject ann = serverUser("ann@example.com");
        assertEquals("Byrne", ann.get("surname").getAsString());
        // The account is created with region ie, the region in use before any choice is made.
        assertEquals("ie", ann.getAsJsonObject("region").get("slug").getAsString());
        // The token saved on the device is the one the server issued to the new user.
        assertEquals(ann.get("token").getAsString(), SaveLocal.getUserObject().getToken());
    }

    @Test
    public void theScreenWantsEveryFieldAndEqualPasswordsAndTheServerAFreshEmail() {
        RegisterActivity register = launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // A first name made only of spaces counts as empty.
        fill(register, "  ", "ann@example.com", "secret1", "secret1").findViewById(R.id.btn_Register).performClick();
        waitForToast("All fields are required. Please complete.");

        fill(register, "Ann", "ann@example.com", "secret1", "secret2").findViewById(R.id.btn_Register).performClick();
        waitForToast("Confirmed password doesn't match");
        // The server still holds five users, so neither refused form created one.
        assertEquals(5, BackendServer.inspect("users").size());

        // This email already belongs to a user on the server, so the refusal comes as the server's
        // message.
        fill(register, "Ann", "owner@obsaza.test", "secret1", "secret1").findViewById(R.id.btn_Register).performClick();
        waitForToast("This email has already been taken.");
        assertNull(SaveLocal.getUserObject());
        assertFalse(register.isFinishing());
    }

    @Test
    public void turningTheDeviceWhileSigningUpClosesTheDialogWithTheScreen() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        fill(screen.get(), "Ann", "ann@example.com", "secret1", "secret1").findViewById(R.id.btn_Register).performClick();
        Dialog registering = ShadowDialog.getLatestDialog();
        // The screen is torn down while the request is in flight, as a rotation would do.
        screen.pause().stop().destroy();
        assertFalse(registering.isShowing());
        // The request outlives the screen and still saves the new account on the device.
        waitUntil("the new account", () -> SaveLocal.getUserObject() != null);
    }

    private static RegisterActivity fill(RegisterActivity register, String firstName, String email,
                                         String password, String confirmation) {
        type(register, R.id.et_FirstName, firstName);
        type(register, R.id.et_LastName, "Byrne");
        type(register, R.id.et_Email, email);
        type(register, R.id.et_Password, password);
        type(register, R.id.et_ConfirmPassword, confirmation);
        return register;
    }
}
