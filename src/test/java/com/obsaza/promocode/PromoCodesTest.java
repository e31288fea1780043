/*
 * Claims promo codes from each entry point: the side menu, the My promo codes list, a browser deep
 * link and checkout. It also covers codes the backend refuses and a list that cannot load. Each
 * claim goes through apply, which types the code on PromoCodeAddActivity and expects that screen
 * to finish and open PromoCodeClaimedActivity. The expected titles and errors are the ones the
 * /coupons routes in Accounts build; for example, "You got " plus the coupon title "€5 off" plus
 * "!" gives "You got €5 off!".
 */
package com.obsaza.promocode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.PaymentCheckoutActivity;
import com.obsaza.activity.promocode.PromoCodeAddActivity;
import com.obsaza.activity.promocode.PromoCodeClaimedActivity;
import com.obsaza.activity.promocode.PromoCodesListActivity;
import com.obsaza.payment.CardsTest;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoCodesTest extends AppTestCase {

    /** The seeded WELCOME5 and PARK10 expire at 1924991999 (end of 2030). */
    private static final Date SEEDED_EXPIRY = new Date(1924991999000L);

    @Test
    public void aCodeAppliedFromTheSideMenuShowsTheClaimAndBookNowGoesHome() {
        MainActivity main = launchAppSignedIn(4, "seed-token-driver");
        tap(main, R.id.apply_promo_code);
        PromoCodeClaimedActivity claimed = apply(launch(nextStarted(main)), "WELCOME5");
        returnTo(claimed); // back on the screen later, it still shows one coupon

        // The expected expiry date is computed by format rather than written out, so it follows
        // the locale the test runs in.
        assertEquals(asList("You got €5 off!", "It will be taken off your next booking.", "€5 off", "WELCOME5",
                "€5 off your next parking", "Expires:", format("d MMM yyyy"), claimed.getString(R.string.btn_book_now)),
                visibleTexts(claimed.findViewById(android.R.id.content)));

        claimed.findViewById(R.id.btn_BookNow).performClick();
        Intent home = shadowOf(claimed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // 16 is also the number the launch tests expect when home opens. The -2 default makes a
        // missing extra fail instead of matching.
        assertEquals(16, home.getIntExtra("fragment_visible", -2));
        assertTrue(claimed.isFinishing());
    }

    @Test
    public void myPromoCodesListTheClaimedCoupons() {
        MainActivity main = launchAppSignedIn(5, "seed-token-newdriver");
        tap(main, R.id.top_loggedin_user);
        main.findViewById(R.id.my_promo_codes).performClick();
        PromoCodesListActivity list = launch(nextStarted(main));
        // User 5 starts with no claims, so the empty panel must show before any code is added.
        waitUntil("the empty list", () -> list.findViewById(R.id.ll_EmptyList).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.got_a_promo_code).performClick();
        apply(launch(nextStarted(list)), "PARK10");
        returnTo(list);
        ListView lv = list.findViewById(R.id.lv);
        // The coupon list returns only this user's unused, unexpired claims, so PARK10 is the
        // single row.
        waitUntil("the claimed coupon", () -> lv.getAdapter().getCount() == 1);
        // Unlike the claimed screen, which shows the date only, the list row's expiry includes a
        // time of day.
        assertEquals(asList("€10 off", "PARK10", "€10 off your next booking", "Expires:", format("d MMM yyyy, HH:mm")),
                visibleTexts(lv.getAdapter().getView(0, null, lv)));
    }

    @Test
    public void aListThatCannotBeLoadedStopsLoadingAndShowsTheEmptyState() {
        failedAndRefusedLoadsShowTheEmptyPanel(PromoCodesListActivity.class);
    }

    @Test
    public void anEmptyCodeIsNotSentAndARejectedOneShowsTheServersMessage() {
        MainActivity main = launchAppSignedIn(4, "seed-token-driver");
        tap(main, R.id.apply_promo_code);
        PromoCodeAddActivity add = launch(nextStarted(main));

        // An empty field must send nothing. The backend would answer "Please enter a promo code.",
        // so no toast at all and no new screen are expected.
        add.findViewById(R.id.btn_AddPromoCode).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());

        // Each pair is a code and the toast the backend returns for it. NOPE matches neither a
        // coupon nor any invite code, SUMMER2019 is refused as expired, and CIARA5 is user 4's own
        // invite code.
        for (String[] rejected : new String[][]{{"NOPE", "This promo code is not valid."},
                {"SUMMER2019", "This promo code has expired."}, {"CIARA5", "You can't use your own invite code."}}) {
            ((EditText) add.findViewById(R.id.et_Code)).setText(rejected[0]);
            add.findViewById(R.id.btn_AddPromoCode).performClick();
            waitUntil(rejected[1], () -> rejected[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // After three refusals the add screen must still be open.
        assertFalse(add.isFinishing());

        apply(add, "PARK10");
        tap(main, R.id.apply_promo_code);
        PromoCodeAddActivity again = launch(nextStarted(main));
        ((EditText) again.findViewById(R.id.et_Code)).setText("park10");
        again.findViewById(R.id.btn_AddPromoCode).performClick();
        waitUntil("the reuse is refused", () -> "You have already claimed this promo code.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aDeepLinkOpensItsCodeReadyToApply() {
        signIn(5, "seed-token-newdriver");
        // Clearing the first-launch flag makes the launcher handle this as a later launch.
        SaveLocal.setFirstTimeLaunch(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://spotly.example/redeem/WELCOME5"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The browsable VIEW intent must resolve to LauncherActivity.
        ActivityInfo opener = App.getInstance().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(LauncherActivity.class.getName(), opener.name);
        // The resolved intent is made explicit so the launcher itself is built with the link. The
        // launcher must then start the add screen with the code already filled in.
        PromoCodeAddActivity add = launch(nextStarted(launch(link.setClassName(opener.packageName, opener.name))));
        assertEquals("WELCOME5", ((EditText) add.findViewById(R.id.et_Code)).getText().toString());

        add.findViewById(R.id.btn_AddPromoCode).performClick();
        PromoCodeClaimedActivity claimed = launch(nextStarted(add));
        assertEquals(asList("You got €5 off!", "It will be taken off your next booking.", "€5 off", "WELCOME5"),
                visibleTexts(claimed.findViewById(android.R.id.content)).subList(0, 4));
    }

    @Test
    public void aCodeAppliedAtCheckoutTakesBookNowBackToTheDiscountedBooking() {
        PaymentCheckoutActivity checkout = CardsTest.openCheckout(launchAppSignedIn(4, "seed-token-driver"));
        // Before the claim, the summary must not list the promo, so the later check proves the
        // claim added it.
        assertFalse(visibleTexts(checkout.findViewById(R.id.frame_summary_discount)).contains("Promo code WELCOME5"));

        checkout.findViewById(R.id.got_a_promo_code).performClick();
        PromoCodeClaimedActivity claimed = apply(launch(nextStarted(checkout)), "WELCOME5");
        claimed.findViewById(R.id.btn_BookNow).performClick();
        assertTrue(claimed.isFinishing());
        // Book now here must lead back through CreateBookingActivity to a fresh checkout, not
        // home.
        CreateBookingActivity booking = launch(nextStarted(claimed));
        PaymentCheckoutActivity again = launch(nextStarted(booking));
        assertTrue(visibleTexts(again.findViewById(R.id.frame_summary_discount)).contains("Promo code WELCOME5"));
    }

    /** Types the code, applies it and returns the claimed screen that opens. */
    private static PromoCodeClaimedActivity apply(PromoCodeAddActivity add, String code) {
        ((EditText) add.findViewById(R.id.et_Code)).setText(code);
        add.findViewById(R.id.btn_AddPromoCode).performClick();
        PromoCodeClaimedActivity claimed = launch(nextStarted(add));
        // The add screen must finish once the claimed screen opens, so going back skips it.
        assertTrue(add.isFinishing());
        return claimed;
    }

    private static String format(String pattern) {
        // The text depends on the default locale and time zone. For example, "d MMM yyyy" in an
        // English locale at UTC gives 31 Dec 2030.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(SEEDED_EXPIRY);
    }
}
