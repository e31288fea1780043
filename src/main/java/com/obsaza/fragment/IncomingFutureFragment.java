/*
 * Lists the user's future bookings grouped by status. onCreateView shows only the spinner, creates
 * an empty adapter, then starts the request; on success the spinner is hidden and displayData
 * sorts the bookings into pending, approved, rejected and cancelled groups. Each non-empty group
 * is appended to the adapter as a header row followed by its bookings, always in that group order
 * whatever order the reply used. An empty reply shows the empty-list layout instead, and a booking
 * whose status matches none of the four is not shown.
 */
package com.obsaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.IncomingBookingsAdapter;
import com.obsaza.api.IncomingBookingsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class IncomingFutureFragment extends Fragment {

	/**
	 * These views come from the layout inflated in onCreateView and are replaced each time the
	 * view is rebuilt.
	 */
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * A new adapter is made per view, so section rows never carry over from an earlier view.
	 */
	private IncomingBookingsAdapter mAdapter;
	private LinearLayout mLLEmptyList;

	public IncomingFutureFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no root, so the view is not attached here and the layout's own root
		// parameters are not applied against a parent.
		View view = inflater.inflate(R.layout.fragment_incoming, null);
		mListView = (ListView) view.findViewById(R.id.lv);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mLLEmptyList = (LinearLayout) view.findViewById(R.id.ll_EmptyList);

		// Start state: spinner only, until the reply decides between the list and the empty
		// message.
		mProgressBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mLLEmptyList.setVisibility(View.GONE);

		// The adapter must be set before the request starts, because the success callback appends
		// rows to mAdapter.
		setUpAndClearData();
		getData();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The tab screen holding this page has already added menu_main, so it is only added when
		// missing; this page hides the region flag.
		if (menu.findItem(R.id.action_language) == null) {
			inflater.inflate(R.menu.menu_main, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.action_language);
		item.setVisible(false);
	}

	private void setUpAndClearData() {
		// "future" tells the adapter which kind of booking list it shows; the request below uses
		// the same key.
		mAdapter = new IncomingBookingsAdapter(getActivity(), "future");
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void getData() {
		IncomingBookingsAPI.getData("future", new IncomingBookingsAPI.VolleyCallback2() {

			@Override
			public void onSuccess(List<Booking> bookings) {
				// The reply can arrive after the fragment is detached. getActivity is then null
				// and the list belongs to a view that is gone, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				displayData(bookings);
			}

			@Override
			public void onFailure() {
				// On a failure the spinner and hidden list stay as they were.
				Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(APIError error) {
				String message = "";
				if (error != null) {
					message = Utils.toString(error.getErrorMessage());
				} else {
					message = "Error on Obsaza Server";
				}

				Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().log(message);
			}
		});
	}

	private void displayData(List<Booking> bookings) {

		// Grouping into separate lists first fixes the section order regardless of the order of
		// the reply.
		List<Booking> approved = new ArrayList<>();
		List<Booking> pending = new ArrayList<>();
		List<Booking> rejected = new ArrayList<>();
		List<Booking> cancelled = new ArrayList<>();

		// A reply of size 0 goes to displayEmptyList rather than showing a list with no rows.
		if (bookings.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			for (Booking b : bookings) {
				String status = Utils.toString(b.getStatus());

				// Matching ignores case: a reply of [approved A, pending B, expired C, Approved D]
				// gives PENDING, B, APPROVED, A, D, and C is left out.
				if (status.equalsIgnoreCase("pending")) {
					pending.add(b);
				} else if (status.equalsIgnoreCase("approved")) {
					approved.add(b);
				} else if (status.equalsIgnoreCase("rejected")) {
					rejected.add(b);
				} else if (status.equalsIgnoreCase("cancelled")) {
					cancelled.add(b);
				}
			}

			if (pending.size() > 0) {

				//add header
				String h = App.getInstance().getString(R.string.pending).toUpperCase();
				addHeaderAndList(h, pending);
			}
			if (approved.size() > 0) {

				//add header
				String h = getActivity().getString(R.string.approved).toUpperCase();
				addHeaderAndList(h, approved);
			}
			if (rejected.size() > 0) {

				//add header
				String h = getActivity().getString(R.string.rejected).toUpperCase();
				addHeaderAndList(h, rejected);
			}
			if (cancelled.size() > 0) {
				//add header
				String h = getActivity().getString(R.string.cancelled).toUpperCase();
				addHeaderAndList(h, cancelled);
			}
		} else {
			displayEmptyList();
		}
	}

	//HELPER METHODS
	private void addHeaderAndList(String heading, List<Booking> sectionBookings) {
		// A header row is a Booking created only to carry the heading text in its status field,
		// and it is handed to addSectionHeaderItem.
		Booking b = new Booking();
		b.setStatus(heading);
		mAdapter.addSectionHeaderItem(b);
		for (Booking item : sectionBookings) {
			mAdapter.addItem(item);
		}
		// The adapter is notified once per section after all its rows are added.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the spinner itself as well, so the empty state is complete even if called from
	 * elsewhere.
	 */
	private void displayEmptyList() {
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mLLEmptyList.setVisibility(View.VISIBLE);
	}
}
