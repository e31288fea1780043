/*
 * Shows bookings in a horizontally scrolling list with a "show all" link. init() binds an adapter
 * and a horizontal layout manager to the RecyclerView and wires the link. Callers then push data
 * through updateUI(), which hands the list to the adapter and refreshes it. Tapping the link asks
 * the hosting activity to display view 1.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.adapter.HorizontalBookingAdapter;
import com.obsaza.model.Booking;

import java.util.List;

public class HorizontalBookingsView extends LinearLayout {

    Activity mActivity;

    private RecyclerView mRecyclerView;
    private TextView mShowAll;
    private HorizontalBookingAdapter mAdapter;
    private View rootView;

    public HorizontalBookingsView(Activity context) {
        super(context);
        this.mActivity = context;
        init(context);
    }

    /**
     * This constructor skips init(), so the adapter is never created and updateUI() would have no
     * adapter to use.
     */
    public HorizontalBookingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_horizontal_bookings, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_horizontal);
        mShowAll = findViewById(R.id.show_all);

        //Bind the adapter to the RecyclerView
        mAdapter = new HorizontalBookingAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(0,0,0,0);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);

        // The cast runs on every tap, so the view must be built with a MainActivity or the click
        // throws a ClassCastException.
        mShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mActivity).displayView(1);
            }
        });
    }


    /**
     * A null list leaves the adapter's items as they are but still triggers a full redraw. Whether
     * repeated calls append to or replace the items is decided by addAllItens.
     */
    public void updateUI(List<Booking> list) {
        if(list != null) {
            mAdapter.addAllItens(list);
        }
        mAdapter.notifyDataSetChanged();
    }

}
