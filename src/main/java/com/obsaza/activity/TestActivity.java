/*
 * Its button fetches the parking space with fixed id 241 and routes the way SingleParkingSpace's
 * book button does. The fetched space goes into App.currentParkingSpace; a "packages" pricing type
 * opens the deals screen, and any other type opens the availability screen. No progress dialog is
 * shown, and errors appear as toasts, with server errors also logged to Crashlytics.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;

public class TestActivity extends Activity {

    private Button btn;
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        btn = (Button) findViewById(R.id.button);
        iv = (ImageView) findViewById(R.id.imageview);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performTest();
            }
        });

    }

    private void performTest() {

        // A fixed id, so every tap requests this same space.
        int parking_id = 241;
        getParkingData(parking_id);

    }

    /**
     * Sets App.currentParkingSpace before starting either screen, because neither intent carries
     * any extras; each tap sends a new request.
     */
    private void getParkingData(int parking_id) {

        ParkingSpacesAPI.getParkingId(parking_id, new ParkingSpacesAPI.VolleyCallback2() {
            @Override
            public void onSuccess(ParkingSpace ps) {
                // Success response
                App.currentParkingSpace = ps;
                // The same case-insensitive "packages" test that SingleParkingSpace's book button
                // uses.
                if (Utils.toString(ps.getPricing_type()).equalsIgnoreCase("packages")) {
                    goToSpecialDeals();
                }
                else {
                    goToCheckAvail();
                }
            }
            @Override
            public void onFailure() {
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(APIError error) {
                String errorMsg = "Error on Obsaza Server";
                if (error != null) {
                    errorMsg = Utils.toString(error.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
        });
    }
    /**
     * Both navigation helpers use the same slide-left transition and leave this screen on the back
     * stack.
     */
    private void goToCheckAvail() {
        Intent intent = new Intent(TestActivity.this, CheckAvailabilityActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
    private void goToSpecialDeals() {
        Intent intent = new Intent(TestActivity.this, BookShowAllPacksActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

}
