/*
 * Shows the coupon just claimed in PromoCodeAddActivity, read from App.currentCouponClaimed: its
 * title, its description and a CouponCardView built from its Coupon. The display is rebuilt in
 * onResume rather than onCreate, so it reflects the shared field each time the screen comes to the
 * foreground. The book-now button depends on the isFromCheckoutScreen extra: when true it opens
 * CreateBookingActivity and finishes, otherwise it hands off to
 * IntentUtils.finishAndRefreshMainInFragmentParam.
 */
package com.obsaza.activity.promocode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.model.ClaimedCoupon;
import com.obsaza.model.Coupon;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.CouponCardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PromoCodeClaimedActivity extends FragmentActivity {

    private ImageView mIvBack;
    private RelativeLayout mButtonBookNow;

    private TextView title;
    private TextView description;

    private FrameLayout frameCoupon;

    /**
     * False unless the launching intent sets it; PromoCodeAddActivity forwards its own flag here.
     */
    private boolean isFromCheckoutScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_code_claimed);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);

        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);

        frameCoupon = (FrameLayout) findViewById(R.id.frame_coupon);
        mButtonBookNow = (RelativeLayout) findViewById(R.id.btn_BookNow);

        mIvBack.setOnClickListener(onClickBack);
        mButtonBookNow.setOnClickListener(onClickBookNow);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromCheckoutScreen = bundle.getBoolean("isFromCheckoutScreen");
        }

        AnalyticsUtils.trackScreenView(this, "Promo Code Claimed");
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

    private View.OnClickListener onClickBookNow = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Checkout path: opens the booking screen with no extras and finishes this one, so
            // back from booking skips the claimed screen.
            if (isFromCheckoutScreen) {
                Intent intent = new Intent(PromoCodeClaimedActivity.this, CreateBookingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
                finish();
            } else {

                // Every other launch delegates finishing and navigation to IntentUtils, passing
                // this activity and the value 16.
                IntentUtils.finishAndRefreshMainInFragmentParam(PromoCodeClaimedActivity.this, 16);
            }

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    /**
     * Reads the shared field on each call and depends on PromoCodeAddActivity having set it before
     * launching this screen.
     */
    private void updateUI() {

        ClaimedCoupon couponClaimed = App.currentCouponClaimed;

        title.setText(couponClaimed.getTitle());
        description.setText(couponClaimed.getDescription());

        Coupon coupon = couponClaimed.getCoupon();

        View view = new CouponCardView(this, coupon);

        // Clearing first keeps a single card in the frame, since updateUI runs on every resume.
        frameCoupon.removeAllViews();
        frameCoupon.addView(view);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
