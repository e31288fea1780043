/*
 * Drives the language and region screen from the app's start and checks what a save leaves behind:
 * the backend replacement's copy of the user, the values kept on the device, the restarted app's
 * resources and the home toolbar's flag. Each test reaches the screen from the main screen, picks
 * spinner items by their shown text through select, presses save and then launches the
 * LauncherActivity intent that the save starts. The checks after that run on the restarted
 * screens, and restoreLocale puts back the JVM default locale that was read when the test object
 * was made.
 */
package com.obsaza.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Spinner;
import androidx.appcompat.widget.Toolbar;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.parkingspace.LanguagesRegionsActivity;
import com.obsaza.util.SaveLocal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanguageRegionTest extends AccountTestCase {

    /**
     * Read when the test instance is created, before any restart changes the default; JUnit makes
     * a new instance for each test, so each test restores the locale it started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // The restart sets the JVM's default locale, which would outlive this test.
        Locale.setDefault(locale);
    }

    @Test
    public void nederlandsAndARegionAreSavedSentAndTheAppRestartsWithThem() {
        // A signed-in driver, so the save is also sent to the server; the guest test below skips
        // this step.
        signIn(4, "seed-token-driver");
        MainActivity main = startApp();
        main.findViewById(R.id.settings).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.language_region).performClick();
        LanguagesRegionsActivity languages = launch(nextStarted(main));
        choose(languages, "Nederlands", "Netherlands");
        languages.findViewById(R.id.btn_save).performClick();

        Intent restart = nextStarted(languages);
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("nl", serverUser("driver@obsaza.test").getAsJsonObject("region").get("slug").getAsString());
        assertEquals("nl", SaveLocal.getLanguage());
        assertEquals("nl", SaveLocal.getRegionObject().getSlug());
        LauncherActivity launcher = launch(restart);
        // The restarted launcher's resources carry the saved language, not the locale the test
        // started with.
        assertEquals("nl", launcher.getResources().getConfiguration().locale.getLanguage());
        // The publishable key is chosen by region, so the Netherlands region gives the Dutch test
        // key.
        assertEquals(launcher.getString(R.string.stripe_nl_test_publishable_key), App.STRIPE_PUBLISHABLE_KEY);
        MainActivity home = launch(nextStarted(launcher));
        // A home screen text in Dutch shows that the restarted app took the language.
        assertTrue(visibleTexts(home.getWindow().getDecorView()).contains("Waar wil je parkeren?"));
    }

    @Test
    public void aGuestsChoiceIsKeptOnTheDeviceOnly() {
        MainActivity main = startApp();
        // A guest, with no signIn before the start, so the choice has nowhere to go but the
        // device.
        main.goToLanguagesRegions();
        LanguagesRegionsActivity languages = launch(nextStarted(main));
        choose(languages, "Français", "Netherlands");
        languages.findViewById(R.id.btn_save).performClick();

        Intent restart = nextStarted(languages);
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("fr", SaveLocal.getLanguage());
        assertEquals("nl", SaveLocal.getRegionObject().getSlug());
        MainActivity home = launch(nextStarted(launch(restart)));
        // The French text has a no-break space before the question mark, so a plain space would
        // not match.
        assertTrue(visibleTexts(home.getWindow().getDecorView()).contains("Où voulez-vous stationner\u00A0?"));
        // The driver's server record still has region ie, so the guest's choice did not reach the
        // server.
        assertEquals("ie", serverUser("driver@obsaza.test").getAsJsonObject("region").get("slug").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHomeToolbarShowsTheRegionsFlagFromCcp() throws IOException {
        MainActivity home = startApp();
        // With no region chosen yet, the home toolbar shows Ireland's flag.
        assertTrue(flag(home).sameAs(ccpFlag("flag_ireland")));

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_language, 0);
        LanguagesRegionsActivity languages = launch(nextStarted(home));
        select(languages.findViewById(R.id.spinner_region), "Netherlands");
        languages.findViewById(R.id.btn_save).performClick();
        // The save starts the launcher and the launcher starts home, so there are two hops before
        // the flag is read again.
        home = launch(nextStarted(launch(nextStarted(languages))));
        assertTrue(flag(home).sameAs(ccpFlag("flag_netherlands")));
    }

    /** The region's flag in the home screen's toolbar. */
    private static Bitmap flag(MainActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The item's icon has to be a BitmapDrawable; any other drawable type makes this cast
        // throw ClassCastException.
        return ((BitmapDrawable) toolbar.getMenu().findItem(R.id.action_language).getIcon()).getBitmap();
    }

    /** The flag as the country code picker package ships it (aapt.sh unpacks the package here). */
    private static Bitmap ccpFlag(String name) throws IOException {
        // Reads the PNG straight from the unpacked package under target, so the test fails with an
        // IOException if aapt.sh has not run.
        return BitmapFactory.decodeStream(new FileInputStream("target/aar/ccp-2.7.3/res/drawable/" + name + ".png"));
    }

    private static void choose(LanguagesRegionsActivity languages, String language, String region) {
        select(languages.findViewById(R.id.spinner_language), language);
        select(languages.findViewById(R.id.spinner_region), region);
    }

    /**
     * Items are compared with equals, so the text has to match exactly as offered, and the first
     * match is taken.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling runs any selection work the spinner posted before the next choice or the
                // save.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // A missing item fails the test at once rather than letting the earlier selection be
        // saved.
        throw new AssertionError(item + " is not offered");
    }
}
