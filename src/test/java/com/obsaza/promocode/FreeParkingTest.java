/*
 * Drives a signed-in driver's invite-a-friend screen. The first test waits for the invite, then
 * copies the code, shares it, opens the how-it-works page and the apply-promo menu entry, all on
 * one MainActivity. The second test stops and restarts that screen mid-load and checks that no
 * dialog is left showing. The expected texts match what the backend's /users/invite route in
 * Accounts builds for user 4, whose invite code is CIARA5.
 */
package com.obsaza.promocode;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.CustomChromeTabsAndroid;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.promocode.PromoCodeAddActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreeParkingTest extends AppTestCase {

    @Test
    public void theInviteCodeIsCopiedSharedAndExplained() {
        MainActivity main = launchAppSignedIn(4, "seed-token-driver");
        tap(main, R.id.free_parking);
        TextView code = main.findViewById(R.id.tv_code);
        // The invite arrives from the server, so the test first waits for CIARA5 in the code view.
        // Only then does it compare the first five visible texts.
        waitUntil("the invite", () -> code.getText().toString().equals("CIARA5"));
        assertEquals(asList("Give €5.00, get €5.00", "Your friends get €5.00 off their first parking with your code. "
                + "You get €5.00 off when they book with it.", "How it works", "CIARA5", "Copy"),
                visibleTexts(main.findViewById(R.id.container_body)).subList(0, 5));

        // One click must do three things, each checked here: fill the clipboard's first item,
        // relabel the button and show a toast.
        main.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("CIARA5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ((TextView) main.findViewById(R.id.copy)).getText().toString());
        assertEquals("Copied to your clipboard", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_SendInvites).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must be the server's share_text followed by a new line. The link after
        // it is checked only by its /redeem/CIARA5 ending.
        assertTrue(shared, shared.startsWith("Ciara invites you to park for less: use the code CIARA5 for €5.00 off your first booking.\n"));
        assertTrue(shared, shared.endsWith("/redeem/CIARA5"));

        main.findViewById(R.id.how_invite_works).performClick();
        Intent howItWorks = shadowOf(main).getNextStartedActivity();
        // The tab screen must pass the url extra on unchanged as an ACTION_VIEW and then finish
        // itself.
        CustomChromeTabsAndroid tab = launch(howItWorks);
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(howItWorks.getStringExtra("url"), page.getDataString());
        assertTrue(tab.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_apply_promo);
        assertEquals(PromoCodeAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackWhileTheInviteLoadsLeavesNoLoadingDialog() {
        MainActivity main = launchAppSignedIn(4, "seed-token-driver");
        main.findViewById(R.id.free_parking).performClick();
        // Running the pending fragment transaction puts the invite screen in place before the stop
        // and start below.
        main.getSupportFragmentManager().executePendingTransactions();
        // The screen stops and starts again before the first invite reply arrives.
        returnTo(main);
        TextView code = main.findViewById(R.id.tv_code);
        waitUntil("the invite", () -> code.getText().toString().equals("CIARA5"));
        settle();
        // getShownDialogs holds every dialog shown so far, so any one still showing fails the
        // test. If no dialog was shown at all, the test passes too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }
}
