/*
 * Tests of saved payment cards: adding one through the card widget from the profile, the card
 * list, checkout and the no-card screen; choosing, setting as default and removing cards in
 * CardListActivity; and which card checkout shows. User 4 starts with two cards and user 5 with
 * none, each signed in with a seeded token. Results are checked both in the views and on the
 * server's users table through serverCards. openCheckout books a two-hour slot tomorrow on the
 * explore map; the private helpers read rows through the list's adapter and compare card icons by
 * the resource they were created from.
 */
package com.obsaza.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.CardAddActivity;
import com.obsaza.activity.CardListActivity;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.PaymentCheckoutActivity;
import com.obsaza.activity.QrCodeNoCardActivity;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTestCase {

    @Test
    public void aFirstCardAddedFromTheProfileIsStoredAsTheDefault() {
        MainActivity main = launchAppSignedIn(5, "seed-token-newdriver");
        tap(main, R.id.top_loggedin_user);
        main.findViewById(R.id.add_payment).performClick();
        CardAddActivity add = launch(nextStarted(main));
        enterCard(add, "4242 4242 4242 4242", "12/34", "123");
        waitUntil("the card is saved", add::isFinishing);
        // User 5 had no cards, so the server now holds exactly this one.
        assertEquals(asList("4242 Visa"), serverCards(5));

        returnTo(main);
        main.findViewById(R.id.card_default).performClick();
        CardListActivity list = launch(nextStarted(main));
        waitUntil("the card list", () -> rows(list) == 1);
        // As the default, the only card's row shows "Default" and no "Set as default" button text.
        assertEquals(asList("4242", "Default", "Remove"), visibleTexts(row(list, 0)));
        assertIcon(R.drawable.card_visa, row(list, 0));
    }

    @Test
    public void aCardChosenFromTheListIsTheOneCheckoutShows() {
        PaymentCheckoutActivity checkout = openCheckout(launchAppSignedIn(4, "seed-token-driver"));
        // Checkout opens on the default card, whose last four digits are 4242.
        assertEquals("4242", ((TextView) checkout.findViewById(R.id.cardNumber)).getText().toString());

        checkout.findViewById(R.id.card_default).performClick();
        CardListActivity list = launch(nextStarted(checkout));
        waitUntil("the card list", () -> rows(list) == 2);
        assertEquals(asList("4242", "Default"), visibleTexts(row(list, 0)));
        assertEquals(asList("5454"), visibleTexts(row(list, 1)));
        assertIcon(R.drawable.card_mastercard, row(list, 1));

        row(list, 1).findViewById(R.id.cardView).performClick();
        // Choosing a card closes the list at once; checkout then shows that card's digits and
        // brand icon.
        assertTrue(list.isFinishing());
        returnTo(checkout);
        assertEquals("5454", ((TextView) checkout.findViewById(R.id.cardNumber)).getText().toString());
        assertIcon(R.drawable.card_mastercard, checkout.findViewById(R.id.card_default));
    }

    @Test
    public void settingTheDefaultAndRemovingACardChangeTheServerAndReloadTheList() {
        CardListActivity list = openCardList(launchAppSignedIn(4, "seed-token-driver"));

        row(list, 1).findViewById(R.id.btn_SetDefault).performClick();
        waitUntil("the list reloads", () -> rows(list) == 2 && visibleTexts(row(list, 1)).contains("Default"));
        // Setting a new default leaves the server's card order unchanged; only the labels on the
        // rows swap.
        assertEquals(asList("4242 Visa", "5454 Mastercard"), serverCards(4));
        assertEquals(asList("4242", "Set as default", "Remove"), visibleTexts(row(list, 0)));

        row(list, 0).findViewById(R.id.btn_Remove).performClick();
        // Removal goes through a confirmation dialog, accepted with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the list reloads", () -> rows(list) == 1);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("5454 Mastercard"), serverCards(4));
        assertEquals(asList("5454", "Default", "Remove"), visibleTexts(row(list, 0)));
    }

    @Test
    public void anIncompleteCardShowsTheCardErrorAndNothingIsStored() {
        MainActivity main = launchAppSignedIn(5, "seed-token-newdriver");
        tap(main, R.id.park_now);
        tapMarker(main, 3).findViewById(R.id.btn_Blue).performClick();
        QrCodeNoCardActivity noCard = launch(nextStarted(main));
        noCard.findViewById(R.id.add_new_card).performClick();
        CardAddActivity add = launch(nextStarted(noCard));

        // An empty CVC must raise the "Card error" dialog instead of saving.
        enterCard(add, "4242 4242 4242 4242", "12/34", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Card error", shadowOf(dialog).getTitle().toString());
        settle();
        assertFalse(add.isFinishing());
        // After settling, the form is still open and user 5 still has no card on the server.
        assertEquals(asList(), serverCards(5));
    }

    @Test
    public void aCardAddedFromTheListShowsAndRemovingEveryCardLeavesTheEmptyList() {
        CardListActivity list = openCardList(launchAppSignedIn(4, "seed-token-driver"));
        list.findViewById(R.id.add).performClick();
        CardAddActivity add = launch(nextStarted(list));
        enterCard(add, "5555 5555 5555 4444", "08/33", "321");
        waitUntil("the card is saved", add::isFinishing);

        returnTo(list);
        waitUntil("the list reloads", () -> rows(list) == 3);
        // The added card goes last, at row 2, and is not the default.
        assertEquals(asList("4444", "Set as default", "Remove"), visibleTexts(row(list, 2)));

        // Row 0 is removed each pass; with three cards the expected counts are 2, 1 and 0, and
        // each pass waits for server, list and spinner to agree.
        for (int left = 2; left >= 0; left--) {
            row(list, 0).findViewById(R.id.btn_Remove).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final int remaining = left;
            waitUntil("the list reloads", () -> serverCards(4).size() == remaining && rows(list) == remaining
                    && list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_EmptyList).getVisibility());
        // With no cards left the empty panel replaces the list.
        assertEquals(View.GONE, list.findViewById(R.id.lv).getVisibility());
    }

    @Test
    public void atCheckoutWithoutACardTheCardAddedThereIsTheOneShown() {
        PaymentCheckoutActivity checkout = openCheckout(launchAppSignedIn(5, "seed-token-newdriver"));
        // With no saved card, checkout hides the card row.
        assertEquals(View.GONE, checkout.findViewById(R.id.card_default).getVisibility());

        checkout.findViewById(R.id.add_payment).performClick();
        CardAddActivity add = launch(nextStarted(checkout));
        // A 15-digit number with a four-digit CVC; checkout must then show its last four, "0005",
        // and the matching brand icon.
        enterCard(add, "3782 822463 10005", "01/31", "1234");
        waitUntil("the card is saved", add::isFinishing);

        returnTo(checkout);
        // Once a card exists, the add-card button is hidden on checkout.
        assertEquals(View.GONE, checkout.findViewById(R.id.add_payment).getVisibility());
        assertEquals("0005", ((TextView) checkout.findViewById(R.id.cardNumber)).getText().toString());
        assertIcon(R.drawable.card_amarican_express, checkout.findViewById(R.id.card_default));
    }

    @Test
    public void aListThatCannotBeLoadedStopsLoadingAndShowsTheEmptyPanel() {
        failedAndRefusedLoadsShowTheEmptyPanel(CardListActivity.class);
    }

    /** The driver picks tomorrow 10:00 to 12:00 on the explore map's space 1 and checks it. */
    public static PaymentCheckoutActivity openCheckout(MainActivity main) {
        tap(main, R.id.explore);
        tapMarker(main, 1).findViewById(R.id.btn_Blue).performClick();
        CheckAvailabilityActivity check = launch(nextStarted(main));
        // From today at day D the slot runs from D+1 10:00 to D+1 12:00; the same Calendar is
        // reused, so both times share the date.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        // The times are set on the shared check-in/check-out object after the availability screen
        // opens and before its button is pressed.
        App.getCurrentCheckinCheckout().setCheckIn(start.getTime());
        start.set(Calendar.HOUR_OF_DAY, 12);
        App.getCurrentCheckinCheckout().setCheckOut(start.getTime());
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        CreateBookingActivity create = launch(nextStarted(check));
        return launch(nextStarted(create));
    }

    private static CardListActivity openCardList(MainActivity main) {
        tap(main, R.id.top_loggedin_user);
        main.findViewById(R.id.card_default).performClick();
        CardListActivity list = launch(nextStarted(main));
        waitUntil("the card list", () -> rows(list) == 2);
        return list;
    }

    private static void enterCard(CardAddActivity add, String number, String expiry, String cvc) {
        // The widget's first three children are taken as the number, expiry and CVC fields, in
        // that order.
        CardInputWidget widget = add.findViewById(R.id.cardInputWidget);
        ((EditText) widget.getChildAt(0)).setText(number);
        ((EditText) widget.getChildAt(1)).setText(expiry);
        ((EditText) widget.getChildAt(2)).setText(cvc);
        add.findViewById(R.id.save).performClick();
    }

    private static int rows(CardListActivity list) {
        ListView lv = list.findViewById(R.id.lv);
        // A list with no adapter yet counts as zero rows, so waits can start before the first
        // load.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static View row(CardListActivity list, int position) {
        ListView lv = list.findViewById(R.id.lv);
        // A fresh view is built from the adapter, so a row can be read whether or not the ListView
        // has laid it out.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void assertIcon(int drawable, View row) {
        ImageView icon = row.findViewById(R.id.cardIcon);
        // The icon is matched by the drawable resource it was created from.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The user's cards on the server as "last4 brand". */
    private static List<String> serverCards(int userId) {
        for (JsonElement u : BackendServer.inspect("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == userId) {
                List<String> cards = new ArrayList<>();
                // Each payment method becomes "last_digits brand"; a user with an empty array
                // yields an empty list.
                JsonArray methods = u.getAsJsonObject().getAsJsonArray("payment_methods");
                for (JsonElement c : methods) {
                    cards.add(c.getAsJsonObject().get("last_digits").getAsString() + " "
                            + c.getAsJsonObject().get("brand").getAsString());
                }
                return cards;
            }
        }
        // An unknown user id fails the test instead of returning an empty list.
        throw new AssertionError("no user " + userId);
    }
}
