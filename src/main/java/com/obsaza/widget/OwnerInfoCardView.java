/*
 * Fills a card with a parking space owner's photo, name, join month and verification badges, and
 * opens a messaging screen about that space on tap. Both constructors run init(), which inflates
 * the layout, looks up the views and calls updateUI() once, so the card reflects only the space
 * given at construction. The badges are only ever made visible here, never hidden, so their
 * starting state comes from the layout.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obsaza.R;
import com.obsaza.activity.messages.SendMessageActivity;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.User;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class OwnerInfoCardView extends LinearLayout {

    Activity mActivity;
    FragmentManager mFragmentManager;
    ParkingSpace mParkingSpace;
    private View rootView;

    private ImageView ownerPhoto;
    private TextView ownerName;
    private TextView ownerMemberSince;
    private RelativeLayout btnContactOwner;

    public OwnerInfoCardView(Activity c, FragmentManager f, ParkingSpace ps) {
        super(c);
        this.mActivity = c;
        this.mFragmentManager = f;
        this.mParkingSpace = ps;
        init(c);
    }

    public OwnerInfoCardView(Context c, AttributeSet attrs) {
        super(c, attrs);
        // Runs init() with no parking space set, so updateUI() leaves the card unfilled.
        init(c);
    }

    private void init(Context c) {
        rootView = inflate(c, R.layout.layout_owner_view, this);

        ownerPhoto = (ImageView) findViewById(R.id.owner_photo);
        ownerName = (TextView) findViewById(R.id.owner_full_name);
        ownerMemberSince = (TextView) findViewById(R.id.owner_member_since);
        btnContactOwner = findViewById(R.id.contact_owner);

        updateUI();
    }

    private void updateUI() {
        // A null space or owner leaves the card unfilled and the contact button without a click
        // listener.
        User.User_ owner = mParkingSpace != null ? mParkingSpace.getOwner() : null;
        if(owner != null) {
            String photo = Utils.toString(owner.getAvatarUrl());
            // An empty URL skips loading, so the image view keeps what the layout gives it.
            if(!Utils.toString(photo).isEmpty()) {
                // placeholder(null) leaves the image blank while loading, and the load finishes
                // asynchronously into ownerPhoto.
                Picasso.with(mActivity)
                        .load(photo)
                        .transform(new CircleTransform())
                        .placeholder(null)
                        .into(ownerPhoto);
            }


            String fn = Utils.toString(owner.getForename());
            String sn = Utils.toString(owner.getSurname());
            // Forename and surname are joined by one space, so an empty surname leaves a trailing
            // space, as in "Ann ".
            ownerName.setText(fn + " " + sn);
            String dt = Utils.toString(owner.getCreatedAt());
            Date d = DateUtils.formatDateTimeToDateObject(dt);
            // The creation timestamp is reduced to a short month name and a four-digit year.
            String memberSinceDate = DateUtils.formatDateAsString(d, "MMM yyyy");
            ownerMemberSince.setText("Member since " + memberSinceDate);

            //verified email and verified phone
            if(owner.getEmailVerified()) {
                // Each badge uses a layout whose text view has the id tv, so the label is set
                // before the badge is shown.
                View check = findViewById(R.id.verified_email);
                TextView text = (TextView) check.findViewById(R.id.tv);
                text.setText(mActivity.getString(R.string.email_verified));
                check.setVisibility(View.VISIBLE);
            }

            // This works the same way as the email badge but uses the phone view and string.
            if(owner.getPhoneVerified()) {
                View check = findViewById(R.id.verified_phone);
                TextView text = (TextView) check.findViewById(R.id.tv);
                text.setText(mActivity.getString(R.string.phone_verified));
                check.setVisibility(View.VISIBLE);
            }

            btnContactOwner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(mActivity, SendMessageActivity.class);
                    // The space id is passed under the extra key "parking_id".
                    myIntent.putExtra("parking_id", mParkingSpace.getId());
                    mActivity.startActivity(myIntent);
                    // This call must follow startActivity() so the up-slide animations replace the
                    // default transition.
                    mActivity.overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
                }
            });
        }

    }

}
