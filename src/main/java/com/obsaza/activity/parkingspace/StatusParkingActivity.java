/*
 * Lets the owner publish or unpublish the shared App.myParkingSpace with a single switch. updateUI
 * turns the switch on only when the stored status equals "published", ignoring case. Save first
 * writes "published" or "unpublished" into the model. publish then posts the matching "publish" or
 * "unpublish" verb with the space's id via ParkingSpacesAPI.postStatus while a blocking progress
 * dialog is shown.
 */
package com.obsaza.activity.parkingspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class StatusParkingActivity extends FragmentActivity {

    private TextView mTvTitle, mLabelStatus;
    private ImageView mIvBack;
    private TextView mSave;
    private SwitchCompat switchStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_status);

        mTvTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mSave = (TextView) findViewById(R.id.save);
        mLabelStatus = (TextView) findViewById(R.id.status_label);
        switchStatus = (SwitchCompat) findViewById(R.id.switch_status);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);

        switchStatus.setOnCheckedChangeListener(onToggleChanged);

        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in,
                R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Only logs the new state; the toggle changes nothing until Save is pressed. Because it is
     * attached before updateUI, the initial setChecked(true) also logs.
     */
    private CompoundButton.OnCheckedChangeListener onToggleChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
            if(status) {
                Log.d("Obsaza", "toggle button ON");
            } else {
                Log.d("Obsaza", "toggle button OFF");
            }

        }
    };

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(save()) {
                publish();
            }
        }
    };

    private void updateUI() {
        mTvTitle.setText(getString(R.string.my_parking_title));
        ParkingSpace parkingSpace = App.myParkingSpace;
        // With no parking space the status is empty, so the switch starts off.
        String status = parkingSpace != null? Utils.toString(parkingSpace.getStatus()) : "";
        if(status.equalsIgnoreCase("published")) {
            switchStatus.setChecked(true);
        } else {
            switchStatus.setChecked(false);
        }
    }

    /**
     * Always returns true, so pressing Save always goes on to publish.
     */
    private boolean save() {
        ParkingSpace parkingSpace = App.myParkingSpace;
        if(switchStatus.isChecked()) {
            parkingSpace.setStatus("published");
        } else {
            parkingSpace.setStatus("unpublished");
        }

        return true;
    }

    public void publish() {
        int id = App.myParkingSpace.getId();
        // The verbs sent to the server differ from the status words stored in save: a checked
        // switch sends "publish" here but stores "published" in the model.
        String status = switchStatus.isChecked() ? "publish" : "unpublish";

        // Indeterminate and not cancelable, so the screen is blocked until a callback dismisses
        // it; each of the three callbacks dismisses it first.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "Saving", "Please wait...", true, false);

        ParkingSpacesAPI.postStatus(id, status, new ParkingSpacesAPI.VolleyCallback5() {
            @Override
            public void onSuccess(String message) {
                loadingDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.switch_activity_right_in,
                        R.anim.switch_activity_right_out);
            }

            @Override
            public void onFailure() {
                // Failure leaves the screen open with the switch as set, so Save can be retried.
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();

                }

            @Override
            public void onError(APIError error) {
                loadingDialog.dismiss();
                String msg;
                // Falls back to a fixed message when no APIError is supplied; the text is shown as
                // a toast and recorded in Crashlytics.
                if(error != null) {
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
    protected void attachBaseContext(Context base) {
        // ViewPump wraps the base context so its inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
