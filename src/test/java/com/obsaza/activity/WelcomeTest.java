/*
 * Tests the first-launch tour. The launcher starts WelcomeActivity on a first launch, and the
 * tour's buttons move its ViewPager. Finishing the tour clears SaveLocal's first-launch flag and
 * restarts the launcher, which then goes on to MainActivity.
 */
package com.obsaza.activity;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTestCase {

    @Test
    public void firstLaunchOpensTheTourAndFinishes() {
        // setup() runs the launcher through create to resume, so it has already chosen and started
        // its next screen.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The default here is false, so only an explicit true passes.
        assertTrue(next.getBooleanExtra("fromCheckerActivity", false));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theTourPagesSkipsAndEndsOnce() {
        WelcomeActivity welcome = launch(nextStarted(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);

        next.performClick();
        // Next moves one page, from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());

        welcome.findViewById(R.id.btn_skip).performClick();
        // Skip jumps to the last page, and Next there turns into the get-started button.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertEquals(welcome.getString(R.string.welcome_get_started), next.getText().toString());

        next.performClick();
        // Get started clears the first-launch flag before restarting the launcher and finishing
        // the tour.
        assertFalse(SaveLocal.isFirstTimeLaunch());
        Intent restart = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The next launch no longer shows the tour: it posts config and reaches the main screen.
        LauncherActivity again = launch(restart);
        // With the flag cleared, the restarted launcher goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
