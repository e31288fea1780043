/*
 * Robolectric tests of parking in progress, built on ParkNowCase: a driver's pass is scanned at
 * garage 101 to check in, then the tests check the timer banner in MainActivity and the
 * current-parking screen it opens. They cover that screen's address, start time and live clock,
 * its exit QR, contact and support buttons, and tearing it down while the pass is still loading.
 * The clock is driven by idling the main looper and by simulating deep sleep, and further scans of
 * the same barcode check the driver out and in again.
 */
package com.obsaza.parknow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.QrCodeActivity;
import com.obsaza.activity.messages.SendMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CurrentParkingTest extends ParkNowCase {

    @Test
    public void checkedInTheBannerOpensMyCurrentParkingWithItsClockAndExitQr() {
        signIn("driver@obsaza.test", "driver123");
        scan(101, pass().getBarcode());
        // Characters 11 to 15 of the check-in time are its "HH:mm" part, after a ten-character
        // date and a separator; the screen must show that same text.
        String started = pass().getCheckInTime().substring(11, 16);

        MainActivity main = launch(nextStarted(launchApp()));
        View banner = main.findViewById(R.id.frame_timer_view);
        // The banner is shown only once the app has loaded the checked-in pass, so it is waited
        // for.
        waitUntil("the timer banner", () -> banner.isShown());
        banner.performClick();
        Intent current = nextStarted(main);
        // The banner opens MainActivity with fragment code 15; the default -1 makes a missing
        // extra fail.
        assertEquals(15, current.getIntExtra("fragment_visible", -1));

        MainActivity parked = launch(current);
        TextView name = parked.findViewById(R.id.tv_place_name);
        waitUntil("the current parking", () -> name.getText().length() > 0);
        assertEquals("Drury Street Car Park", name.getText().toString());
        assertTrue(visibleTexts(parked.findViewById(R.id.container_body)).containsAll(Arrays.asList(
                "1 Drury Street, Dublin, D02 W017, Ireland", started,
                "Show your parking pass QR code at the entry barrier and again at the exit.")));
        TextView clock = parked.findViewById(R.id.frame_timer_view).findViewById(R.id.time);
        String before = clock.getText().toString();
        // The clock begins under ten minutes, hence the "00:0" prefix.
        assertTrue(before.startsWith("00:0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of main-looper time must change the text, proving the clock ticks on the
        // looper.
        assertNotEquals(before, clock.getText().toString());

        parked.findViewById(R.id.btn_End_Booking).performClick();
        QrCodeActivity exit = launch(nextStarted(parked));
        waitUntil("the exit QR", () -> exit.findViewById(R.id.qr).getVisibility() == View.VISIBLE);
        // The QR screen reached from End Booking carries the exit title, not the entry one.
        assertEquals(exit.getString(R.string.park_now_exit), ((TextView) exit.findViewById(R.id.title)).getText().toString());

        parked.findViewById(R.id.contact_owner).performClick();
        Intent message = nextStarted(parked);
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        // The message screen is opened for parking id 3, the one the driver is parked in.
        assertEquals(3, message.getIntExtra("parking_id", 0));
        parked.findViewById(R.id.obsaza_support).performClick();
        assertEquals(CrispActivity.class.getName(), nextStarted(parked).getComponent().getClassName());
    }

    @Test
    public void theBannerClockCountsOnWhileTheDeviceSleeps() {
        signIn("driver@obsaza.test", "driver123");
        scan(101, pass().getBarcode());
        MainActivity main = launch(nextStarted(launchApp()));
        View banner = main.findViewById(R.id.frame_timer_view);
        waitUntil("the timer banner", () -> banner.isShown());
        TextView clock = banner.findViewById(R.id.time);
        assertTrue(clock.getText().toString().startsWith("00:0"));

        // Deep sleep moves elapsed real time on by ten minutes but not uptime, so the clock
        // reaching "00:1" shows it counts from a clock that includes sleep.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clock.getText().toString(), clock.getText().toString().startsWith("00:1"));
    }

    @Test
    public void theBannerFollowsThePassAsTheGateChecksMeInAndOut() {
        signIn("driver@obsaza.test", "driver123");
        String barcode = pass().getBarcode();
        MainActivity main = launch(nextStarted(launchApp()));
        View banner = main.findViewById(R.id.frame_timer_view);
        settle();
        // Before any scan the driver is not checked in and the banner stays hidden.
        assertFalse(banner.isShown());

        // The banner polls every 12 s.
        scan(101, barcode);
        waitUntil("the banner after check-in", () -> banner.isShown());
        scan(101, barcode);
        waitUntil("the banner gone after check-out", () -> !banner.isShown());
        scan(101, barcode);
        waitUntil("the banner after a new check-in", () -> banner.isShown());
        // After check-in, check-out and a second check-in the banner holds one child, so a new
        // check-in replaces its content rather than stacking another.
        assertEquals(1, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void theScreenGoneWhileThePassLoadsClosesItsDialogAndDropsTheLateReply() {
        signIn("driver@obsaza.test", "driver123");
        scan(101, pass().getBarcode());
        // The screen goes, as in a rotation, before the main thread runs anything: the pass comes after.
        ActivityController<MainActivity> parked = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.getInstance(), MainActivity.class).putExtra("fragment_visible", 15)).create().start().postCreate(null).resume();
        // The loading dialog is up while the pass request is still pending.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        parked.pause().stop().destroy();
        // Destroying the activity closes the dialog, and after settling no toast appears, so the
        // reply arriving late is dropped.
        assertFalse(loading.isShowing());
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
