/*
 * Robolectric tests for the main screen's side menu: what each row opens, and how the header,
 * badges and owner-only rows change with the signed-in user. openMenu launches a fresh main screen
 * with the drawer already open. opened clicks a row and reports either the activity it started or
 * the fragment now in the body. Tests sign in as seeded users through the base class before
 * opening the menu, so each openMenu call reflects the current user.
 */
package com.obsaza.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.RegisterActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.activity.parkingspace.PropertyTypeActivity;
import com.obsaza.activity.promocode.PromoCodeAddActivity;
import com.obsaza.fragment.FreeParkingFragment;
import com.obsaza.fragment.HomeFragment;
import com.obsaza.fragment.IncomingBookingsTabFragment;
import com.obsaza.fragment.MapFragment;
import com.obsaza.fragment.MessagesFragment;
import com.obsaza.fragment.MyBookingsTabsFragment;
import com.obsaza.fragment.MyParkingSpacesFragment;
import com.obsaza.fragment.NotificationsFragment;
import com.obsaza.fragment.SettingsFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends AppTestCase {

    /** The main screen the app's start reaches, with its side menu open (as the toolbar button's slide ends). */
    static MainActivity openMenu() {
        // Each call launches a new main screen, so the menu shown is built for whoever is signed
        // in at that moment.
        MainActivity main = launch(nextStarted(launchApp()));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        return main;
    }

    /** What a row shows: the screen in the main screen's body, or the activity it starts. */
    private static String opened(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // Idling lets the click's fragment transaction commit before the body is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A started activity takes precedence. Reading it also removes it from the queue, so the
        // next row's check does not see it again.
        Intent started = shadowOf(main).getNextStartedActivity();
        return started != null ? started.getComponent().getClassName()
                : main.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass().getName();
    }

    @Test
    public void eachRowOfTheOwnersMenuOpensItsScreen() {
        signIn("owner@obsaza.test", "owner123");
        MainActivity main = openMenu();
        List<String> menu = visibleTexts(main.findViewById(R.id.fragment_navigation_drawer));
        // The header shows the owner's name and email, and both owner rows are present.
        assertTrue(menu.toString(), menu.containsAll(List.of("Aoife Byrne", "owner@obsaza.test", "My parking spaces", "Incoming bookings")));

        assertEquals(MapFragment.class.getName(), opened(main, R.id.explore));
        assertEquals(MyBookingsTabsFragment.class.getName(), opened(main, R.id.my_booking));
        // Adding a space starts the property type screen of the wizard.
        assertEquals(PropertyTypeActivity.class.getName(), opened(main, R.id.add_a_parking_space));
        assertEquals(MyParkingSpacesFragment.class.getName(), opened(main, R.id.my_parking_spaces));
        assertEquals(IncomingBookingsTabFragment.class.getName(), opened(main, R.id.incoming_bookings));
        assertEquals(SettingsFragment.class.getName(), opened(main, R.id.settings));
        assertEquals(CrispActivity.class.getName(), opened(main, R.id.chat_support));
        assertEquals(MapFragment.class.getName(), opened(main, R.id.park_now));
        // Park now opens the same map fragment as explore, but under its own title.
        assertEquals("Park now", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(NotificationsFragment.class.getName(), opened(main, R.id.notifications));
        assertEquals(MessagesFragment.class.getName(), opened(main, R.id.messages));
        assertEquals(FreeParkingFragment.class.getName(), opened(main, R.id.free_parking));
        assertEquals(PromoCodeAddActivity.class.getName(), opened(main, R.id.apply_promo_code));
        assertEquals(HomeFragment.class.getName(), opened(main, R.id.home));
        // The wizard starts from a new space.
        assertNull(App.myParkingSpace.getId());
    }

    @Test
    public void theHeaderBadgesAndOwnerRowsFollowTheUser() {
        // Signed out: log in and sign up instead of a header, and no owner rows.
        App.currentUser = null;
        MainActivity main = openMenu();
        List<String> menu = visibleTexts(main.findViewById(R.id.fragment_navigation_drawer));
        assertTrue(menu.toString(), menu.containsAll(List.of("Sign up", "Log in")));
        assertFalse(menu.contains("My parking spaces") || menu.contains("Incoming bookings"));
        // Signed out, the login row starts the sign-up screen.
        assertEquals(SignUpActivity.class.getName(), opened(main, R.id.login));
        main.findViewById(R.id.register).performClick();
        Intent register = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // Register is reached from the menu with isFromProfile set to true.
        assertTrue(register.getBooleanExtra("isFromProfile", false));

        // A driver with one unread conversation, no unread notification and no space.
        signIn("driver@obsaza.test", "driver123");
        // A second main screen is opened so that the menu is rebuilt for the driver.
        main = openMenu();
        // The messages badge shows the unread count 1, while the notifications badge is gone
        // entirely rather than showing 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_messages).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.notification_messages)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.notification_notifications).getVisibility());
        menu = visibleTexts(main.findViewById(R.id.fragment_navigation_drawer));
        assertTrue(menu.toString(), menu.containsAll(List.of("Ciara Walsh", "driver@obsaza.test")));
        assertFalse(menu.contains("My parking spaces") || menu.contains("Incoming bookings"));
    }
}
