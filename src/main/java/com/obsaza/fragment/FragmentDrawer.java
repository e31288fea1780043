/*
 * Builds the navigation drawer panel and relays its menu taps to the host. It inflates the drawer
 * layout, wires each row so a tap reports a fixed integer code to a FragmentDrawerListener and
 * then closes the drawer, and fills the header from the current App user. The host must call
 * setDrawerListener and setUp once the view exists, because the click handlers read
 * drawerListener, mDrawerLayout and containerView, and only those calls assign them. updateUI runs
 * when the view is created and again each time the drawer opens, so the header, badges and
 * owner-only rows follow the latest user state.
 */
package com.obsaza.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.User;
import com.obsaza.util.Utils;
import com.obsaza.widget.CircleTransform;
import com.squareup.picasso.Picasso;

public class FragmentDrawer extends Fragment {

    /**
     * The drawer's own view, looked up in the activity by the id given to setUp; every row tap
     * closes this specific drawer.
     */
    private View containerView;
    private FragmentDrawerListener drawerListener;
    /**
     * Null until setUp runs; closeDrawer and openDrawer check for this and do nothing in that
     * case.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Created in setUp and registered as the layout's drawer listener; it also drives the
     * toolbar's navigation icon.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private LinearLayout navHeaderLayout;

    private LinearLayout topUnloggedUser;
    private LinearLayout topLoggedinUser;

    private RelativeLayout register;
    private TextView login;

    private TextView userName, userEmail;
    private ImageView userImage;

    /**
     * Count badges beside menu rows; updateUI shows one only for a count above zero, and it keeps
     * the my-bookings and incoming-bookings badges hidden in both branches.
     */
    private TextView notificationMyBooking;
    private TextView notificationIncomingBookings;
    private TextView notificationNotifications;
    private TextView notificationMessages;


    private LinearLayout home;
    private LinearLayout explore;
    private LinearLayout myBooking;
    private LinearLayout addParkingSpace;
    private LinearLayout myParkingSpaces;
    private LinearLayout incomingBooking;
    private LinearLayout settings;
    private LinearLayout chatSupport;
    private LinearLayout parkNow;
    private LinearLayout parkingHistory;
    private LinearLayout notifications;
    private LinearLayout messages;
    private LinearLayout freeParking;
    private LinearLayout applyPromoCode;
    /**
     * Label for the invite row; updateUI rebuilds its text from the config discount and the region
     * currency.
     */
    private TextView tvInviteAndGet;


    public FragmentDrawer() {

    }

    /**
     * closeDrawers closes every open drawer in the layout, unlike row taps, which close only
     * containerView.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            // Gravity.LEFT opens the drawer on the physical left edge, whatever the layout
            // direction.
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; passing the container still lets the root's layout params resolve.
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        navHeaderLayout = (LinearLayout) rootView.findViewById(R.id.nav_header_container);
        topUnloggedUser = (LinearLayout) rootView.findViewById(R.id.top_unlogged_user);
        topLoggedinUser = (LinearLayout) rootView.findViewById(R.id.top_loggedin_user);

        register = (RelativeLayout) rootView.findViewById(R.id.register);
        login = (TextView) rootView.findViewById(R.id.login);

        userName = (TextView) rootView.findViewById(R.id.tv_UserName);
        userEmail = (TextView) rootView.findViewById(R.id.tv_UserEmail);
        userImage = (ImageView) rootView.findViewById(R.id.iv_UserImage);

        home = (LinearLayout) rootView.findViewById(R.id.home);
        explore = (LinearLayout) rootView.findViewById(R.id.explore);
        myBooking = (LinearLayout) rootView.findViewById(R.id.my_booking);
        addParkingSpace = (LinearLayout) rootView.findViewById(R.id.add_a_parking_space);
        myParkingSpaces = (LinearLayout) rootView.findViewById(R.id.my_parking_spaces);
        incomingBooking = (LinearLayout) rootView.findViewById(R.id.incoming_bookings);
        parkNow = (LinearLayout) rootView.findViewById(R.id.park_now);
        parkingHistory = (LinearLayout) rootView.findViewById(R.id.parking_history);
        notifications = (LinearLayout) rootView.findViewById(R.id.notifications);
        messages = (LinearLayout) rootView.findViewById(R.id.messages);
        freeParking = (LinearLayout) rootView.findViewById(R.id.free_parking);
        applyPromoCode = (LinearLayout) rootView.findViewById(R.id.apply_promo_code);
        tvInviteAndGet = (TextView) rootView.findViewById(R.id.tv_invite_and_get);
        settings = (LinearLayout) rootView.findViewById(R.id.settings);
        chatSupport = (LinearLayout) rootView.findViewById(R.id.chat_support);

        notificationMyBooking = (TextView) rootView.findViewById(R.id.notification_my_bookings);
        notificationIncomingBookings = (TextView) rootView.findViewById(R.id.notification_incoming_booking);
        notificationNotifications = (TextView) rootView.findViewById(R.id.notification_notifications);
        notificationMessages = (TextView) rootView.findViewById(R.id.notification_messages);

        // Header, login and register all send position -1, so the listener must tell them apart by
        // the view it receives; menu rows send 0 to 12 or 16, and the numbers do not follow
        // on-screen order.
        topLoggedinUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and the drawer closes afterwards, so a screen change
                // starts while the drawer slides shut.
                drawerListener.onDrawerItemSelected(v, -1);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, -1);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, -1);
                mDrawerLayout.closeDrawer(containerView);
            }
        });


        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home uses 16, outside the 0 to 12 range used by the other rows.
                drawerListener.onDrawerItemSelected(v, 16);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        explore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 0);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 1);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        addParkingSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 3);
                mDrawerLayout.closeDrawer(containerView);
            }
        });


        myParkingSpaces.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 4);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        incomingBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 5);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 6);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        chatSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 7);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        parkNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 8);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        parkingHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Parking history sends 2 while Park now sends 8, so each code is tied to its row,
                // not to its position in the list.
                drawerListener.onDrawerItemSelected(v, 2);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 9);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        messages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 10);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        freeParking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 11);
                mDrawerLayout.closeDrawer(containerView);

            }
        });

        applyPromoCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerListener.onDrawerItemSelected(v, 12);
                mDrawerLayout.closeDrawer(containerView);
            }
        });


        // Filling the header before returning the view means the first frame already shows the
        // signed-in or signed-out layout.
        updateUI();
        return rootView;
    }


    private void updateUI() {
        // A null current user is treated as signed out and takes the else branch.
        User user = App.getCurrentUser();
        if (user != null) {
            topLoggedinUser.setVisibility(View.VISIBLE);
            topUnloggedUser.setVisibility(View.GONE);

            String foreName = Utils.toString(user.getUser().getForename());
            String surname = Utils.toString(user.getUser().getSurname());
            // The display name is the forename and surname joined by a single space.
            userName.setText(foreName + " " + surname);


            String email = Utils.toString(user.getUser().getEmail());
            userEmail.setText(email);


            String url = user.getUser().getAvatarUrl();
            // The avatar is loaded only when the URL is non-empty. Picasso shows the default
            // picture while loading and crops the result to a circle. Otherwise the default is set
            // directly, which also replaces a previous user's picture, since this ImageView is
            // reused across updateUI calls.
            if (!Utils.toString(url).isEmpty()) {
                Picasso.with(getActivity())
                        .load(url).
                        transform(new CircleTransform())
                        .placeholder(R.drawable.default_profile_user)
                        .into(userImage);
            } else {
                userImage.setImageResource(R.drawable.default_profile_user);
            }


            // Starts at 0, so if reading the count throws, the exception goes to Crashlytics and
            // the badge ends up hidden because 0 is not above 0.
            int notificationNum = 0;
            try {
                notificationNum = user.getUser().getStatistics().getUnreadNotifications();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            if (notificationNum > 0) {
                notificationNotifications.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the count into text; passing the int to setText
                // would instead be read as a string resource id.
                notificationNotifications.setText("" + notificationNum);
            } else {
                notificationNotifications.setVisibility(View.GONE);
            }

            // The my-spaces and incoming-bookings rows appear only for users with at least one
            // parking space.
            if (user.getUser().getStatistics().getParkingSpacesCount() > 0) {
                myParkingSpaces.setVisibility(View.VISIBLE);
                incomingBooking.setVisibility(View.VISIBLE);
            } else {
                myParkingSpaces.setVisibility(View.GONE);
                incomingBooking.setVisibility(View.GONE);
            }


            int messageNum = user.getUser().getStatistics().getUnreadMessagesCount();
            if (messageNum > 0) {
                notificationMessages.setVisibility(View.VISIBLE);
                notificationMessages.setText("" + messageNum);
            } else {
                notificationMessages.setVisibility(View.GONE);
            }

            notificationMyBooking.setVisibility(View.GONE);
            notificationIncomingBookings.setVisibility(View.GONE);

        } else {
            // Signed out: the header switches and all four badges are hidden, while the owner-only
            // rows keep whatever visibility they were last given.
            topLoggedinUser.setVisibility(View.GONE);
            topUnloggedUser.setVisibility(View.VISIBLE);
            notificationNotifications.setVisibility(View.GONE);
            notificationMyBooking.setVisibility(View.GONE);
            notificationIncomingBookings.setVisibility(View.GONE);
            notificationMessages.setVisibility(View.GONE);
        }


        // Stays empty when App.config is null, so the label then ends with the currency symbol
        // alone.
        String referee = "";
        if (App.config != null) {
            // The cents value is passed to Utils.formatPrice as a double, and the shown code
            // applies no division to it.
            double referPrice = App.config.getRefereeDiscountCents();
            referee = Utils.formatPrice(referPrice);
        }
        String currency = App.getRegionCurrencySymbol();
        // The label is the invite string, a space, then the currency symbol directly followed by
        // the amount, with no space between them.
        String strInviteAndGet = getString(R.string.left_drawer_invite_friend) + " " + currency + referee;
        tvInviteAndGet.setText(strInviteAndGet);
    }


    /**
     * fragmentId is the id of this fragment's container in the activity layout, so the activity's
     * views must already exist. Call this before any row can be tapped.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The two string resources are the accessibility descriptions announced when the drawer
        // opens and closes.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks the activity to rebuild its options menu so the menu can reflect the drawer
                // state.
                getActivity().invalidateOptionsMenu();
                // Refreshes the header and badges on every open, so changes made while the drawer
                // was closed show up.
                updateUI();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so the toolbar alpha goes
                // from 1 down to 0.5; at halfway it is 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        // setDrawerListener keeps a single listener, so this replaces any listener set earlier.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the layout has restored its open or closed state;
        // run at once, the icon could show the wrong state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }


    /**
     * The host implements this; view is the tapped view and position is the code sent by that row.
     */
    public interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }
}
