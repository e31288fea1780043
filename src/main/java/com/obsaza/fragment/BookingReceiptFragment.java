/*
 * Builds a booking confirmation screen from the shared App.currentBooking. onCreateView wires the
 * support and owner cards, sets the toolbar and calls updateUI. updateUI clears the content card
 * and appends a fixed run of rows, then a receipt and the action buttons. While the booking
 * carries a loading-barcode message, a java.util.Timer polls the server. Once a reply comes back
 * without that message, it becomes the current booking, polling stops and the screen is rebuilt.
 * The open-gate row can start a CountDownTimer that writes into tvClock, and onDestroy cancels
 * both timers.
 */
package com.obsaza.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.WriterException;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.QRCodeFullscreenActivity;
import com.obsaza.activity.messages.SendMessageActivity;
import com.obsaza.api.BookingsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Action;
import com.obsaza.model.Booking;
import com.obsaza.model.OpenGateSettings;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.FromToView;
import com.obsaza.widget.ParkingDirectionsView;
import com.obsaza.widget.ParkingStatusInfoView;
import com.obsaza.widget.ReceiptView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BookingReceiptFragment extends Fragment {

    /**
     * Holds the single ReceiptView; it is cleared before each rebuild so a second updateUI call
     * does not stack receipts.
     */
    private FrameLayout mFrameReceipt;
    /**
     * Rebuilt from scratch on every updateUI call, so rows must only ever be added inside
     * updateUI.
     */
    private LinearLayout mLLContentCard;
    /**
     * Shown only by redAndBlueButtons; nothing in this class hides either button again after a
     * rebuild.
     */
    private LinearLayout mBtnRedBooking;
    private LinearLayout mBtnBlueBooking;
    private AutoResizeTextView mTvBlueButton;
    private ImageView mTick;//green tick
    /**
     * Polling task created by startTimerToCallBackground and run on the Timer's own thread.
     */
    private TimerTask timerTask;
    /**
     * One Timer for the fragment's lifetime. A cancelled java.util.Timer rejects new schedules
     * with IllegalStateException, so polling can start only before the first cancel.
     */
    private final Timer timer = new Timer();
    /**
     * Set by getOpenGateSettingsView on each rebuild that has gate settings; MyCount writes into
     * whichever view was assigned last.
     */
    private TextView tvClock;
    /**
     * Only one countdown runs at a time: displayCountTimerUI cancels this one before replacing it.
     */
    private MyCount counter;
    private CardView mContactOwner;
    private CardView mObsazaSupport;

    /**
     * The flag is read back both in onCreateView and after a polling rebuild, so the green tick
     * stays consistent across rebuilds.
     */
    public static final BookingReceiptFragment newInstance(boolean tickCongrats) {
        BookingReceiptFragment f = new BookingReceiptFragment();
        Bundle bdl = new Bundle();
        bdl.putBoolean("tick_congrats", tickCongrats);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_booking_receipt, null);
        mTick = rootView.findViewById(R.id.iv_tick);
        mLLContentCard = rootView.findViewById(R.id.ll_content_card);
        mBtnRedBooking = rootView.findViewById(R.id.btn_Red_Button);
        mBtnBlueBooking = rootView.findViewById(R.id.btn_Blue_Button);
        mTvBlueButton = rootView.findViewById(R.id.tv_blue_button);
        mFrameReceipt = rootView.findViewById(R.id.frame_receipt);
        mContactOwner = rootView.findViewById(R.id.contact_owner);
        mObsazaSupport = rootView.findViewById(R.id.obsaza_support);
        
        mContactOwner.setOnClickListener(onClickContactOwner);
        mObsazaSupport.setOnClickListener(onClickObsazaSupport);


        // getArguments is assumed non-null, which holds when the fragment is created through
        // newInstance.
        boolean tickCongrats = getArguments().getBoolean("tick_congrats");

        setToolBarUI();

        updateUI(tickCongrats);

        return rootView;
    }

    /**
     * Uses the host activity's toolbar, hiding the centred logo and showing the success title
     * instead; it returns quietly if the activity layout has no toolbar.
     */
    private void setToolBarUI(){
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        ImageView iconTopCentre = toolbar.findViewById(R.id.iv_logo_top_centre);
        TextView tvTitle = toolbar.findViewById(R.id.title);
        iconTopCentre.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.success));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem chooseLanguage = menu.findItem(R.id.action_language);
        // The language item from the shared menu is hidden on this screen.
        chooseLanguage.setVisible(false);
    }

    /**
     * Counts down once a second (the interval passed in is 1000) and renders hh:mm:ss. For
     * example, 3,723,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, so the
     * clock reads "01:02:03". Hours are not wrapped, so a span of 100 hours or more shows three or
     * more hour digits.
     */
    public class MyCount extends CountDownTimer {
        MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The last onTick can come up to a second before the end, so the final zero is written
            // here.
            tvClock.setText("00:00:00");
        }
        @SuppressLint("DefaultLocale")
        @Override
        public void onTick(long millisUntilFinished) {
            //time remaining as hh:mm:ss
            String timeRemaining = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
            tvClock.setText(timeRemaining);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops scheduled polling; a request already in flight is handled by the getActivity check
        // in its callback.
        if (timer != null) {
            timer.cancel();
        }
        if (counter != null) {
            counter.cancel();
        }
    }

    /**
     * Bound to one Action, but it reads App.currentBooking at click time, so it acts on whichever
     * booking is current then.
     */
    public class MyClickListener implements View.OnClickListener {
        Action action;

        public MyClickListener(Action action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            String actionType = action.getType();
            String alertMessage = action.getAlertMessage();
            Booking booking = App.currentBooking;

            if (booking != null) {
                // Only "cancel" is special-cased, and it leads to a confirmation dialog carrying
                // the server's alert text. Every other type, which in practice means renew or
                // book_again, opens the availability check for the booking's space.
                if ("cancel".equalsIgnoreCase(actionType)) {
                    DialogUtil.cancelBookingDialog(getActivity(), "Confirm", alertMessage, booking);
                } else {
                    // renew or book_again
                    ParkingSpace parkingSpace = booking.getParkingSpace();
                    // The assignment comes before the null check, so a booking without a space
                    // clears App.currentParkingSpace and nothing opens.
                    App.currentParkingSpace = parkingSpace;
                    if (parkingSpace == null) {
                        return;
                    }

                    Intent checkAvailability = new Intent(getActivity(), CheckAvailabilityActivity.class);
                    startActivity(checkAvailability);
                    getActivity().overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
                }
            }
        }
    }

    /**
     * Matching ignores case and unknown types are ignored. Renew and book_again share the blue
     * button, so whichever of them comes later in the list sets its label and listener.
     */
    private void redAndBlueButtons(List<Action> actionList) {
        for (Action action : actionList) {
            String actionType = action.getType();
            if ("cancel".equalsIgnoreCase(actionType)) {
                mBtnRedBooking.setVisibility(View.VISIBLE);
                mBtnRedBooking.setOnClickListener(new MyClickListener(action));
            }
            if ("renew".equalsIgnoreCase(actionType)) {
                String label = action.getLabel();
                mTvBlueButton.setText(label);
                mBtnBlueBooking.setVisibility(View.VISIBLE);
                mBtnBlueBooking.setOnClickListener(new MyClickListener(action));
            }
            if ("book_again".equalsIgnoreCase(actionType)) {
                String label = action.getLabel();
                mTvBlueButton.setText(label);
                mBtnBlueBooking.setVisibility(View.VISIBLE);
                mBtnBlueBooking.setOnClickListener(new MyClickListener(action));
            }
        }
    }


    /**
     * The row order is fixed: status, line, directions, dates, optional auto-renew note, line,
     * then QR or loading message, gate settings, line, optional instructions, id and duration,
     * plate and slot.
     */
    private void updateUI(boolean tickCongrats) {

        if (tickCongrats) {
            mTick.setVisibility(View.VISIBLE);
        } else {
            mTick.setVisibility(View.GONE);
        }

        Booking booking = App.currentBooking;
        // With no booking, only the tick is updated and the card keeps its inflated contents.
        if (booking == null) {// safety procedure
            return;
        }


        // Needed because a successful poll calls updateUI again on the same views.
        mLLContentCard.removeAllViews();

        // The space may be null; the driver instructions below are guarded against that.
        ParkingSpace parkingSpace = booking.getParkingSpace();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        ParkingStatusInfoView parkingStatusInfoView = new ParkingStatusInfoView(getActivity(), booking);
        mLLContentCard.addView(parkingStatusInfoView);

        /*display a dash dotted line*/
        mLLContentCard.addView(getDashDottedView(layoutInflater));

        ParkingDirectionsView parkingDirectionsView = new ParkingDirectionsView(getActivity(), getActivity().getSupportFragmentManager(), parkingSpace);
        mLLContentCard.addView(parkingDirectionsView);

        /*from and to views*/
        FromToView fromToView = new FromToView(getActivity(), booking);
        mLLContentCard.addView(fromToView);

        // The auto-renew row is added only when the message is non-empty.
        if (Utils.toString(booking.getAutoRenewMessage()).isEmpty()) {

        } else {
            String autoRenewMessage = Utils.toString(booking.getAutoRenewMessage());
            if (!autoRenewMessage.isEmpty()){
                View autoRenewMessageView = getAutoRenewMessageView(layoutInflater, autoRenewMessage);
                mLLContentCard.addView(autoRenewMessageView);
            }
        }

        /*display a dash dotted line*/
        mLLContentCard.addView(getDashDottedView(layoutInflater));

        // A loading message takes precedence over the barcode. While it is present, the message is
        // shown and polling starts; otherwise a QR row appears only if a barcode exists.
        if (Utils.toString(booking.getLoading_barcode_message()).isEmpty()) {
            if (Utils.toString(booking.getBarcode()).isEmpty()){


            } else {
                View qrView = getQRView(layoutInflater,booking);
                mLLContentCard.addView(qrView);
                /*display a dash dotted line*/
                mLLContentCard.addView(getDashDottedView(layoutInflater));
            }
        } else {
            View loadingBoxMessageView= getBoxMessageView(layoutInflater, booking);
            mLLContentCard.addView(loadingBoxMessageView);
            // show loader and check if barcode has been updated
            startTimerToCallBackground();
        }

        // Always added, even when the booking has no gate settings, in which case the bare layout
        // is shown.
        View openGateSettingView = getOpenGateSettingsView(layoutInflater, booking);
        mLLContentCard.addView(openGateSettingView);

        /*display a dash dotted line*/
        mLLContentCard.addView(getDashDottedView(layoutInflater));

        // A booking without a parking space has no instructions to show.
        String driverInstructions = parkingSpace == null ? "" : Utils.toString(parkingSpace.getDriverInstructions());
        if (driverInstructions.isEmpty()){

        } else {
            View instructionsView = getInstructionsView(layoutInflater, booking);
            mLLContentCard.addView(instructionsView);
            /*display a dash dotted line*/
            mLLContentCard.addView(getDashDottedView(layoutInflater));
        }

         /*booking id, duration and vehicle plate views*/
       View bookingIdAndDurationView = getBookingIdDurationView(layoutInflater,booking);
        // The id and duration rows, followed by the plate and slot rows, always close the content
        // card.
        mLLContentCard.addView(bookingIdAndDurationView);

        View vehiclePlateSlotNumber = getVehiclePlateSlotNumber(layoutInflater,booking);
        mLLContentCard.addView(vehiclePlateSlotNumber);

        /*receipt view*/
        ReceiptView receiptView = new ReceiptView(getActivity(), booking.getReceipt());
        mFrameReceipt.removeAllViews();
        mFrameReceipt.addView(receiptView);

        // A null action list leaves both buttons in their layout state.
        List<Action> actionList = booking.getActions();
        if (actionList != null) {
            redAndBlueButtons(actionList);
        }

    }

    /**
     * The countdown length is openGateTo minus openGateFrom, not the time left from now. For
     * example, 10:00 to 12:30 gives 9,000,000 ms, so the clock starts at about "02:30:00". Any
     * exception, including a null from a getter, is logged to Crashlytics and swallowed, leaving
     * the row without a running clock.
     */
    private void displayCountTimerUI(OpenGateSettings openGateSettings){
        try{
            String openGateFrom = openGateSettings.getOpenGateFrom();
            String openGateTo = openGateSettings.getOpenGateTo();

            // Empty bounds mean no countdown; a null bound throws here and is caught below.
            if (openGateFrom.isEmpty() || openGateTo.isEmpty()){
                return;
            }
            Date dateFrom = DateUtils.formatDateTimeToDateObject(openGateFrom);
            Date dateTo = DateUtils.formatDateTimeToDateObject(openGateTo);
            long diffInMS = 0;
            // The date parser can return null, which also skips the countdown.
            if (dateFrom == null || dateTo == null){
                return;
            }

            diffInMS = dateTo.getTime() - dateFrom.getTime();
            // A rebuild after polling replaces the clock, so the earlier countdown stops.
            if (counter != null) {
                counter.cancel();
            }
            counter = new MyCount(diffInMS, 1000);
            counter.start();
        }catch (Exception e){
            Log.e("Obsaza", "Could not display the Counter Timer UI");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private View getDashDottedView(LayoutInflater layoutInflater){
        return layoutInflater.inflate(R.layout.dash_dotted, null, false);
    }

    private View getAutoRenewMessageView(LayoutInflater layoutInflater, String message){
        View autoRenewMessageView = layoutInflater.inflate(R.layout.layout_auto_renew_message_view, null, false);
        TextView messageTextView = autoRenewMessageView.findViewById(R.id.tv_message);
        messageTextView.setText(message);
        return  autoRenewMessageView;
    }

    /**
     * Called only when the parking space is non-null and has instructions, because it dereferences
     * getParkingSpace directly.
     */
    private View getInstructionsView(LayoutInflater layoutInflater, Booking booking){
        View instructionsView = layoutInflater.inflate(R.layout.layout_instructions_to_driver_view, null, false);

        TextView instructionsFromOwner = instructionsView.findViewById(R.id.instructions_from_owner);
        TextView instructionsText = instructionsView.findViewById(R.id.instructions_text);
        instructionsText.setText(Utils.toString(booking.getParkingSpace().getDriverInstructions()));
        return instructionsView;
    }

    private View getBookingIdDurationView(LayoutInflater layoutInflater, Booking booking){
        View bookingIdDurationView = layoutInflater.inflate(R.layout.layout_booking_id_and_duration_view, null, false);

        TextView bookingId = bookingIdDurationView.findViewById(R.id.booking_id);
        TextView duration = bookingIdDurationView.findViewById(R.id.duration);

        bookingId.setText(booking.getId());
        duration.setText(Utils.toString(booking.getDuration()));

        return bookingIdDurationView;
    }

    private View getVehiclePlateSlotNumber(LayoutInflater layoutInflater, Booking booking){
        View vehiclePlateSlotNumber = layoutInflater.inflate(R.layout.layout_vehicle_plate_slot_number_view, null, false);

        TextView vehicleRegNumberRef = vehiclePlateSlotNumber.findViewById(R.id.tv_vehicle_plate);
        TextView slotNumberRefT = vehiclePlateSlotNumber.findViewById(R.id.tv_slot_number_title);
        TextView slotNumberRef = vehiclePlateSlotNumber.findViewById(R.id.tv_slot_number);

        vehicleRegNumberRef.setText(Utils.toString(booking.getVehiclePlate()));
        String slotNumber = Utils.toString(booking.getSlotNumber());
        // The slot title and its value are hidden together when there is no slot number.
        if (slotNumber.isEmpty()){
            slotNumberRefT.setVisibility(View.GONE);
            slotNumberRef.setVisibility(View.GONE);
        } else {
            slotNumberRef.setText(slotNumber);
        }

        return vehiclePlateSlotNumber;
    }

    /*qr code view*/
    private View getQRView(LayoutInflater layoutInflater, Booking booking){
        View qrView = layoutInflater.inflate(R.layout.qr_view, null, false);


        ImageView qr = qrView.findViewById(R.id.qr);


        /*qr code view*/
        String qrString = Utils.toString(booking.getBarcode());

        try {
            // The bitmap size comes from 100 dp converted to pixels. If encoding fails, the image
            // stays empty but the tap handler is still attached.
            Bitmap qrCode = Utils.encodeAsBitmap(Utils.dpToPx(getActivity(),100), qrString);
            qr.setImageBitmap(qrCode);
        } catch (WriterException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // A tap shows the code full screen, for the car park's scanner.
        qr.setOnClickListener(v -> startActivity(new Intent(getActivity(), QRCodeFullscreenActivity.class).putExtra("string_code", qrString)));

        return qrView;
    }

    /*box message view*/
    private View getBoxMessageView(LayoutInflater layoutInflater, Booking booking){
        View loadingBoxMessage = layoutInflater.inflate(R.layout.box_message_view, null, false);


        TextView loadingMessage = loadingBoxMessage.findViewById(R.id.tv_message);


        /*set the message*/
        loadingMessage.setText(Utils.toString(booking.getLoading_barcode_message()));

        return loadingBoxMessage;
    }


    /**
     * Returns the plain layout when there are no settings, so tvClock and the gate button listener
     * are then left untouched.
     */
    private View getOpenGateSettingsView(LayoutInflater layoutInflater, Booking booking){
        View openGateSettingsView = layoutInflater.inflate(R.layout.layout_open_gate_settings, null, false);
        OpenGateSettings openGateSettings = booking.getOpenGateSettings();
        if (openGateSettings == null){
            return openGateSettingsView;
        }

        tvClock = openGateSettingsView.findViewById(R.id.tv_clock);
        Button btnOpenGate = openGateSettingsView.findViewById(R.id.btn_open_entry_gate);
        LinearLayout llCountTimer = openGateSettingsView.findViewById(R.id.ll_countdown_timer);
        btnOpenGate.setOnClickListener(onClickOpenGate);

        // Whether the countdown shows comes from the booking itself, while its bounds come from
        // the gate settings.
        boolean showTimer = booking.getShowCountdownTimer();

        if (showTimer) {
            llCountTimer.setVisibility(View.VISIBLE);
            displayCountTimerUI(openGateSettings);
        }else {
            llCountTimer.setVisibility(View.GONE);
        }

        // The gate button appears only when the settings say the gate can be opened.
        if (openGateSettings.getGateOpenable()){
            btnOpenGate.setVisibility(View.VISIBLE);
        } else {
            btnOpenGate.setVisibility(View.GONE);
        }

        return openGateSettingsView;
    }


    private void startTimerToCallBackground(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                callBackgroundBooking();
            }
        };
        // The first poll runs 3 seconds after scheduling, then every 10 seconds until the timer is
        // cancelled.
        timer.schedule(timerTask,3000,10000);
    }

    private void callBackgroundBooking(){

        // The booking is read on each tick, so the poll always uses the current booking's id.
        Booking booking = App.currentBooking;

        if (booking != null) {

            BookingsAPI.getBookingId(booking.getId(), new BookingsAPI.VolleyCallback() {
                @Override
                public void onSuccess(Booking response) {


                    Log.d("Obsaza", "Success getBookingID");
                    // The reply can arrive after the fragment is detached. getActivity is then null
                    // and the views belong to a screen that is gone, so the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only a reply without a loading message ends polling; while the message
                    // remains, nothing changes and the next tick retries.
                    if (Utils.toString(response.getLoading_barcode_message()).isEmpty()) {
                        // Cancelled before the rebuild; the new booking has no loading message, so
                        // updateUI does not try to schedule on this cancelled timer.
                        timer.cancel();
                        App.currentBooking = response;
                        boolean tickCongrats = getArguments().getBoolean("tick_congrats");
                        updateUI(tickCongrats);

                    }

                }

                @Override
                public void onFailure() {

                    // Network and server failures only show a toast; polling carries on at the
                    // next tick.
                    Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(APIError error) {
                    String errMsg = "Error on Obsaza Server";
                    if (error != null) {
                        errMsg = Utils.toString(error.getErrorMessage());
                    }
                    Toast.makeText(App.getInstance(), errMsg, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().log(errMsg);
                }
            });
        }
    }
    private void goToMainToFreshFragment(){
        Intent intent = new Intent(getActivity(),MainActivity.class);
        intent.putExtra("fragment_visible", 16);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The booking id is read at click time and sent with the fixed "open_gate" action.
     */
    private View.OnClickListener onClickOpenGate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Booking booking = App.currentBooking;
            if (booking != null) {
                String bookingId = booking.getId();
                openGate(bookingId, "open_gate");
            }
        }
    };

    private void openGate(String bookingId, String action) {
        // The dialog is indeterminate and cannot be cancelled by the user; each of the three
        // callbacks dismisses it.
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Opening gate", "Please wait...",true,false);
        BookingsAPI.postOpenGate(bookingId, action, new BookingsAPI.VolleyCallback2() {
            @Override
            public void onSuccess(String message) {
                loading.dismiss();
                String mssg = Utils.toString(message);
                DialogUtil.simpleDialog(getActivity(),"Success",mssg);
                // On success, the server's message is shown and then the host activity is closed.
                getActivity().finish();
            }
            @Override
            public void onFailure() {
                loading.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(APIError error) {
                loading.dismiss();
                String errMsg = "Error on Obsaza Server";
                if (error != null) {
                    errMsg = Utils.toString(error.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errMsg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errMsg);
            }
        });
    }


    /**
     * Opens messaging only when both the booking and its parking space exist, and passes both ids
     * to the new screen.
     */
    private View.OnClickListener onClickContactOwner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Booking booking = App.currentBooking;
            if (booking != null) {
                ParkingSpace parkingSpace = booking.getParkingSpace();
                if (parkingSpace != null) {
                    Intent messageActivity = new Intent(getActivity(), SendMessageActivity.class);
                    messageActivity.putExtra("booking_id", booking.getId());
                    messageActivity.putExtra("parking_id", parkingSpace.getId());
                    startActivity(messageActivity);
                    getActivity().overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
                }
            }

        }
    };

    private View.OnClickListener onClickObsazaSupport = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IntentUtils.openCrispActivity(getActivity());
        }
    };

}
