/*
 * Hosts two tabs, Upcoming and Past, each holding a bookings list fragment inside a view pager
 * linked to a tab layout. setupViewPager fills the pager adapter with the two child fragments in
 * order. setupWithViewPager then creates one tab per page, and custom views with an icon and a
 * title replace the default content of tabs 0 and 1. The fragment also resets the activity's
 * shared toolbar to show the bookings title and hides the language menu item.
 */
package com.obsaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obsaza.R;
import com.obsaza.adapter.ViewPagerAdapter;
import com.obsaza.util.AnalyticsUtils;

public class MyBookingsTabsFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static final MyBookingsTabsFragment newInstance() {
        MyBookingsTabsFragment f = new MyBookingsTabsFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_bookings_tabs, container, false);

        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The pager needs its adapter before setupWithViewPager, which builds the tabs from the
        // adapter's pages; without them getTabAt below would find no tabs.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        View upcomingTab = inflater.inflate(R.layout.tab_custom, null);
        ImageView ivIconUpcoming = (ImageView)upcomingTab.findViewById(R.id.iv_Icon);
        TextView tvTitleUpcoming = (TextView)upcomingTab.findViewById(R.id.tv_Title);
        ImageView ivDividerUpcoming = (ImageView) upcomingTab.findViewById(R.id.iv_divider);
        // Only the first tab shows its divider, which separates it from the second.
        ivDividerUpcoming.setVisibility(View.VISIBLE);
        ivIconUpcoming.setImageResource(R.drawable.ic_menu_my_bookings);
        tvTitleUpcoming.setText(getString(R.string.my_passes_tab_upcoming));

        View pastTab = inflater.inflate(R.layout.tab_custom, null);
        ImageView ivIconPast = (ImageView)pastTab.findViewById(R.id.iv_Icon);
        TextView tvTitlePast = (TextView)pastTab.findViewById(R.id.tv_Title);
        ivIconPast.setImageResource(R.drawable.clock);
        tvTitlePast.setText(getString(R.string.my_passes_tab_past));

        // Indexes follow the order in setupViewPager: 0 is the upcoming fragment and 1 is the past
        // fragment.
        tabLayout.getTabAt(0).setCustomView(upcomingTab);
        tabLayout.getTabAt(1).setCustomView(pastTab);

        viewPager.setCurrentItem(0);

        setToolBarUI();

        // Track analytics
        AnalyticsUtils.trackScreenView(getActivity(), "Bookings");

        return rootView;
    }

    private void setToolBarUI() {
        //Reset toolbar
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.iv_logo_top_centre);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        toolbar.setVisibility(View.VISIBLE);
        logo.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.my_bookings));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);//Options Menu in Fragment needs this
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        //Options menu
        MenuItem item = menu.findItem(R.id.action_language);
        item.setVisible(false);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // These title strings go to the adapter, but the tabs show the string-resource titles from
        // the custom views set in onCreateView.
        adapter.addFragment(new MyBookingsUpcomingFragment(), "Upcoming");
        adapter.addFragment(new MyBookingsPastFragment(), "Past");
        viewPager.setAdapter(adapter);
    }

}
