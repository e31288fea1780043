/*
 * Tests of the Park now button on a space's box on the park-now map, reached through
 * ParkNowCase.parkNowBoxOf. A driver with a card gets QrCodeActivity showing the entry QR of their
 * pass, which the gate's reader accepts; a guest is sent to SignUpActivity; a driver without a
 * card gets QrCodeNoCardActivity, which leads to CardAddActivity. A server stopped before the tap
 * leaves the pass screen without a code and with a failure toast.
 */
package com.obsaza.parknow;

import android.widget.ImageView;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.CardAddActivity;
import com.obsaza.activity.QrCodeActivity;
import com.obsaza.activity.QrCodeNoCardActivity;
import com.obsaza.activity.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParkNowQrTest extends ParkNowCase {

    @Test
    public void parkNowOnAGarageSpaceShowsTheEntryQrOfMyPass() {
        signIn("driver@obsaza.test", "driver123");
        MainActivity main = parkNowBoxOf(3);
        main.findViewById(R.id.btn_Blue).performClick();

        QrCodeActivity qr = launch(nextStarted(main));
        ImageView code = qr.findViewById(R.id.qr);
        // The QR image is set only after the pass arrives, so its drawable is waited for.
        waitUntil("the QR code", () -> code.getDrawable() != null);
        assertEquals("Park now", ((TextView) qr.findViewById(R.id.title)).getText().toString());
        assertEquals(qr.getString(R.string.place_qr_code_entry), ((TextView) qr.findViewById(R.id.text_info)).getText().toString());
        // The car park's reader reads the pass and lets the driver in.
        assertEquals("entry", scan(101, qrText(code)).get("result").getAsString());
    }

    @Test
    public void aGuestIsAskedToSignInAndADriverWithoutACardToAddOne() {
        // No one is signed in here, so Park now must send the guest to sign up.
        MainActivity guest = parkNowBoxOf(3);
        guest.findViewById(R.id.btn_Blue).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        signIn("newdriver@obsaza.test", "newdriver123");
        MainActivity main = parkNowBoxOf(7);
        main.findViewById(R.id.btn_Blue).performClick();
        QrCodeNoCardActivity noCard = launch(nextStarted(main));
        noCard.findViewById(R.id.add_new_card).performClick();
        assertEquals(CardAddActivity.class.getName(), nextStarted(noCard).getComponent().getClassName());
        // The no-card screen finishes itself once it has started the card form.
        assertTrue(noCard.isFinishing());
    }

    @Test
    public void theServerDownLeavesThePassScreenWithoutACodeAndSaysSo() {
        signIn("driver@obsaza.test", "driver123");
        MainActivity main = parkNowBoxOf(3);
        // The server stops after the box is shown but before the tap, so only the pass request
        // fails.
        BackendServer.stop();
        main.findViewById(R.id.btn_Blue).performClick();
        QrCodeActivity qr = launch(nextStarted(main));
        waitUntil("the failure toast", () -> "Server Failure to get Digital Parking Pass.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qr.findViewById(R.id.loading_qr).isShown());
        // Neither the loading spinner nor the QR image may stay visible after the failure.
        assertFalse(qr.findViewById(R.id.qr).isShown());
    }
}
