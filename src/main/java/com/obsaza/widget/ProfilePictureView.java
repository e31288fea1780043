/*
 * Shows the signed-in user's avatar as a circle, and a tap starts picking a new image from the
 * camera or gallery. init inflates the layout, attaches the tap handler to the container and fills
 * the photo once from App.getCurrentUser(). With no signed-in user the photo stays as the layout
 * sets it. The XML constructor casts its context to Activity, so this view must be inflated from
 * an Activity.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.User;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import pl.aprilapps.easyphotopicker.EasyImage;

public class ProfilePictureView extends LinearLayout {
    Activity mActivity;
    FragmentManager mFragmentManager;

    private View rootView;
    private LinearLayout view;
    private ImageView imgPhoto;

    public ProfilePictureView(Activity activity, FragmentManager fragmentManager) {
        super(activity);
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        init(activity);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mActivity = (Activity) context;
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_profile_picture, this);

        imgPhoto = (ImageView) findViewById(R.id.user_photo);

        view = (LinearLayout) findViewById(R.id.ll_view);
        view.setOnClickListener(onClickUploadPhoto);

        updateUI();
    }

    private void updateUI() {

        User currentUser = App.getCurrentUser();
        if (currentUser != null) {

            // getUser() is called without a null check, so a signed-in user must carry a nested
            // user object.
            String userAvatar = currentUser.getUser().getAvatarUrl();
            if (!Utils.toString(userAvatar).isEmpty()) {
                // The circle crop applies only to the loaded avatar; the default drawable shows
                // while it loads and is set directly when there is no URL.
                Picasso.with(mActivity).load(userAvatar)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.default_profile_user)
                        .into(imgPhoto);
            } else {
                imgPhoto.setImageResource(R.drawable.default_profile_user);
            }

        }

    }

    private View.OnClickListener onClickUploadPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The camera permission is only checked once storage permission is granted
            if (Utils.verifyStoragePermissions(mActivity) && Utils.verifyCameraPermissions(mActivity)) {
                // The chooser is started from mActivity with type 0, so that activity is where the
                // chosen image comes back.
                EasyImage.openChooserWithGallery(mActivity, "Choose image from", 0);
            } else {
                String requiredPermissions = "Required Camera and Store Permissions. Please enable on app-permissions";
                Toast.makeText(App.getInstance(), requiredPermissions, Toast.LENGTH_LONG).show();
            }
        }
    };

}
