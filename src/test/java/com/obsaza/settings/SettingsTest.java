/*
 * Checks the settings screen of MainActivity: the header for signed-in and signed-out users, the
 * version label, and the information cards that open web pages through CustomChromeTabsAndroid. It
 * also checks the cards that open welcome, language, profile, support chat and app sharing.
 * openSettings signs the given user in, taps settings and idles the main looper, so the settings
 * views exist before any lookup.
 */
package com.obsaza.settings;

import android.content.Intent;
import android.view.View;

import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.CustomChromeTabsAndroid;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.activity.WelcomeActivity;
import com.obsaza.activity.parkingspace.LanguagesRegionsActivity;
import com.obsaza.fragment.ProfileFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsAndInformationPages() {
        MainActivity main = openSettings(3, "seed-token-eigenaar");
        assertEquals("Daan de Vries", text(main, R.id.user_full_name));
        assertEquals("Version 3.0.2", text(main, R.id.tv_Version));

        // No browser offers custom tabs on this host, so the tab opens as a plain link.
        int[] cards = {R.id.about, R.id.faq, R.id.privacy_policy, R.id.terms_and_conditions};
        // Each path pairs with the card at the same index. Only faq lacks mobile_app_view, and
        // every url must end with locale=en.
        String[] pages = {"/nl/about?mobile_app_view=true&", "/nl/help?", "/nl/privacy-policy?mobile_app_view=true&",
                "/nl/terms-and-conditions?mobile_app_view=true&"};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            Intent tab = nextStarted(main);
            assertEquals(CustomChromeTabsAndroid.class.getName(), tab.getComponent().getClassName());
            String url = tab.getStringExtra("url");
            assertTrue(url, url.contains(pages[i]) && url.endsWith("locale=en"));
            // The tab screen must hand the url on unchanged as the data of the intent it starts.
            assertEquals(url, nextStarted(launch(tab)).getDataString());
        }

        main.findViewById(R.id.welcome).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.language_region).performClick();
        assertEquals(LanguagesRegionsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.profile).performClick();
        // Idling the main looper runs the pending fragment change, so ProfileFragment is in the
        // container before the check.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ProfileFragment);
    }

    @Test
    public void signedOutTheHeaderAsksToSignIn() {
        // No one is signed in, so the screen the launcher starts is built directly.
        MainActivity main = launch(nextStarted(launchApp()));
        main.findViewById(R.id.settings).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(main.getString(R.string.login), text(main, R.id.user_full_name));
        // The label is expected to be INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_Profile).getVisibility());
        main.findViewById(R.id.profile).performClick();
        // Signed out, the same profile card must open sign-up instead of the profile fragment.
        assertEquals(SignUpActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void contactOpensTheSupportChat() {
        MainActivity main = openSettings(1, "seed-token-owner");
        main.findViewById(R.id.contact).performClick();
        assertEquals(CrispActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void shareTheApp() {
        MainActivity main = openSettings(4, "seed-token-driver");
        main.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the ACTION_SEND intent, which carries the Play Store link in its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Find and book parking with the Obsaza app: http://play.google.com/store/apps/details?id=com.obsaza",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static MainActivity openSettings(int userId, String token) {
        MainActivity main = launchAppSignedIn(userId, token);
        main.findViewById(R.id.settings).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }
}
