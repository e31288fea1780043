/*
 * Shows the driver's current on-demand parking session. Creating the view styles the host toolbar,
 * opens a blocking loading dialog and requests the digital parking pass. The success callback
 * fills the place, address, instructions and start time, and adds a running clock from the
 * check-in time. It also stores the pass's parking space, which the contact-owner button needs.
 * The end-booking button opens the QR code screen, and the support card opens a support screen
 * through IntentUtils.
 */
package com.obsaza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.QrCodeActivity;
import com.obsaza.activity.messages.SendMessageActivity;
import com.obsaza.api.QRCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.DigitalParkingPass;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DateUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.ClockTimerView;

import java.util.Date;

public class CurrentParkNowFragment extends Fragment {

    private FrameLayout frameTimerView;
    private LinearLayout mBtnEndBooking;
    private TextView mTvPlaceName, mTvPlaceAddress, mTvInstructions, mTvStartTime;
    private LinearLayout mLlInstructions;

    private CardView mContactOwner, mObsazaSupport;
    private ProgressDialog loadingDialog;
    private ParkingSpace mPassParkingSpace;

    /**
     * Sets an empty arguments bundle, so a caller can add to it later with getArguments().
     */
    public static final CurrentParkNowFragment newInstance() {
        CurrentParkNowFragment f = new CurrentParkNowFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current_park_now, null);

        frameTimerView = v.findViewById(R.id.frame_timer_view);
        mBtnEndBooking = v.findViewById(R.id.btn_End_Booking);

        mTvPlaceName = v.findViewById(R.id.tv_place_name);
        mTvPlaceAddress = v.findViewById(R.id.tv_place_address);
        mTvStartTime = v.findViewById(R.id.tv_start_time);

        mLlInstructions = v.findViewById(R.id.ll_instructions);
        mTvInstructions = v.findViewById(R.id.instructions_text);

        mContactOwner = v.findViewById(R.id.contact_owner);
        mObsazaSupport = v.findViewById(R.id.obsaza_support);

        mBtnEndBooking.setOnClickListener(onClickEndBooking);
        mContactOwner.setOnClickListener(onClickContactOwner);
        mObsazaSupport.setOnClickListener(onClickObsazaSupport);

        // The toolbar belongs to the host activity. A host layout without one skips the styling.
        setToolBarUI();

        requestDigitalParkingPass();

        AnalyticsUtils.trackScreenView(getActivity(), "On Demand Counter");


        return v;
    }

    private void setToolBarUI(){
        Toolbar mToolbar = getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);

            ImageView logoTopCentre = mToolbar.findViewById(R.id.iv_logo_top_centre);
            TextView title = mToolbar.findViewById(R.id.title);
            // Hides the centred logo and shows the text title in its place.
            logoTopCentre.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.current_parking));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // findItem's result is used directly, so menu_main must contain action_language.
        menu.findItem(R.id.action_language).setVisible(false);
    }

    private void startLoading() {
        // The dialog is indeterminate and not cancelable, so only finishLoading() in one of the
        // three callbacks or in onDestroyView can close it.
        loadingDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rotation or leaving the screen before the reply would leak the dialog's window.
        finishLoading();
    }

    /**
     * loadingDialog is never reset to null, so after a callback has closed it, onDestroyView
     * dismisses the same dialog again, which Dialog tolerates.
     */
    private void finishLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs once per onCreateView, so recreating the view sends a new request and replaces
     * loadingDialog with a new dialog.
     */
    private void requestDigitalParkingPass() {
        startLoading();

        QRCodeAPI.digitalParkingPass(new QRCodeAPI.VolleyCallback2() {
            @Override
            public void onSuccess(DigitalParkingPass digitalParkingPass) {
                finishLoading();
                Log.d("Obsaza", "SUCCESS request");
                // The reply can arrive after the fragment is detached, as after a rotation.
                // getActivity is then null and the views are gone, so the pass is dropped.
                if (getActivity() == null) {
                    return;
                }
                // handle digitalParkingPass data object
                updateUI(digitalParkingPass);
            }

            @Override
            public void onFailure() {
                finishLoading();
                // Unlike onError, this message is fixed and not sent to Crashlytics.
                String errorMessage = "Server Failure to get Digital Parking Pass.";
                // The application context lets the toast show even when the fragment is detached,
                // so there is no getActivity check here.
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                finishLoading();
                String errorMessage = "Error on Obsaza Server";
                // Falls back to the generic text when the error object or its message is null.
                if (apiError != null && apiError.getErrorMessage() != null) {
                    errorMessage = Utils.toString(apiError.getErrorMessage());
                }

                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    private void updateUI(DigitalParkingPass digitalParkingPass) {
        // The check-in time is used twice: as text that starts the clock, and below, parsed as the
        // start-time label.
        String checkInTime = Utils.toString(digitalParkingPass.getCheckInTime());
        addClockTimerView(checkInTime);

        ParkingSpace parkingSpace = digitalParkingPass.getParkingSpace();
        // Stored even when null, which leaves the contact-owner card inert.
        mPassParkingSpace = parkingSpace;
        if (parkingSpace != null) {
            String parkingName = Utils.toString(parkingSpace.getName());
            mTvPlaceName.setText(parkingName);

            String address = Utils.toString(parkingSpace.getAddress());
            mTvPlaceAddress.setText(address);

            String instructions = Utils.toString(parkingSpace.getDriverInstructions());
            // Empty instructions hide the whole instructions block rather than showing an empty
            // box.
            if (!instructions.isEmpty()) {
                mLlInstructions.setVisibility(View.VISIBLE);
                mTvInstructions.setText(instructions);
            } else {
                mLlInstructions.setVisibility(View.GONE);
            }

            Date start = DateUtils.formatDateTimeToDateObject(digitalParkingPass.getCheckInTime());
            // Uses a 24-hour pattern, so a check-in at 2:05 pm shows as "14:05".
            String startTime = DateUtils.formatDateAsString(start, "HH:mm");
            mTvStartTime.setText(startTime);
        }
    }

    /**
     * Each call adds another clock to the frame without removing any earlier one. With one request
     * per view, the frame gets one clock.
     */
    private void addClockTimerView(String startDate) {
        ClockTimerView clockTimerView = new ClockTimerView(getActivity(), startDate, true);
        frameTimerView.addView(clockTimerView);
    }

    /**
     * Field initializers run at construction, so these listeners exist before onCreateView
     * attaches them.
     */
    private View.OnClickListener onClickEndBooking = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openQRCodeActivity();
        }
    };

    private View.OnClickListener onClickContactOwner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The space of the loaded pass. Before the pass loads, nothing happens.
            if (mPassParkingSpace != null) {
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                // The messaging screen receives the space's id under the key "parking_id".
                intent.putExtra("parking_id", mPassParkingSpace.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
            }
        }
    };

    private View.OnClickListener onClickObsazaSupport = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IntentUtils.openCrispActivity(getActivity());
        }
    };

    /**
     * End booking does not end anything here. It only opens the QR code screen.
     */
    private void openQRCodeActivity() {
        Intent intent = new Intent(getActivity(), QrCodeActivity.class);
        getActivity().startActivity(intent);
        // Called right after startActivity, so the left-slide animation applies to this launch.
        getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
}
