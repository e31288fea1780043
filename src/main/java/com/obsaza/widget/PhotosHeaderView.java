/*
 * Shows a header for the user's own parking space, with its street address as the title and its
 * first image as a cover. A button opens the photo grid screen. The space is read from
 * App.myParkingSpace once, in init, so later changes appear only in a new instance. Both
 * constructors store an Activity, which the image load and the button's startActivity use.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.parkingspace.GridPhotosActivity;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

public class PhotosHeaderView extends LinearLayout {
    Activity mActivity;

    private View rootView;
    private TextView title;
    private ImageView picture;
    private Button addPhotos;

    private ImageView icon;
    private TextView text;

    public PhotosHeaderView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        init(activity);
    }

    public PhotosHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML constructor casts its context, so the view must be inflated with an Activity
        // context or construction throws ClassCastException.
        this.mActivity = (Activity) context;
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_photos, this);

        title = (TextView) findViewById(R.id.title_header);
        picture = (ImageView) findViewById(R.id.picture);
        icon = (ImageView) findViewById(R.id.icon);
        text = (TextView) findViewById(R.id.text);
        addPhotos = (Button) findViewById(R.id.btn_AddPhotos);
        addPhotos.setOnClickListener(onClickAddPhotos);

        updateUI();
    }

    private void updateUI() {
        ParkingSpace parkingSpace = App.myParkingSpace;

        // Populate parking header
        if (parkingSpace != null && parkingSpace.getImages().size() > 0) {

            String address1 = Utils.toString(parkingSpace.getStreetAddress());
            title.setText(address1);

            // The first element of the image list is used as the cover.
            String coverImageUrl = parkingSpace.getImages().get(0).getImage();
            if (!Utils.toString(coverImageUrl).isEmpty()) {
                // A usable cover URL swaps the icon and text for the picture; without one, the
                // title is still set but the picture stays as laid out.
                text.setVisibility(GONE);
                icon.setVisibility(GONE);

                picture.setVisibility(VISIBLE);
                Picasso.with(mActivity).load(coverImageUrl).into(picture);
            }
        }
    }

    private View.OnClickListener onClickAddPhotos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, GridPhotosActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

}
