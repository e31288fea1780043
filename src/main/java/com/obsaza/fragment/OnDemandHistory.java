/*
 * Fetches bookings once per view creation through ReservationsAPI with the "past" filter and shows
 * them in a plain list without sections. onCreateView shows only the spinner, installs an empty
 * adapter and starts the request. On success the spinner is hidden and every booking is appended
 * in reply order. Failure, error or an empty result switch to the empty view. The callback writes
 * into mAdapter, so setUpAndClearData has to run before getData.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.OnDemandHistoryAdapter;
import com.obsaza.api.ReservationsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.util.Utils;

import java.util.List;

public class OnDemandHistory extends Fragment {

    private ListView mListView;
    private OnDemandHistoryAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout mLLEmptyList;

    public static final OnDemandHistory newInstance() {
        OnDemandHistory f = new OnDemandHistory();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflator.inflate(R.layout.fragment_on_demand_history, null);

        mListView = rootView.findViewById(R.id.lv);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mLLEmptyList = rootView.findViewById(R.id.ll_EmptyList);

        // Until a callback runs, only the spinner is visible.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.GONE);

        setToolBarUI();

        setUpAndClearData();

        getData();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Swaps the centred logo for the title text. The toolbar's own visibility is left as the
     * activity set it.
     */
    private void setToolBarUI() {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView iv_Centre = (ImageView)mToolbar.findViewById(R.id.iv_logo_top_centre);
        TextView tv_Title = (TextView)mToolbar.findViewById(R.id.title);

        iv_Centre.setVisibility(View.GONE);
        tv_Title.setVisibility(View.VISIBLE);
        tv_Title.setText(getString(R.string.on_demand));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu items for use in the action bar
        menuInflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        MenuItem item = menu.findItem(R.id.action_language);
        item.setVisible(false);
    }

    private void setUpAndClearData() {
        mAdapter = new OnDemandHistoryAdapter(getActivity());

        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    private void getData() {
        // The callback receives a List of Booking for the "past" query.
        ReservationsAPI.getData("past", new ReservationsAPI.VolleyCallback() {
            @Override
            public void onSuccess(List<Booking> theData) {
                mProgressBar.setVisibility(View.GONE);

                displayData(theData);
            }

            @Override
            public void onFailure() {
                displayEmptyList();
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError theError) {
                displayEmptyList();
                String errorMessage;
                if (theError != null) {
                    errorMessage = Utils.toString(theError.getErrorMessage());
                } else {
                    errorMessage = "Error on Obsaza Server";
                }
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    private void displayData(List<Booking> theData) {
        // A null list is handled the same as an empty one.
        if (theData != null && theData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);

            for (Booking booking : theData) {
                mAdapter.addItem(booking);
            }

            mAdapter.notifyDataSetChanged();
        } else {
            displayEmptyList();
        }
    }

    /**
     * Also hides the spinner, because the failure paths reach here without passing through
     * onSuccess.
     */
    private void displayEmptyList() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.VISIBLE);
    }
}
