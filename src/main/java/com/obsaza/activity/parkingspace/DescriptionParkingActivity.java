/*
 * Edits the name, summary and driver instructions of the parking space held in App.myParkingSpace
 * and then sends an update to the server. onCreate prefills the three fields from that shared
 * object. Save trims the input, requires a name and a description, writes all three values
 * straight into the same object, and then calls publish(). publish() gives only this activity and
 * a callback to ParkingSpacesAPI.patchUpdateWithDialog; the parking space itself is not passed as
 * an argument. Because the object is changed in place before the request, the new values stay in
 * memory even when the request fails.
 */
package com.obsaza.activity.parkingspace;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DescriptionParkingActivity extends FragmentActivity {

    private EditText mEtName;
    private EditText mEtDesc;
    private EditText mEtInstructions;
    private ImageView mIvBack;
    private TextView mSave;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_description);

        mIvBack = findViewById(R.id.iv_Back);
        mSave = findViewById(R.id.save);
        mEtName = findViewById(R.id.name);
        mEtDesc = findViewById(R.id.description);
        mEtInstructions = findViewById(R.id.instructions);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);

        // Called after the EditTexts are found, since it fills them.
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

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String name = mEtName.getText().toString().trim();
            String description = mEtDesc.getText().toString().trim();
            // Instructions are optional and may be saved as an empty string.
            String instructions = mEtInstructions.getText().toString().trim();

            //validate
            if (name.isEmpty()||description.isEmpty()) {
                Toast.makeText(App.getInstance(), "Name and Descriptions fields are required.", Toast.LENGTH_LONG).show();
                return;
            }

            //save to parking
            ParkingSpace parkingSpace = App.myParkingSpace;
            // These setters change the shared object that other parking-space screens also read,
            // before the server has accepted anything.
            parkingSpace.setName(name);
            parkingSpace.setSummary(description);
            parkingSpace.setDriverInstructions(instructions);

            //go to publish
            publish();
        }
    };

    private void updateUI(){
        ParkingSpace parkingSpace = App.myParkingSpace;

        // When there is no current parking space, the fields keep whatever the layout shows.
        if (parkingSpace != null) {
            mEtName.setText(parkingSpace.getName());
            mEtDesc.setText(parkingSpace.getSummary());
            mEtInstructions.setText(parkingSpace.getDriverInstructions());
        }
    }

    public void publish() {
        // Send updated parking-space object
        ParkingSpacesAPI.patchUpdateWithDialog(this, new ParkingSpacesAPI.VolleyCallback4() {

            @Override
            public void onSuccess(final boolean result) {
                // On success the screen closes with the same right-slide animation as Back; the
                // activity finishes first, then the transition is set.
                finish();
                overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
            }

            @Override
            public void onFailure() {
                // On failure or error the screen stays open with the user's edits, so Save can be
                // pressed again.
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                String msg;
                if (error != null) {
                    // Uses the server's error message when there is one, otherwise a fixed text,
                    // and logs it to Crashlytics.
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
        // Wraps the base context so that ViewPump interceptors act on this activity's inflated
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
