/*
 * Shows the packages of the parking space held in App.currentParkingSpace as a vertical list.
 * onResume rebuilds the list through updateUI every time the screen comes to the front, so it
 * reflects whatever the shared parking space holds at that moment. The on-screen back arrow and
 * the system back key both leave the same way, with a right-slide transition. Layout inflation
 * goes through a ViewPump-wrapped context.
 */
package com.obsaza.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.SpecialDealsAdapter;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class BookShowAllPacksActivity extends AppCompatActivity {

    private ImageView mIvBack;
    private TextView mTvShowAll;
    private RecyclerView mRecyclerView;
    private SpecialDealsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_pack_show_all);

        mIvBack = findViewById(R.id.iv_Back);
        mTvShowAll = findViewById(R.id.show_all);
        mRecyclerView = findViewById(R.id.rv_horizontal);

        // Each package row is inflated from the package row layout, and the vertical
        // LinearLayoutManager stacks the rows instead of scrolling them sideways.
        mAdapter = new SpecialDealsAdapter(this, R.layout.layout_package_row_view);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The "show all" link in this layout is hidden because this screen already lists every
        // package.
        mTvShowAll.setVisibility(View.GONE);

        mIvBack.setOnClickListener(onClickBackButton);
        AnalyticsUtils.trackScreenView(this, "Deals");
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The transition is overridden after super.onBackPressed() has started finishing the
        // activity, so the right-slide exit replaces the default animation.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private void updateUI() {

        // The adapter is cleared first so that repeated onResume calls do not append duplicates.
        // When no parking space is set, the list is simply left empty.
        mAdapter.clearAll();

        ParkingSpace parkingSpace = App.currentParkingSpace;
        if (parkingSpace != null) {
            List<com.obsaza.model.Package> listSpecialPack = parkingSpace.getPackages();

            // getPackages() is iterated directly, so it has to return a list, which may be empty,
            // rather than null.
            for (com.obsaza.model.Package aPack : listSpecialPack) {
                mAdapter.addItem(aPack);
            }

            // All packages are added first and a single notifyDataSetChanged then redraws the list
            // once.
            mAdapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
