/*
 * Shows a radio list of property types from App.config and stores the chosen one in the shared
 * App.myParkingSpace. The add_park_wizard intent extra chooses between two flows. In the wizard,
 * Next saves the choice locally and opens DetailsParkingActivity. Otherwise Save stores it and
 * publishes through ParkingSpacesAPI.patchUpdateWithDialog. updateUI runs on every resume,
 * building the radio view once and reapplying the stored selection each time.
 */
package com.obsaza.activity.parkingspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Config;
import com.obsaza.model.TypeOfProperty;
import com.obsaza.util.Utils;
import com.obsaza.widget.RadioButtonsView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class PropertyTypeActivity extends FragmentActivity {

    /**
     * False unless the launching intent carries add_park_wizard set to true; it decides whether
     * Save or Next is visible and which title is shown.
     */
    public boolean isAddWizard = false;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mSave;
    //if add wizard
    private RelativeLayout mBtnNext;
    private LinearLayout mLL;

    private RadioButtonsView radioButtonsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_property_type);

        mTvTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mSave = (TextView) findViewById(R.id.save);
        mBtnNext = (RelativeLayout) findViewById(R.id.btn_Next);
        mLL = (LinearLayout) findViewById(R.id.ll);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);
        mBtnNext.setOnClickListener(onClickNext);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean yields false when the key is absent, so a bundle without the flag opens
            // the edit flow.
            isAddWizard = bundle.getBoolean("add_park_wizard");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume rather than only in onCreate, so returning from the next wizard step
        // reselects the type stored in App.myParkingSpace.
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

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (save()) {
                publish();
            }
        }
    };

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The next step is pushed on top without finishing this activity, so back from there
            // returns here with the saved choice reapplied.
            if (save()) {
                Intent intent = new Intent(PropertyTypeActivity.this, DetailsParkingActivity.class);
                intent.putExtra("add_park_wizard", true);
                startActivity(intent);
                overridePendingTransition(R.anim.switch_activity_left_in,
                        R.anim.switch_activity_left_out);
            }
        }
    };

    private void updateUI() {
        Config config = App.config;
        if (config != null) {
            // The null guard keeps repeated resumes from adding a second radio view to mLL; if
            // App.config is null nothing is built and save will refuse.
            if(radioButtonsView == null) {
                List<TypeOfProperty> options = config.getTypeOfProperty();
                radioButtonsView = new RadioButtonsView(this, options);
                mLL.addView(radioButtonsView);
            }
        }

        if (isAddWizard) {
            mTvTitle.setText(getString(R.string.add_parking_space));
            mSave.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setText(getString(R.string.my_parking_title));
            mSave.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.GONE);
        }

        updateEditUI();
    }

    /**
     * Selects the option whose id matches the stored type; it does nothing while the parking
     * space, its type or the radio view is missing.
     */
    private void updateEditUI() {
        if (App.myParkingSpace != null) {
            if(App.myParkingSpace.getTypeOfProperty() != null) {
                int restored_selected = App.myParkingSpace.getTypeOfProperty().getId();
                if(radioButtonsView!= null) {
                    radioButtonsView.setSelectedOption(restored_selected);
                }
            }
        }
    }

    /**
     * Returns false, without any message, when no radio view exists or no option is picked; only a
     * non-null selection is written into App.myParkingSpace.
     */
    private boolean save() {
        if(radioButtonsView != null) {
            TypeOfProperty propertyType = radioButtonsView.getSelectedOption();
            if(propertyType != null) {
                Log.d("Obsaza", "Option selected was: " + propertyType.getName());
                App.myParkingSpace.setTypeOfProperty(propertyType);
                return true;
            }
        }

        return false;
    }

    /**
     * Called only after save, so the patched parking space already holds the new type. Success
     * closes the screen, failures keep it open with a toast, and server errors are also logged to
     * Crashlytics.
     */
    public void publish() {
        ParkingSpacesAPI.patchUpdateWithDialog(this, new ParkingSpacesAPI.VolleyCallback4() {
            @Override
            public void onSuccess(boolean result) {
                finish();
                overridePendingTransition(R.anim.switch_activity_right_in,
                        R.anim.switch_activity_right_out);
            }

            @Override
            public void onFailure() {
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                String msg;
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
