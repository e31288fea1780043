/*
 * Shows a parking pass as a QR code. On creation it asks QRCodeAPI for a digital parking pass and
 * keeps a spinner up until a callback arrives, then draws the pass barcode as a QR bitmap. Whether
 * the pass already carries a parking space decides if the screen is labelled and tracked as exit
 * or entry. A failure or error hides the spinner and shows a toast, and errors are also logged to
 * Crashlytics.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.WriterException;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.QRCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.DigitalParkingPass;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class QrCodeActivity extends Activity {

    private TextView mCancel, mTitle;
    private ProgressBar mLoading;
    private ImageView mIvQRCode;
    private TextView textInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);

        mCancel = findViewById(R.id.cancel);
        mTitle = findViewById(R.id.title);
        mLoading = findViewById(R.id.loading_qr);
        mIvQRCode = findViewById(R.id.qr);
        textInfo = findViewById(R.id.text_info);

        mCancel.setOnClickListener(onClickX);

        // The spinner comes first, and the QR view is INVISIBLE rather than GONE so the image
        // keeps its layout space while the request runs. A callback flips these later.
        mLoading.setVisibility(View.VISIBLE);
        mIvQRCode.setVisibility(View.INVISIBLE);

        // The request is sent only from onCreate, so each new instance of the screen sends exactly
        // one request and nothing here retries it.
        requestDigitalParkingPass();

    }

    private View.OnClickListener onClickX = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called right after super finishes the activity, so the right-slide pair replaces
        // the default exit transition.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    // Method to get the DigitalParkingPass data
    private void requestDigitalParkingPass(){
        QRCodeAPI.digitalParkingPass( new QRCodeAPI.VolleyCallback2() {
            @Override
            public void onSuccess(DigitalParkingPass mDigitalParkingPass) {
                Log.d("Obsaza", "SUCCESS request Park Now QR code pass");

                mLoading.setVisibility(View.GONE);
                updateUI(mDigitalParkingPass);
            }

            @Override
            public void onFailure() {
                mLoading.setVisibility(View.GONE);
                // Unlike onError, nothing goes to Crashlytics here, and the QR view stays
                // invisible with only the toast to explain the blank screen.
                Toast.makeText(App.getInstance(), "Server Failure to get Digital Parking Pass.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                mLoading.setVisibility(View.GONE);

                // The fixed text is used when the error or its message is null, so the toast and
                // the Crashlytics log always get a string.
                String errorMessage = (error != null && error.getErrorMessage() != null)?
                        Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();

                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    // After getting DigitalParkingPass data than we update the UI
    public void updateUI(DigitalParkingPass mDigitalParkingPass){
        String barcode = Utils.toString(mDigitalParkingPass.getBarcode());
        ParkingSpace currentParkingSpace = mDigitalParkingPass.getParkingSpace();
        // The barcode is drawn before the labels are chosen, so an empty barcode still gets an
        // entry or exit title.
        updateBarcodeUI(barcode);
        // A non-null parking space is taken as an exit pass, giving the exit title, the exit hint
        // and the "On Demand Exit" screen name. Otherwise the entry versions are used.
        if(currentParkingSpace != null){
            mTitle.setText(getString(R.string.park_now_exit));
            textInfo.setText(getString(R.string.place_qr_code_exit));

            AnalyticsUtils.trackScreenView(this, "On Demand Exit");
        }
        else{
            mTitle.setText(getString(R.string.park_now));
            textInfo.setText(getString(R.string.place_qr_code_entry));

            AnalyticsUtils.trackScreenView(this, "On Demand Entry");
        }
    }

    // After getting barcode data we display on the UI
    public void updateBarcodeUI(String barcode) {
        // An empty barcode brings the spinner back and keeps the image hidden, so the screen looks
        // as if it is still loading after the request has finished.
        if(!barcode.isEmpty()){
            Log.d("Obsaza", "Barcode: " + barcode);

            mLoading.setVisibility(View.GONE);
            mIvQRCode.setVisibility(View.VISIBLE);

            displayQRCode(barcode);
        }
        else {
            mLoading.setVisibility(View.VISIBLE);
            mIvQRCode.setVisibility(View.INVISIBLE);
        }
    }

    // * Private method to display QR code on the UI
    private void displayQRCode(String qrData) {
        try {
            // The bitmap is requested at a size of 100 dp passed through Utils.dpToPx for this
            // activity.
            Bitmap bitmap = Utils.encodeAsBitmap(Utils.dpToPx(QrCodeActivity.this, 100), qrData);
            mIvQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure is only printed. The ImageView has already been made visible, so
            // it stays on screen with no image.
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets the app's inflation interceptors act on
        // every view this screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
