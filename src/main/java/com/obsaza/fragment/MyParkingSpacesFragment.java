/*
 * Loads a list of parking spaces once per view creation through MyParkingSpacesAPI and shows it as
 * a ListView split into sections. onCreateView shows only the spinner, installs a fresh adapter,
 * then starts the request. The success callback hides the spinner and passes the list to
 * displayData. displayData sorts the entries by status into four groups and appends each non-empty
 * group behind a header row. Failure, error and an empty result all end in displayEmptyList. The
 * callbacks write into mAdapter, so setUpAndClearData has to run before getData.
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
import com.obsaza.adapter.MyParkingSpaceAdapter;
import com.obsaza.api.MyParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyParkingSpacesFragment extends Fragment {

    private ListView mListView;
    private MyParkingSpaceAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout mLLEmptyList;

    /**
     * The fragment reads no arguments, so the bundle it attaches stays empty.
     */
    public static final MyParkingSpacesFragment newInstance() {
        MyParkingSpacesFragment f = new MyParkingSpacesFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the XML root are not turned into
        // LayoutParams.
        final View rootView = inflater.inflate(R.layout.fragment_my_parking_spaces, null);

        mListView = rootView.findViewById(R.id.lv);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mLLEmptyList = rootView.findViewById(R.id.ll_EmptyList);

        // Only the spinner shows until the request returns. The callbacks then switch to either the
        // list or the empty view.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.GONE);

        setToolBarUI();

        // Must come before getData, because every callback path adds rows to mAdapter.
        setUpAndClearData();

        getData();

        AnalyticsUtils.trackScreenView(getActivity(), "My Parking Spaces");

        return rootView;
    }

    /**
     * Reuses the activity's toolbar: it hides the centred logo and shows a text title instead. It
     * dereferences getActivity(), so the fragment must be attached.
     */
    private void setToolBarUI() {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView iv_Centre = (ImageView)mToolbar.findViewById(R.id.iv_logo_top_centre);
        TextView tv_Title = (TextView)mToolbar.findViewById(R.id.title);

        mToolbar.setVisibility(View.VISIBLE);
        iv_Centre.setVisibility(View.GONE);
        tv_Title.setVisibility(View.VISIBLE);
        tv_Title.setText(getActivity().getString(R.string.left_drawer_my_parking_spaces));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu items for use in the action bar
        menuInflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        // Inflates the shared main menu, then hides its language item on this screen only.
        MenuItem item = menu.findItem(R.id.action_language);
        item.setVisible(false);
    }

    /**
     * Each call installs a new, empty adapter, so any rows from an earlier load are dropped.
     */
    private void setUpAndClearData() {
        mAdapter = new MyParkingSpaceAdapter(getActivity());

        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    private void getData() {
        MyParkingSpacesAPI.getData(new MyParkingSpacesAPI.VolleyCallback() {
            @Override
            public void onSuccess(List<ParkingSpace> theData) {
                // Only the spinner is hidden here; displayData then picks either the list or the
                // empty view.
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
                // A null error still yields a message, so the toast and the Crashlytics log always
                // get text.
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

    /**
     * Grouping is case-insensitive. Example: statuses [pending, Published, draft] give a PUBLISHED
     * section and a PENDING section with one row each. "draft" matches no group and is not shown
     * at all.
     */
    private void displayData(List<ParkingSpace> theData) {
        List<ParkingSpace> tempListPublished = new ArrayList<>();
        List<ParkingSpace> tempListIncompleted = new ArrayList<>();
        List<ParkingSpace> tempListUnpublished = new ArrayList<>();
        List<ParkingSpace> tempListPending = new ArrayList<>();

        if (theData != null && theData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);

            for (ParkingSpace ps : theData) {
                String status = Utils.toString(ps.getStatus());

                //Published
                if (status.equalsIgnoreCase("published")) {
                    tempListPublished.add(ps);
                }

                //Incompleted
                if (status.equalsIgnoreCase("incomplete")) {
                    tempListIncompleted.add(ps);

                    //Unpublished
                } else if (status.equalsIgnoreCase("unpublished")) {
                    tempListUnpublished.add(ps);

                    //Pending
                } else if (status.equalsIgnoreCase("pending")) {
                    tempListPending.add(ps);
                }
            }

            //Published
            if (tempListPublished.size() > 0) {
                String header = getActivity().getString(R.string.published_label);
                addHeaderAndList(header.toUpperCase(), tempListPublished);
            }

            //Incompleted
            if (tempListIncompleted.size() > 0) {
                String header = getActivity().getString(R.string.incompleted_label);
                addHeaderAndList(header.toUpperCase(), tempListIncompleted);
            }

            //Unpublished
            if (tempListUnpublished.size() > 0) {
                String header = getActivity().getString(R.string.unpublished_label);
                addHeaderAndList(header.toUpperCase(), tempListUnpublished);
            }

            //Pending
            if (tempListPending.size() > 0) {
                String header = getActivity().getString(R.string.pending);
                addHeaderAndList(header.toUpperCase(), tempListPending);
            }
        } else {
            displayEmptyList();
        }
    }

    /**
     * The header row is a placeholder ParkingSpace whose status field holds the header text,
     * handed to the adapter as a section header. The group's rows follow in list order, and a
     * single notify then refreshes the view.
     */
    private void addHeaderAndList(String theHeaderText, List<ParkingSpace> theList) {
        ParkingSpace item = new ParkingSpace();
        item.setStatus(theHeaderText);
        mAdapter.addSectionHeaderItem(item);

        for (ParkingSpace ps : theList) {
            mAdapter.addItem(ps);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Also hides the spinner, because the failure paths reach here without onSuccess having hidden
     * it.
     */
    private void displayEmptyList() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.VISIBLE);
    }
}
