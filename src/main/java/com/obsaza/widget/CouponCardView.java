/*
 * Fills a promo-code row from one Coupon: title, code, description and, when present, a formatted
 * expiry. The Activity-and-coupon constructor stores the coupon before init inflates the row, and
 * updateUI then copies the values in.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.model.Coupon;
import com.obsaza.util.DateUtils;

import java.util.Date;

public class CouponCardView extends LinearLayout {

    Activity mActivity;

    private View rootView;

    private TextView amount;
    private TextView code;
    private TextView description;
    private RelativeLayout rlExpiry;
    private TextView expiry;

    Coupon mCoupon;

    public CouponCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CouponCardView(Activity activity, Coupon coupon) {
        super(activity);
        mActivity = activity;
        mCoupon = coupon;
        init(activity);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.row_promo_code, this);

        amount = (TextView) findViewById(R.id.amount);
        code = (TextView) findViewById(R.id.code);
        description = (TextView) findViewById(R.id.description);
        rlExpiry = (RelativeLayout) findViewById(R.id.rl_expiry);
        expiry = (TextView) findViewById(R.id.expiry);

        updateUI();
    }

    private void updateUI() {
        // Without a coupon nothing is filled in, and the layout's defaults stay visible.
        if (mCoupon == null) return;

        amount.setText(mCoupon.getTitle());
        code.setText(mCoupon.getCode());
        description.setText(mCoupon.getDescription());
        // The expiry block is shown only when the coupon has an expiry. Its value is narrowed to
        // int, turned into a Date by DateUtils and shown as day, short month and year. Without an
        // expiry, the block is removed from the layout.
        if (mCoupon.getExpires() != null) {
            rlExpiry.setVisibility(View.VISIBLE);
            Date date = DateUtils.timeStampToDate(mCoupon.getExpires().intValue());
            String expiryDate = DateUtils.formatDateAsString(date, "d MMM yyyy");
            expiry.setText(expiryDate);
        } else {
            rlExpiry.setVisibility(View.GONE);
        }
    }

}
