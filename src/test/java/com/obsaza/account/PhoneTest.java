/*
 * Takes a signed-in driver through phone verification against the backend replacement: the number
 * screen sends the number, the code screen opens with the full international number, and the code
 * is checked by the server. The first test reads the real code from the server's user record and
 * then restarts the app, so the tick has to come from saved data rather than memory. The second
 * test sends a short number, then a wrong code, then asks for a resend, and waits for each server
 * message as a toast.
 */
package com.obsaza.account;

import android.content.Intent;
import android.view.View;

import com.hbb20.CountryCodePicker;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.parkingspace.ConfirmationCodeActivity;
import com.obsaza.activity.parkingspace.PhoneValidationActivity;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneTest extends AccountTestCase {

    @Test
    public void theCodeTheServerSentVerifiesThePhoneAndTheTickStaysAfterARestart() {
        signIn(4, "seed-token-driver");
        MainActivity main = startApp();
        openProfile(main).getView().findViewById(R.id.cardView_PhoneNumber).performClick();
        PhoneValidationActivity phone = launch(nextStarted(main));
        // The picker starts on Ireland's calling code, 353, so typing 871230000 gives
        // +353871230000.
        assertEquals("353", ((CountryCodePicker) phone.findViewById(R.id.ccp)).getSelectedCountryCode());
        type(phone, R.id.et_mobile_number, "871230000");
        phone.findViewById(R.id.btn_Verify).performClick();

        ConfirmationCodeActivity confirm = launch(nextStarted(phone));
        assertEquals("+353871230000", text(confirm, R.id.tv_mobile_number));
        // The code is read from the server's record of the user, which is the code the server
        // issued.
        type(confirm, R.id.et_code, serverUser("driver@obsaza.test").get("phone_verification_code").getAsString());
        confirm.findViewById(R.id.btn_Confirm).performClick();
        // The check is asynchronous, and the code screen finishing marks that the server's answer
        // has arrived.
        waitUntil("the code screen closes", confirm::isFinishing);
        assertEquals("Your phone number has been verified.", ShadowToast.getTextOfLatestToast());
        assertTrue(SaveLocal.getUserObject().getUser().getPhoneVerified());

        // restartApp clears the in-memory user, so the number and tick shown below come from saved
        // data.
        View profile = openProfile(restartApp()).getView();
        assertEquals("+353871230000", text(profile, R.id.tv_phone_number));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_phone_validated).getVisibility());
    }

    @Test
    public void aBadNumberAWrongCodeAndAResendShowTheServersMessages() {
        signIn(4, "seed-token-driver");
        MainActivity main = startApp();
        // Opened directly with an intent rather than through the profile card.
        PhoneValidationActivity phone = launch(new Intent(main, PhoneValidationActivity.class));
        type(phone, R.id.et_mobile_number, "12");
        phone.findViewById(R.id.btn_Verify).performClick();
        waitForToast("Please enter a valid phone number.");

        type(phone, R.id.et_mobile_number, "871230000");
        phone.findViewById(R.id.btn_Verify).performClick();
        ConfirmationCodeActivity confirm = launch(nextStarted(phone));
        type(confirm, R.id.et_code, "wrong");
        confirm.findViewById(R.id.btn_Confirm).performClick();
        waitForToast("The code you entered is not valid.");

        confirm.findViewById(R.id.tv_resend).performClick();
        waitForToast("A new code has been sent to +353871230000.");
        // A resend leaves the code screen open and the phone still unverified.
        assertFalse(confirm.isFinishing());
        assertFalse(SaveLocal.getUserObject().getUser().getPhoneVerified());
    }
}
