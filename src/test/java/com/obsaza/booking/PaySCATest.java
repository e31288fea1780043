/*
 * Tests paying with a card that needs strong customer authentication. checkoutWithMastercard walks
 * to the checkout for space 1 and picks the card whose number contains 5454, keeping the
 * checkout's controller in a field. bookAndAuthenticate taps Book, runs the authentication screen
 * until it finishes, and passes its result back to the checkout. Without a shadow the
 * authentication ends cancelled and no booking is made. With AuthenticatedStripe installed, the
 * intent is confirmed and the booking is approved.
 */
package com.obsaza.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CardListActivity;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.PaymentCheckoutActivity;
import com.obsaza.activity.PaymentStripeSCAActivity;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaySCATest extends BookingTestCase {

    /**
     * This is held as a controller, not as a plain activity, so the helper can drive the
     * checkout's pause and resume.
     */
    private ActivityController<PaymentCheckoutActivity> checkout;

    /** Checkout for space 1 at the default times, paying with the card that needs authentication. */
    private PaymentCheckoutActivity checkoutWithMastercard() {
        signInDriver();
        CheckAvailabilityActivity check = tapBook(1);
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        Activity create = launch(nextStarted(check));
        checkout = Robolectric.buildActivity(PaymentCheckoutActivity.class, nextStarted(create)).setup();
        PaymentCheckoutActivity pay = checkout.get();

        pay.findViewById(R.id.card_default).performClick();
        CardListActivity cards = launch(nextStarted(pay));
        ListView list = cards.findViewById(R.id.lv);
        // The adapter may still be null while the cards load, so it is checked before its count,
        // and exactly two cards are expected.
        waitUntil("the cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each row is built from the adapter and only the row whose number shows 5454 is clicked.
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cardNumber)).getText().toString().contains("5454")) {
                row.findViewById(R.id.cardView).performClick();
            }
        }
        assertTrue(cards.isFinishing());
        // Choosing a card finishes the card list, and pausing then resuming replays the checkout's
        // lifecycle as it comes back to the front.
        checkout.pause().resume();
        // The screen is rebuilt on return, with one receipt and one start time.
        assertEquals(1, Collections.frequency(visibleTexts(pay.findViewById(R.id.frame_summary_discount)), "Total"));
        assertEquals(1, ((ViewGroup) pay.findViewById(R.id.frame_checkin)).getChildCount());
        assertEquals("5454", ((TextView) pay.findViewById(R.id.cardNumber)).getText().toString());
        return pay;
    }

    /** Taps Book; the server asks for authentication, which the authentication screen runs. */
    private ActivityController<PaymentStripeSCAActivity> bookAndAuthenticate(PaymentCheckoutActivity pay) {
        pay.findViewById(R.id.btn_BookSpace).performClick();
        Intent sca = nextStarted(pay);
        assertEquals(PaymentStripeSCAActivity.class.getName(), sca.getComponent().getClassName());
        // The authentication screen is started with the client secret of the payment intent the
        // server created.
        assertNotNull(sca.getStringExtra("client_secret"));
        ActivityController<PaymentStripeSCAActivity> screen = Robolectric.buildActivity(PaymentStripeSCAActivity.class, sca).setup();
        waitUntil("the authentication to end", () -> screen.get().isFinishing());
        // The screen's result code and intent are handed to the checkout through its shadow,
        // paired with the intent that started the screen, so the checkout handles them as the
        // result of that request.
        shadowOf(pay).receiveResult(sca, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        return screen;
    }

    @Test
    public void anUnauthenticatedPaymentBooksNothing() {
        PaymentCheckoutActivity pay = checkoutWithMastercard();
        // The count taken before Book lets the test show that the cancelled authentication left no
        // booking.
        int bookings = BackendServer.inspect("bookings").size();

        ActivityController<PaymentStripeSCAActivity> sca = bookAndAuthenticate(pay);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(sca.get()).getResultCode());
        // Once the cancel result is handled, the latest dialog is closed and the checkout screen
        // stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals(bookings, BackendServer.inspect("bookings").size());
        assertFalse(pay.isFinishing());
    }

    /** The customer completes the authentication: the payment intent is confirmed, as the SDK's screen would. */
    @Implements(Stripe.class)
    public static class AuthenticatedStripe {
        /**
         * Rather than opening a screen, this asks the backend to confirm the intent for the client
         * secret. It then posts the result to the main looper, so the activity receives it only
         * after confirmPayment has returned.
         */
        @Implementation
        protected void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
            // The extras carry the client secret and the confirmed intent id that BackendServer
            // returns.
            Intent data = new Intent().putExtra("stripe_client_secret", params.getClientSecret())
                    .putExtra("stripe_payment_intent_id", BackendServer.confirmPaymentIntent(params.getClientSecret()));
            // onActivityResult is protected, so it is invoked by reflection with
            // Stripe.PAYMENT_REQUEST_CODE and RESULT_OK.
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(Activity.class, activity,
                    "onActivityResult", ClassParameter.from(int.class, Stripe.PAYMENT_REQUEST_CODE),
                    ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data)));
        }
    }

    /**
     * instrumentedPackages has Robolectric instrument the Stripe class, which lets the shadow
     * replace its confirmPayment.
     */
    @Test
    @Config(shadows = AuthenticatedStripe.class, instrumentedPackages = "com.stripe.android.Stripe")
    public void anAuthenticatedPaymentIsBookedWithItsIntent() {
        PaymentCheckoutActivity pay = checkoutWithMastercard();

        bookAndAuthenticate(pay);

        assertEquals(13, nextStarted(pay).getIntExtra("fragment_visible", 0));
        assertEquals("approved", lastBooking().get("status").getAsString());
        // The booking is charged to the card chosen in the list, which is held in
        // App.selectedPaymentMethod.
        assertEquals(App.selectedPaymentMethod.getId(), lastBooking().get("card_id").getAsString());
    }
}
