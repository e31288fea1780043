/*
 * Shows the user's past bookings, fetched with the "past" reservations query once each time the
 * view is created. onCreateView first puts the screen into a loading state with a new empty
 * adapter, then sends the request. On success the callback hides the spinner and either fills the
 * adapter or shows the empty panel. On failure or error it only shows a toast, and errors are also
 * logged to Crashlytics, which leaves both the list and the empty panel hidden.
 */
package com.obsaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.obsaza.adapter.BookingsAdapter;
import com.obsaza.api.ReservationsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.util.Utils;

import java.util.List;

public class MyBookingsPastFragment extends Fragment {

    private BookingsAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mLLEmptyList;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_bookings_past, null);

        mListView = rootView.findViewById(R.id.lv);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mLLEmptyList = rootView.findViewById(R.id.ll_EmptyList);

        // The adapter must exist before the request starts, because the success callback adds
        // items to it.
        setUpAndClearData();
        getData();

        return rootView;
    }

    private void setUpAndClearData() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.GONE);

        mAdapter = new BookingsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getData() {

        // One request with no paging; the "past" string chooses which bookings come back.
        ReservationsAPI.getData("past", new ReservationsAPI.VolleyCallback() {
            @Override
            public void onSuccess(List<Booking> bookingsList) {
                mProgressBar.setVisibility(View.GONE);
                displayData(bookingsList);
            }

            @Override
            public void onFailure() {
                mProgressBar.setVisibility(View.GONE);
                // Only the spinner is hidden here, so the screen stays blank apart from the toast.
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                mProgressBar.setVisibility(View.GONE);
                // A null error falls back to a fixed message, which is both shown and logged.
                String msg = error != null ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(msg);
            }
        });

    }

    private void displayData(final List<Booking> bookingsList) {

        // A null list and an empty list both lead to the empty panel.
        if (bookingsList != null && bookingsList.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            for (Booking bookingItem : bookingsList) {
                mAdapter.addItem(bookingItem);
            }

            mAdapter.notifyDataSetChanged();
        } else displayEmptyList();
    }

    private void displayEmptyList() {
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.VISIBLE);
    }
}
