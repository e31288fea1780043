package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.BookingsAPI;
import com.obsaza.fragment.BookingReceiptFragment;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * One booking, for the driver or the owner: loads the booking of the "booking_id" extra into
 * App.currentBooking and shows its receipt.
 */
public class MyBookingActivity extends FragmentActivity {

    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);

        mIvBack = findViewById(R.id.iv_Back);
        mIvBack.setOnClickListener(onClickBack);

        getBooking(getIntent().getStringExtra("booking_id"));
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private void getBooking(String bookingId) {
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, false);

        BookingsAPI.getBookingId(bookingId, new BookingsAPI.VolleyCallback() {
            @Override
            public void onSuccess(Booking booking) {
                loadingDialog.dismiss();
                // BookingReceiptFragment reads the booking from App.currentBooking.
                App.currentBooking = booking;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_body, BookingReceiptFragment.newInstance(false))
                        .commit();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                loadingDialog.dismiss();
                String errorMessage = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
