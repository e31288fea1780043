/*
 * Shows one parking space as a tappable card with its name and a thumbnail, and on tap opens the
 * space's detail screen in preview mode. The Activity constructor stores the activity and space
 * before init, which inflates the card, wires the tap handler and fills the views once; nothing
 * refreshes them later. The XML constructor leaves both fields null, so the card keeps the
 * layout's defaults.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.ImageUtils;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

public class ParkingCardView extends LinearLayout {

    private View rootView;
    Activity mActivity;
    ParkingSpace parkingSpace;

    private TextView desc;
    private ImageView image;

    public ParkingCardView(Activity activity, ParkingSpace parkingSpace) {
        super(activity);
        this.mActivity = activity;
        this.parkingSpace = parkingSpace;
        init(activity);
    }

    public ParkingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_parking_card_view, this);
        desc = (TextView) findViewById(R.id.description);
        image = (ImageView) findViewById(R.id.photo);

        // The handler reads parkingSpace and mActivity at tap time, and only the Activity
        // constructor sets them; without them the tap does nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parkingSpace == null) return;
                // The space is also published through App.currentParkingSpace before the screen
                // opens, alongside its id in the parking_id extra.
                App.currentParkingSpace = parkingSpace;
                Intent intent = new Intent(mActivity, SingleParkingSpace.class);
                intent.putExtra("is_preview", true);
                intent.putExtra("parking_id", parkingSpace.getId());
                mActivity.startActivity(intent);
                // Replaces the default transition with the app's left-in and left-out animations.
                mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            }
        });

        updateUI();
    }

    private void updateUI() {
        if (parkingSpace == null) return;

        String parkingName = Utils.toString(parkingSpace.getName());
        desc.setText(parkingName);

        String photo = ImageUtils.getThumb(parkingSpace);
        // With an empty thumbnail URL no load starts; when a load does start, placeholder(null)
        // means nothing is shown in the image view until the image arrives.
        if (!Utils.toString(photo).isEmpty()) {
            Picasso.with(mActivity).load(photo).placeholder(null).into(image);
        }

    }
}
