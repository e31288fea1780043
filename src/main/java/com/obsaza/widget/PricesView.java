/*
 * Builds a row of price tags for a parking space, one for each positive hourly, daily, weekly and
 * monthly price. Each tag is inflated from a shared tag layout and appended to an inner
 * LinearLayout. The Activity constructor stores the space and a colour flag before init inflates
 * the container and runs updateUI once. The XML constructor does neither, so it builds no tags.
 * Tags are only ever added, so each instance shows the prices as they were at construction.
 */
package com.obsaza.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;

public class PricesView extends LinearLayout {
    Activity mActivity;
    ParkingSpace mParkingSpace;
    /**
     * When true, both the price and its period label get the white colour resource; when false
     * they keep the tag layout's colours.
     */
    boolean isLabelTextWhite;

    private View rootView;
    private LinearLayout layoutView;

    public PricesView(Activity activity, ParkingSpace parkingSpace, boolean isLabelTextWhite) {
        super(activity);
        this.mActivity = activity;
        this.mParkingSpace = parkingSpace;
        this.isLabelTextWhite = isLabelTextWhite;
        init(activity);
    }

    public PricesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_prices_view, this);

        layoutView = (LinearLayout) findViewById(R.id.ll);

        updateUI();
    }

    @SuppressLint("SetTextI18n")
    private void updateUI() {

        View generatedView = null;
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // mParkingSpace is read without a null check, so the Activity constructor needs a non-null
        // space.
        String currencySymbol = Utils.getCurrencySymbol(mParkingSpace.getCurrency());

        // Each price is fetched once here, and a price of zero or below skips its tag. For example
        // hourly 3, daily 0, weekly 0 and monthly 90 produce two tags, with the hourly one added
        // before the monthly one.
        double hourlyPrice = ParkingSpacesAPI.getPricePerHour(mParkingSpace);
        double dailyPrice = ParkingSpacesAPI.getPricePerDay(mParkingSpace);
        double weeklyPrice = ParkingSpacesAPI.getPricePerWeek(mParkingSpace);
        double monthlyPrice = ParkingSpacesAPI.getPricePerMonth(mParkingSpace);

        // Resolved once and reused for every tag that turns white.
        int white = ContextCompat.getColor(mActivity, R.color.white);

        if (hourlyPrice > 0) {
            // The tag is inflated without a parent, so the layout attributes on its XML root are
            // not applied; the explicit WRAP_CONTENT params set before addView take their place.
            generatedView = inflater.inflate(R.layout.layout_prices_tag, null);

            AutoResizeTextView tvPricePeriod = (AutoResizeTextView) generatedView.findViewById(R.id.tv_PricePeriod);
            TextView tvLabelPeriod = (TextView) generatedView.findViewById(R.id.tv_LabelPeriod);
            // The price text is the currency symbol joined directly to the formatted amount, with
            // no space between them.
            tvPricePeriod.setText(currencySymbol + Utils.formatPrice(hourlyPrice));
            // Period labels come from string resources, so they follow the app's resource
            // configuration.
            tvLabelPeriod.setText(mActivity.getString(R.string.per_hour));

            if (isLabelTextWhite) {
                tvPricePeriod.setTextColor(white);
                tvLabelPeriod.setTextColor(white);
            }

            generatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutView.addView(generatedView);
        }

        if (dailyPrice > 0) {
            generatedView = inflater.inflate(R.layout.layout_prices_tag, null);
            AutoResizeTextView tvPricePeriod = (AutoResizeTextView) generatedView.findViewById(R.id.tv_PricePeriod);
            TextView tvLabelPeriod = (TextView) generatedView.findViewById(R.id.tv_LabelPeriod);
            tvPricePeriod.setText(currencySymbol + Utils.formatPrice(dailyPrice));
            tvLabelPeriod.setText(mActivity.getString(R.string.per_day));

            if (isLabelTextWhite) {
                tvPricePeriod.setTextColor(white);
                tvLabelPeriod.setTextColor(white);
            }

            generatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutView.addView(generatedView);
        }

        // The weekly and monthly tags repeat the same steps, differing only in the price and the
        // label string.
        if (weeklyPrice > 0) {
            generatedView = inflater.inflate(R.layout.layout_prices_tag, null);
            AutoResizeTextView tvPricePeriod = (AutoResizeTextView) generatedView.findViewById(R.id.tv_PricePeriod);
            TextView tvLabelPeriod = (TextView) generatedView.findViewById(R.id.tv_LabelPeriod);
            tvPricePeriod.setText(currencySymbol + Utils.formatPrice(weeklyPrice));
            tvLabelPeriod.setText(mActivity.getString(R.string.per_week));

            if (isLabelTextWhite) {
                tvPricePeriod.setTextColor(white);
                tvLabelPeriod.setTextColor(white);
            }

            generatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutView.addView(generatedView);
        }

        if (monthlyPrice > 0) {
            generatedView = inflater.inflate(R.layout.layout_prices_tag, null);
            AutoResizeTextView tvPricePeriod = (AutoResizeTextView) generatedView.findViewById(R.id.tv_PricePeriod);
            TextView tvLabelPeriod = (TextView) generatedView.findViewById(R.id.tv_LabelPeriod);
            tvPricePeriod.setText(currencySymbol + Utils.formatPrice(monthlyPrice));
            tvLabelPeriod.setText(mActivity.getString(R.string.per_month));

            if (isLabelTextWhite) {
                tvPricePeriod.setTextColor(white);
                tvLabelPeriod.setTextColor(white);
            }

            generatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutView.addView(generatedView);
        }

    }
}
