/*
 * Lets the user pick the facilities of App.myParkingSpace from the list held in App.config and
 * sends the result to the server. The checkbox list is built at runtime as a CheckBoxButtonsView
 * and added to the mLL container. onCreate must build that view before it preselects the
 * facilities the parking space already has. Save copies the checked facilities into the shared
 * parking space and then publishes. When there is no config, no list is built, save() returns
 * false and nothing is sent.
 */
package com.obsaza.activity.parkingspace;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Config;
import com.obsaza.model.Facility;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;
import com.obsaza.widget.CheckBoxButtonsView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class FacilitiesActivity extends FragmentActivity {


    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mSave;
    private LinearLayout mLL;
    /**
     * Stays null when App.config was null in onCreate; save() and updateEditUI both check for
     * this.
     */
    private CheckBoxButtonsView checkBoxButtonsView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_facilities);

        mTvTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.iv_Back);
        mSave = findViewById(R.id.save);
        mLL = findViewById(R.id.ll);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);

        // updateUI must run first, because updateEditUI needs checkBoxButtonsView to exist before
        // it can mark the current selection.
        updateUI();
        updateEditUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }


    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // publish runs only if save() found a checkbox view to read.
            if (save()) {
                publish();
            }
        }
    };


    private void updateUI() {
        Config config = App.config;
        if (config != null) {
            List<Facility> facilities = config.getFacilities();
            // The facility list comes from the app config at creation time; a new view is built
            // and added to mLL on each onCreate.
            checkBoxButtonsView = new CheckBoxButtonsView(this, facilities);
            mLL.addView(checkBoxButtonsView);
        }
    }

    private void updateEditUI() {
        ParkingSpace parkingSpace = App.myParkingSpace;
        if (parkingSpace != null) {
            List<Facility> currentOptions = parkingSpace.getFacilities();

            // Skips preselection when the view was never built or the parking space has no
            // facility list, leaving every box unchecked.
            if (checkBoxButtonsView != null && currentOptions != null) {
                checkBoxButtonsView.setSelectedOption(currentOptions);
            }
        }
    }

    private boolean save() {
        if (checkBoxButtonsView != null) {
            // Takes whatever facilities are checked in the view and stores them on the shared
            // parking space, replacing its earlier list.
            List<Facility> selectedOptions = checkBoxButtonsView.getSelectedOptions();
            //save to parking
            ParkingSpace parkingSpace = App.myParkingSpace;
            parkingSpace.setFacilities(selectedOptions);

            return true;
        }

        // Returned when no checkbox view exists; the click then does nothing and shows no message.
        return false;
    }

    public void publish() {
        // Send updated parking-space object
        ParkingSpacesAPI.patchUpdateWithDialog(this, new ParkingSpacesAPI.VolleyCallback4() {

            @Override
            public void onSuccess(final boolean result) {
                // On success the screen closes with the same right-slide animation as Back.
                finish();
                overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
            }

            @Override
            public void onFailure() {
                // On failure or error the screen stays open with the user's choices, so Save can
                // be pressed again.
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                String msg;
                if (error != null) {
                    // Uses the server's error message when there is one, otherwise a fixed text,
                    // and records it in the Crashlytics log.
                    msg = Utils.toString(error.getErrorMessage());
                } else {
                    msg = "Error on Obsaza Server";
                }

                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(msg);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump interceptors act on this activity's views,
        // including the checkbox view added at runtime.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
