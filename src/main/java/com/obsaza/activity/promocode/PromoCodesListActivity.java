/*
 * Lists the user's coupons from PromoCodeAPI.getCoupons, with a spinner while loading and an
 * empty-state layout when the result is null or empty or the call fails. Every onResume calls
 * updateUI, which first installs a fresh PromoCodesAdapter and then requests data. Returning from
 * PromoCodeAddActivity therefore reloads the list from the server without duplicating entries.
 * Both the header add view and the got-a-promo-code link open PromoCodeAddActivity with no extras.
 */
package com.obsaza.activity.promocode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.PromoCodesAdapter;
import com.obsaza.api.PromoCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Coupon;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class PromoCodesListActivity extends FragmentActivity {

    private ImageView mIvBack;
    private TextView mAdd;

    private PromoCodesAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private LinearLayout mLLEmptyList;
    /**
     * A second entry point to the add screen; it shares onClickAddNew with mAdd.
     */
    private TextView gotPromoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_codes_list);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mAdd = (TextView) findViewById(R.id.add);
        mListView = (ListView) findViewById(R.id.lv);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mLLEmptyList = (LinearLayout) findViewById(R.id.ll_EmptyList);
        gotPromoCode = (TextView) findViewById(R.id.got_a_promo_code);

        // Kept hidden until a load result decides between the list and the empty state.
        mLLEmptyList.setVisibility(View.GONE);

        mIvBack.setOnClickListener(onClickBack);
        mAdd.setOnClickListener(onClickAddNew);
        gotPromoCode.setOnClickListener(onClickAddNew);

        AnalyticsUtils.trackScreenView(this, "Promo Codes");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.hideSoftKeyboard(this);

        updateUI();
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickAddNew = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // No extras are set, so the add screen starts with an empty field and
            // isFromCheckoutScreen false.
            Intent intent = new Intent(PromoCodesListActivity.this, PromoCodeAddActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }


    /**
     * Order matters: the adapter is replaced before getData so the response fills a fresh, empty
     * adapter instead of appending to the items of an earlier load.
     */
    public void updateUI() {
        setUpAndClearData();
        getData();
    }

    private void setUpAndClearData() {
        // Replacing the adapter rather than removing items discards whatever the previous resume
        // loaded.
        mAdapter = new PromoCodesAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getData() {
        // The spinner is shown, and both the list and the empty state are hidden, until a response
        // arrives. A failure or an error shows the empty state.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.GONE);

        PromoCodeAPI.getCoupons(new PromoCodeAPI.VolleyCallback3() {
            @Override
            public void onSuccess(List<Coupon> couponsList) {
                // Only the spinner is handled here; displayData chooses between the list and the
                // empty state.
                mProgressBar.setVisibility(View.GONE);

                displayData(couponsList);

            }

            @Override
            public void onFailure() {
                mProgressBar.setVisibility(View.GONE);
                // Failures show the empty state, so the screen never stays blank after the spinner
                // disappears.
                displayEmptyList();
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                mProgressBar.setVisibility(View.GONE);
                displayEmptyList();
                // Without an APIError the generic text is used; otherwise the server's message
                // passed through Utils.toString is shown and logged.
                String errorMsg = "Error on Obsaza Server";
                if (apiError != null) {
                    errorMsg = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
        });

    }

    /**
     * For example, three coupons make the list visible, add three items and notify once; a null or
     * zero-size list shows the empty state instead. Items go into the adapter that
     * setUpAndClearData just created.
     */
    private void displayData(List<Coupon> couponList) {

        if (couponList != null && couponList.size() > 0) {

            mListView.setVisibility(View.VISIBLE);

            // All items are added first and the adapter is notified once afterwards, rather than
            // once per item.
            for (Coupon coupon : couponList) {
                mAdapter.addItem(coupon);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            displayEmptyList();
        }

    }


    private void displayEmptyList() {
        // Hides the list too, since the empty state and the list must never show together.
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.VISIBLE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
