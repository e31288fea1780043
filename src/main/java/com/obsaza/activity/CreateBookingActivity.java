/*
 * Works as a pass-through screen: every time it comes to the front it sends the user on to
 * sign-up, to region selection or to payment. A logged-in user whose region id matches the current
 * parking space's region causes an availability request, built from the current check-in and
 * checkout data wrapped under "booking". On success the returned PriceCard is stored in
 * App.currentPriceCard and PaymentCheckoutActivity opens. Failure, error and exceptions during the
 * check show a toast and close the screen, and the back key is ignored while this happens.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.parkingspace.LanguagesRegionsActivity;
import com.obsaza.api.CheckAvailabilityAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.PriceCard;
import com.obsaza.model.User;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

//This activity checks availability of the current parking space
//and goes to the payment checkout screen
public class CreateBookingActivity extends Activity {

    /**
     * Only the layout is set here; the routing is in onResume, so it runs again each time the
     * screen comes back to the front.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_booking);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume repeats the whole check, including another availability request when the
        // regions match.
        checkIfUserLoggedIn();
    }

    private void checkIfUserLoggedIn() {
        User tmp = App.getCurrentUser();
        // With no logged-in user the flow goes to sign-up and this screen closes.
        if (tmp == null) {
            goToSignUpScreen();
        } else {
            //if user has logged in, go to checkout screen
            try {
                // If the user, its region or App.currentParkingSpace is null, the catch shows the
                // exception in a toast, records it and closes this screen.
                int userRegionId = tmp.getUser().getRegion().getId();
                int spaceRegionId = App.currentParkingSpace.getRegion().getId();
                // For example, a user region id of 3 and a space region id of 3 start the
                // availability check, while 3 against 5 opens the region dialog.
                if (userRegionId == spaceRegionId) {
                    postCheckAvailabilityAPI();
                } else {
                    goToRegionScreen();
                }
            }catch (Exception ex){
                Toast.makeText(App.getInstance(),"Exception: " + ex, Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(ex);
                finish();
            }
        }
    }

    private void postCheckAvailabilityAPI() {
        // This runs inside the try in checkIfUserLoggedIn, so an exception thrown here, before the
        // request is queued, is caught there: toast, record, finish.
        JsonObject reqJsonObj = App.getCurrentCheckinCheckout().getCheckInCheckoutDataJSON();
        JsonObject reqRootJsonObj = new JsonObject();
        reqRootJsonObj.add("booking", reqJsonObj);
        // The space id picks the parking space, and the body is {"booking": <check-in/checkout
        // data>}.
        CheckAvailabilityAPI.postData(App.currentParkingSpace.getId(), reqRootJsonObj
                , new CheckAvailabilityAPI.VolleyCallback() {
                    @Override
                    public void onSuccess(PriceCard currentPriceCard) {
                        Log.d("Obsaza", "CheckAvailabilityAPI Success :)");
                        // The price card is stored globally before the payment screen is started.
                        App.currentPriceCard = currentPriceCard;
                        goToStripePaymentScreen();

                    }//onSuccess

                    @Override
                    public void onFailure() {
                        // Failure and error show a toast and close this screen, back to the
                        // one that started it.
                        String serverErr = "Server Error, please try again later.";
                        Toast.makeText(App.getInstance(), serverErr, Toast.LENGTH_LONG).show();
                        FirebaseCrashlytics.getInstance().log(serverErr);
                        finish();
                    }//onFailure

                    @Override
                    public void onError(APIError err){
                        // Uses a generic message when no parsed error object came back.
                        String errMsg = err != null ? Utils.toString(err.getErrorMessage()) : "Error on Obsaza Server";
                        FirebaseCrashlytics.getInstance().log(errMsg);
                        Toast.makeText(App.getInstance(), errMsg, Toast.LENGTH_LONG).show();
                        finish();

                    }//onError
                });
    }

    /**
     * Opens sign-up with isFromProfile false and removes this screen from the back stack.
     */
    private void goToSignUpScreen() {
        Intent in = new Intent(this, SignUpActivity.class);
        in.putExtra("isFromProfile", false);
        startActivity(in);
        finish();
    }

    /**
     * The dialog has only an OK button. Pressing it opens language and region selection and closes
     * this screen.
     */
    private void goToRegionScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.region));
        builder.setMessage(getString(R.string.region_change_dialog))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent langIntent = new Intent(CreateBookingActivity.this
                                , LanguagesRegionsActivity.class);
                        startActivity(langIntent);
                        overridePendingTransition(R.anim.switch_activity_left_in,
                                R.anim.switch_activity_left_out);
                        finish();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Closes this screen after starting checkout, so back from payment does not return here.
     */
    private void goToStripePaymentScreen() {
        Intent in = new Intent(this, PaymentCheckoutActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.switch_activity_left_in,
                R.anim.switch_activity_left_out);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Empty on purpose, so the back key is ignored while this screen decides where to go.
     */
    @Override
    public void onBackPressed() {
    }

}
