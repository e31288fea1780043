/*
 * Shows a parking space's packages as a horizontal card carousel with a link to the full list.
 * init inflates the layout and attaches a SpecialDealsAdapter that uses the package card layout.
 * It then sets a horizontal LinearLayoutManager, fills the adapter through updateUI and wires the
 * show-all text to open BookShowAllPacksActivity. A space with no packages hides the whole view.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.BookShowAllPacksActivity;
import com.obsaza.adapter.SpecialDealsAdapter;
import com.obsaza.model.Package;
import com.obsaza.model.ParkingSpace;

public class SpecialDealsView extends LinearLayout {
    private View rootView;
    Activity mActivity;
    ParkingSpace mParkingSpace;
    private RecyclerView mRecyclerView;
    private SpecialDealsAdapter mAdapter;
    private TextView mShowAll;

    public SpecialDealsView(Activity activity, ParkingSpace parkingSpace) {
        super(activity);
        mActivity = activity;
        mParkingSpace = parkingSpace;
        init(activity);
    }

    public SpecialDealsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void init(Context mContext) {
        rootView = inflate(mContext, R.layout.layout_special_deals_horizontal_view, this);
        mRecyclerView = findViewById(R.id.rv_horizontal);
        mShowAll = findViewById(R.id.show_all);
        mAdapter = new SpecialDealsAdapter(mActivity, R.layout.layout_package_card_view);
        mRecyclerView.setAdapter(mAdapter);
        // Turning off padding clipping together with 200 px of right padding lets cards scroll
        // through the padded area, so the last card can still scroll fully into view.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(0, 0, 200, 0);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(App.getInstance(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        updateUI();
        mShowAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BookShowAllPacksActivity.class);
                mActivity.startActivity(intent);
                // Called right after startActivity so the left slide animations apply to this
                // transition.
                mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            }
        });
    }

    private void updateUI() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // A null parking space skips both branches, leaving the carousel visible and empty.
        if (mParkingSpace != null) {
            if (mParkingSpace.getPackages().size() == 0) {
                // rootView is this view itself, since inflate returns the root it attaches to. The
                // whole section therefore disappears and takes no space.
                rootView.setVisibility(GONE);
            } else {
                for (Package p : mParkingSpace.getPackages()) {
                    mAdapter.addItem(p);
                }
                // Notifies the adapter with one full refresh after all the adds.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
