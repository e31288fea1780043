/*
 * Shows parking spaces under a title in a horizontally scrolling list. The Activity constructor
 * stores the title and runs init(), which binds the adapter and a horizontal layout manager to the
 * RecyclerView and sets the title. Data arrives later through updateUI(), which hands the list to
 * the adapter and redraws it.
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
import com.obsaza.adapter.HorizontalParkingSpaceAdapter;
import com.obsaza.model.ParkingSpace;

import java.util.List;

public class HorizontalParkingSpacesView extends LinearLayout {

    Activity mActivity;
    String mTitle;

    private RecyclerView mRecyclerView;
    private HorizontalParkingSpaceAdapter mAdapter;
    private View rootView;

    private TextView mTvTitle;

    public HorizontalParkingSpacesView(Activity context, String title) {
        super(context);
        this.mActivity = context;
        mTitle = title;
        init(context);
    }

    /**
     * This constructor skips init(), so there is no adapter or title, and updateUI() needs the
     * Activity constructor.
     */
    public HorizontalParkingSpacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_horizontal_parking_spaces, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_horizontal);
        mTvTitle = findViewById(R.id.tv_title);

        //Bind the adapter to the RecyclerView
        mAdapter = new HorizontalParkingSpaceAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        // A 200-pixel right padding with clipToPadding off leaves space after the last card while
        // items still draw through the padded area as they scroll.
        mRecyclerView.setPadding(0,0,200,0);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);

        mTvTitle.setText(mTitle);
    }


    /**
     * A null list skips the adapter update but still forces a redraw; HorizontalLocationNearbyView
     * calls this once on each new instance.
     */
    public void updateUI(List<ParkingSpace> list) {
        if(list != null) {
            mAdapter.addAllItens(list);
        }
        mAdapter.notifyDataSetChanged();
    }

}
