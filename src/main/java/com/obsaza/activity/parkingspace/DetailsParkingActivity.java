/*
 * Edits the number of available spaces and the instant-booking flag of App.myParkingSpace, in one
 * of two modes chosen by the boolean extra add_park_wizard. In wizard mode the Save button, the
 * instant-booking row and the property-type row are hidden, and Next stores the values and opens
 * LocationParkActivity as the next wizard step. In edit mode the controls are filled from the
 * current parking space, and Save stores the values and then calls publish(), which sends the
 * update through ParkingSpacesAPI. The screen is refreshed in onResume rather than onCreate, so
 * the labels are read again from App.myParkingSpace each time the screen returns to the
 * foreground, for example after PropertyTypeActivity.
 */
package com.obsaza.activity.parkingspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.obsaza.widget.QuantityWidget;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DetailsParkingActivity extends FragmentActivity {

    /**
     * Stays false unless the starting intent carries add_park_wizard set to true; it selects the
     * layout in updateUI and is never changed after onCreate.
     */
    public boolean isAddWizard = false;

    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mSave;

    private RelativeLayout mBtnNext;
    private LinearLayout btnPropertyType;
    private TextView mLabelPropertyType;
    private SwitchCompat switchInstantBooking;
    private QuantityWidget widgetQuantity;
    private LinearLayout viewInstantBooking;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_details);

        mTvTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.iv_Back);
        mSave = findViewById(R.id.save);
        mBtnNext = findViewById(R.id.btn_Next);

        btnPropertyType = findViewById(R.id.btn_property_type);
        mLabelPropertyType = findViewById(R.id.property_type);

        switchInstantBooking = findViewById(R.id.switch_instant_booking);
        widgetQuantity = findViewById(R.id.quantity);

        viewInstantBooking = findViewById(R.id.view_instant_booking);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);
        mBtnNext.setOnClickListener(onClickNext);
        btnPropertyType.setOnClickListener(onClickPropertyType);
        switchInstantBooking.setOnCheckedChangeListener(onToggleChanged);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getBoolean returns false when the key is absent, so an intent with extras but no
            // flag opens in edit mode.
            isAddWizard = b.getBoolean("add_park_wizard");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes that other screens made to the shared
        // parking space while this one was in the background.
        updateUI();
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

    /**
     * Only logs the change; the switch state is read later, in save(), and is not written to the
     * parking space when it toggles.
     */
    private CompoundButton.OnCheckedChangeListener onToggleChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Log.d("Obsaza", "toggle button ON");
            } else {
                Log.d("Obsaza", "toggle button OFF");
            }
        }
    };

    private View.OnClickListener onClickPropertyType = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Intent intent = new Intent(DetailsParkingActivity.this, PropertyTypeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // save() returns true on every path, so Save always goes on to publish.
            if (save()) {
                publish();
            }
        }
    };

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (save()) {
                Intent intent = new Intent(DetailsParkingActivity.this, LocationParkActivity.class);
                // Always passes true, so the location screen also runs as a wizard step; this
                // button is visible only in wizard mode.
                intent.putExtra("add_park_wizard", true);
                startActivity(intent);
                overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            }
        }
    };

    private void updateUI() {

        if (isAddWizard) {
            mTvTitle.setText(getString(R.string.add_parking_space));
            // Wizard mode swaps Save for Next and hides the instant-booking and property-type
            // rows, so these values are not edited during the wizard.
            mSave.setVisibility(View.GONE);

            mBtnNext.setVisibility(View.VISIBLE);
            viewInstantBooking.setVisibility(View.GONE);
            btnPropertyType.setVisibility(View.GONE);

            // Populate property type
            String name = "";
            // Both the parking space and its property type may still be missing early in the
            // wizard; the label is then set to an empty string.
            if (App.myParkingSpace != null && App.myParkingSpace.getTypeOfProperty() != null) {
                name = App.myParkingSpace.getTypeOfProperty().getName();
            }
            mLabelPropertyType.setText(name);
        } else {
            mTvTitle.setText(getString(R.string.my_parking_title));
            mSave.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.GONE);
            viewInstantBooking.setVisibility(View.VISIBLE);
            btnPropertyType.setVisibility(View.VISIBLE);

            // In edit mode the controls are reset from the stored object on every resume, which
            // replaces any unsaved changes in the quantity widget and the switch.
            updateEditUI();
        }
    }

    private void updateEditUI() {

        ParkingSpace parkingSpace = App.myParkingSpace;
        if (parkingSpace != null) {
            mLabelPropertyType.setText(parkingSpace.getTypeOfProperty().getName());

            int quantity = parkingSpace.getAvailableSpaces();
            widgetQuantity.setValue(quantity);
            
            // setChecked fires onToggleChanged when the state actually changes, so loading the
            // screen can produce a toggle log line.
            if (parkingSpace.getInstantBooking()) {
                switchInstantBooking.setChecked(true);
            } else {
                switchInstantBooking.setChecked(false);
            }
        }
    }

    private boolean save() {
        // Reads the current value of the quantity widget; it is copied into the shared object as
        // it is, with no range check here.
        int quantity = widgetQuantity.getValue();

        ParkingSpace parkingSpace = App.myParkingSpace;

        Log.d("Obsaza", "QUANTITY is = " +quantity);
        // This writes to App.myParkingSpace in place; the change is sent to the server only when
        // publish() follows, which happens only from Save.
        parkingSpace.setAvailableSpaces(quantity);

        if (switchInstantBooking.isChecked()) {
            parkingSpace.setInstantBooking(true);
        } else {
            parkingSpace.setInstantBooking(false);
        }

        return true;
    }

    /**
     * Sends the update through patchUpdateWithDialog; this activity and a callback are the only
     * arguments, so the request is not given the parking space directly.
     */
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
                // On failure or error the screen stays open, so the user can try Save again.
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                String msg;
                if (error != null) {
                    // Uses the server's message when an error object exists, otherwise a fixed
                    // text, and also adds it to the Crashlytics log.
                    msg = Utils.toString(error.getErrorMessage());
                }else {
                    msg = "Error on Obsaza Server";
                }
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(msg);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
