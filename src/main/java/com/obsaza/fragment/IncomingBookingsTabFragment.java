/*
 * Shows a user's bookings as two swipeable pages, future first and past second, under a tab strip.
 * onCreateView builds the pager adapter before linking the TabLayout, so the two tabs exist when
 * their custom icon-and-title views are set. It also switches the shared toolbar to text-title
 * mode, records a screen view for analytics, and inflates the main menu with the region flag
 * hidden.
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

public class IncomingBookingsTabFragment extends Fragment {

	//Define ViewPage
	private ViewPager viewPager;
	/**
	 * Tabs are generated from the pager's adapter by setupWithViewPager.
	 */
	private TabLayout tabLayout;

	public static final IncomingBookingsTabFragment newInstance() {
		IncomingBookingsTabFragment f = new IncomingBookingsTabFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_incoming_bookings_tabs, container, false);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		setupViewPager(viewPager);
		// setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1)
		// below only return tabs because setupViewPager has already added two pages.
		tabLayout.setupWithViewPager(viewPager);

		// Inflated without a parent; the tab supplies the layout parameters when the view becomes
		// its custom view.
		View incomingTab = inflater.inflate(R.layout.tab_custom, null);
		ImageView ivIconIncoming = (ImageView) incomingTab.findViewById(R.id.iv_Icon);
		TextView tvTitleIncoming = (TextView) incomingTab.findViewById(R.id.tv_Title);
		final ImageView ivDividerIncoming = (ImageView) incomingTab.findViewById(R.id.iv_divider);
		// Only the first tab shows the divider, which separates it from the second tab.
		ivDividerIncoming.setVisibility(View.VISIBLE);
		ivIconIncoming.setImageResource(R.drawable.ic_menu_incoming);
		tvTitleIncoming.setText(getString(R.string.incoming));

		View pastTab = inflater.inflate(R.layout.tab_custom, null);
		ImageView ivIconPast = (ImageView) pastTab.findViewById(R.id.iv_Icon);
		TextView tvTitlePast = (TextView) pastTab.findViewById(R.id.tv_Title);
		ivIconPast.setImageResource(R.drawable.clock);
		tvTitlePast.setText(getString(R.string.my_passes_tab_past));

		tabLayout.getTabAt(0).setCustomView(incomingTab);
		tabLayout.getTabAt(1).setCustomView(pastTab);
		// Opens on the future page each time the view is built.
		viewPager.setCurrentItem(0);

		setToolBarUI();

		AnalyticsUtils.trackScreenView(getActivity(), "Incoming Bookings");

		return rootView;
	}

	private void setToolBarUI() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		ImageView logo = (ImageView) toolbar.findViewById(R.id.iv_logo_top_centre);
		TextView title = (TextView) toolbar.findViewById(R.id.title);

		// The opposite of the home screen: the logo is hidden and the text title shows the
		// bookings heading.
		toolbar.setVisibility(View.VISIBLE);
		logo.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.left_drawer_incoming));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This fragment adds menu_main itself; the two pages check for action_language before
		// inflating so the menu is not added twice.
		inflater.inflate(R.menu.menu_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.action_language);
		item.setVisible(false);
	}

	private void setupViewPager(ViewPager viewPager) {
		// The child fragment manager makes this fragment own both pages, so they are destroyed and
		// restored with it.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
		// The order of addFragment sets the tab index, which must match the custom views set on
		// tabs 0 and 1.
		adapter.addFragment(new IncomingFutureFragment(), "Incoming");
		adapter.addFragment(new IncomingPastFragment(), "Past");
		viewPager.setAdapter(adapter);
	}
}
