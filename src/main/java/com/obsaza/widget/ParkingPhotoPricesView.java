/*
 * Renders a parking space summary with its name, an instant-booking icon, one rounded photo and a
 * grid of price tags. The Activity constructor stores the space before init inflates the layout
 * and calls updateUI once. The XML constructor leaves the space null, so only the layout's
 * defaults appear. updateUI takes the photo from the first image or the featured preview. It
 * builds the price list from the pricing preview text or the four per-period prices, then hands it
 * to a PriceTagAdapter for the grid.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obsaza.R;
import com.obsaza.adapter.PriceTagAdapter;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.core.PriceTag;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.ImageUtils;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ParkingPhotoPricesView extends LinearLayout {
    Activity mActivity;
    FragmentManager mFragmentManager;
    ParkingSpace mParkingSpace;

    private View rootView;

    private TextView name;
    private ImageView lighting;
    private ImageView photo;
    private GridView gridView;

    public ParkingPhotoPricesView(Activity activity, FragmentManager fragmentManager, ParkingSpace parkingSpace) {
        super(activity);
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        this.mParkingSpace = parkingSpace;
        init(activity);
    }

    public ParkingPhotoPricesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_parking_photo_prices, this);

        name = (TextView) findViewById(R.id.name);
        lighting = (ImageView) findViewById(R.id.lighting);
        photo = (ImageView) findViewById(R.id.photo);
        gridView = (GridView) findViewById(R.id.grid);

        updateUI();
    }

    private void updateUI() {
        if (mParkingSpace != null) {

            name.setText(mParkingSpace.getName());
            //Lighting
            if (mParkingSpace.getInstantBooking() == null || !mParkingSpace.getInstantBooking()) {
                lighting.setVisibility(GONE);
            } else {
                lighting.setVisibility(VISIBLE);
            }

            // Load only one photo
            String photoUrl = ImageUtils.getFirstImageOnly(mParkingSpace);
            // With no first image, the featured preview URL is used instead. Both paths apply the
            // same rounding, size, crop and placeholder. With neither, no load is started and the
            // photo keeps the layout's default.
            if (!Utils.toString(photoUrl).isEmpty()) {
                // The photo is resized to 200 by 200 with center cropping, passed through the
                // Rounded transform with 16 on all corners, and shows the light grey colour until
                // it loads.
                Picasso.with(mActivity).load(photoUrl)
                        .transform(new Rounded(16, Rounded.Corners.ALL))
                        .resize(200, 200)
                        .centerCrop()
                        .placeholder(R.color.grey_light)
                        .into(photo);
            } else if (!Utils.toString(mParkingSpace.getFeaturedImagePreviewUrl()).isEmpty()) {
                String fetauredImageUrl = Utils.toString(mParkingSpace.getFeaturedImagePreviewUrl());
                Picasso.with(mActivity).load(fetauredImageUrl).transform(new Rounded(16, Rounded.Corners.ALL))
                        .resize(200, 200)
                        .centerCrop()
                        .placeholder(R.color.grey_light).into(photo);
            }

            //GridView
            List<PriceTag> priceTags = new ArrayList<>();

            // A non-empty pricing preview wins over the per-period prices: the grid then holds
            // exactly one tag, with the preview text as the price and an empty label.
            if (!Utils.toString(mParkingSpace.getPricing_preview()).isEmpty()) {
                //simulate price tag
                String price = mParkingSpace.getPricing_preview();
                priceTags.add(new PriceTag(price, ""));
            } else {
                // One tag for each positive hourly, daily, weekly and monthly price
                String currencySymbol = Utils.getCurrencySymbol(mParkingSpace.getCurrency());
                // A price of zero or below gives no tag, and tags keep the hour, day, week, month
                // order. For example hourly 2.5, daily 0, weekly 0 and monthly 80 give two tags,
                // with the hourly one first.
                double hourlyPrice = ParkingSpacesAPI.getPricePerHour(mParkingSpace);
                double dailyPrice = ParkingSpacesAPI.getPricePerDay(mParkingSpace);
                double weeklyPrice = ParkingSpacesAPI.getPricePerWeek(mParkingSpace);
                double monthlyPrice = ParkingSpacesAPI.getPricePerMonth(mParkingSpace);

                if (hourlyPrice > 0) {
                    priceTags.add(new PriceTag(currencySymbol + Utils.formatPrice(hourlyPrice), "per hour"));
                }
                if (dailyPrice > 0) {
                    priceTags.add(new PriceTag(currencySymbol + Utils.formatPrice(dailyPrice), "per day"));
                }
                if (weeklyPrice > 0) {
                    priceTags.add(new PriceTag(currencySymbol + Utils.formatPrice(weeklyPrice), "per week"));
                }
                if (monthlyPrice > 0) {
                    priceTags.add(new PriceTag(currencySymbol + Utils.formatPrice(monthlyPrice), "per month"));
                }
            }

            // A new adapter is built from the finished list on each call; the grid gets an empty
            // list when the preview is empty and no price is positive.
            PriceTagAdapter adapter = new PriceTagAdapter(mActivity, priceTags);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
