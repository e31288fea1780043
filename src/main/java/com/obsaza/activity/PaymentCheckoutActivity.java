/*
 * Shows the checkout summary for the booking held in App's shared state (parking space, price
 * card, check-in/check-out times, selected payment method, package) and posts it to the server.
 * onResume calls updateUI, which rebuilds the time frames, receipt, card row and plate-state
 * spinner from that state, so changes made on the card or promo screens show on return. The book
 * button checks the plate and card, then performPostBookingAPI sends the booking. A 405 error with
 * payment intent details opens PaymentStripeSCAActivity, and its OK result reposts the booking
 * with the confirmed intent id through onActivityResult. On success the booking is stored in App,
 * the space, pack and check-in state are cleared, and the main screen is reopened.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.promocode.PromoCodeAddActivity;
import com.obsaza.api.BookingsAPI;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.model.Option;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PaymentIntentDetails;
import com.obsaza.model.PaymentMethod;
import com.obsaza.model.PriceCard;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DateUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;
import com.obsaza.widget.CheckinButtonView;
import com.obsaza.widget.ReceiptView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentCheckoutActivity extends FragmentActivity {

    private TextView mTitle;
    private ImageView mIvBack;

    private FrameLayout frameCheckin;
    private FrameLayout frameCheckout;
    private TextView mTvMessageRollingMonthly;

    private FrameLayout frameSummaryDiscount;

    private EditText mEtVehiclesPlate;
    private View mPlateStateView;
    private Spinner mSpinnerPlateState;

    private View mSlotNumberView;
    private EditText mEtSlotNumber;

    private LinearLayout cardDefault;
    private ImageView cardIcon;
    private TextView cardNumber;

    private LinearLayout addPayment;
    private TextView gotPromoCode;

    private TextView mTvDisclaimerMessage;
    private TextView mTvMessageBottom;

    private RelativeLayout btnBook;
    private TextView bookText;

    private ProgressDialog progress;

    /**
     * Request code for PaymentStripeSCAActivity, matched in onActivityResult so only that screen's
     * result triggers a repost of the booking.
     */
    public static final int REQUEST_STRIPE_SCA = 1;

    /**
     * Maps each spinner label to the plate-state value that is posted. updateSpinnerPlateState
     * fills it and the spinner listener reads it. Entries are only added, never removed, so a
     * label that comes back with a new value overwrites the old one.
     */
    HashMap<String, String> hashMap = new HashMap<>();
    /**
     * Sent as vehicle_plate_state in the booking body. It stays "" until the user picks an item,
     * and the blank first item also maps to "".
     */
    private String mPlateStateValue = "";


    private AdapterView.OnItemSelectedListener onItemSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            String item = parent.getItemAtPosition(position).toString();

            // Every label in the adapter was put into hashMap in the same loop that built the
            // list, so this lookup finds a value for any position.
            String itemValue = hashMap.get(item);
            Log.d("Obsaza", "Spinner item is: " + itemValue);
            mPlateStateValue = itemValue;
        }

        // Leaves mPlateStateValue as it was, so the last chosen state is still posted.
        public void onNothingSelected(AdapterView<?> adapterView) {
            return;
        }
    };

    /****************************************************************************************
     * BUTTON on Click Events
     ****************************************************************************************/

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private TextWatcher onWatchTypingVehiclePlate = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every edit, including the setText in updateUI, so the plate is re-saved on
            // each keystroke: typing "AB1" saves "A", then "AB", then "AB1".
            String newVehiclePlate = s.toString();
            Log.d("TextWatcher", "afterTextChanged:\t" + newVehiclePlate);
            //update plate vehicle object and persist to device
            User currentUser = App.getCurrentUser();

            if (currentUser != null){
                currentUser.getUser().setVehiclePlate(newVehiclePlate);
                // Persisting the plate here lets updateUI fill the field from the saved user the
                // next time the screen resumes.
                SaveLocal.saveUserObject(currentUser);
            }

        }
    };

    /**
     * Opens PromoCodeAddActivity, flagged as launched from the checkout screen
     */
    private View.OnClickListener onClickGotPromoCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PaymentCheckoutActivity.this, PromoCodeAddActivity.class);
            intent.putExtra("isFromCheckoutScreen",true);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickCardAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PaymentCheckoutActivity.this, CardAddActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickCardList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PaymentCheckoutActivity.this, CardListActivity.class);
            // disables the list action buttons
            intent.putExtra("is_enable_actions_buttons", false);
            startActivity(intent);
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    private View.OnClickListener onClickPayAndBook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String vehiclePlate = mEtVehiclesPlate.getText().toString();
            // An empty id stands for "no payment method selected", so the single equals check
            // below covers both cases.
            String currentCardId = (App.selectedPaymentMethod != null)? App.selectedPaymentMethod.getId() : "" ;

            // The plate is checked before the card, so only the first missing item is reported in
            // a toast.
            if (vehiclePlate.isEmpty()) {
                Toast.makeText(App.getInstance(), "Please type vehicle plate", Toast.LENGTH_LONG).show();
            } else if (currentCardId.equals("")) {
                Toast.makeText(App.getInstance(), "Please add Payment type", Toast.LENGTH_LONG).show();
            } else {
                Utils.hideSoftKeyboard(PaymentCheckoutActivity.this); //hides the keyboard
                // The first attempt has no payment intent. An SCA retry calls
                // performPostBookingAPI again with the confirmed intent id.
                performPostBookingAPI("");
            }
        }
    };


    /****************************************************************************
     * METHODS LIFE CICLE
     ***************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_checkout);

        //Initialize the main layout
        mTitle = (TextView) findViewById(R.id.title);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);

        frameCheckin = (FrameLayout) findViewById(R.id.frame_checkin);
        frameCheckout = (FrameLayout) findViewById(R.id.frame_checkout);
        mTvMessageRollingMonthly = (TextView) findViewById(R.id.tv_rolling_monthly_message);

        frameSummaryDiscount = (FrameLayout) findViewById(R.id.frame_summary_discount);

        mEtVehiclesPlate = (EditText) findViewById(R.id.vehiclesPlate);
        mPlateStateView = findViewById(R.id.view_plate_state);
        mSpinnerPlateState = (Spinner) findViewById(R.id.spinner_vehicle_state);


        mSlotNumberView = findViewById(R.id.view_slot_number);
        mEtSlotNumber = (EditText) findViewById(R.id.et_slot_number);

        cardDefault = (LinearLayout) findViewById(R.id.card_default);
        cardIcon = (ImageView) findViewById(R.id.cardIcon);
        cardNumber = (TextView) findViewById(R.id.cardNumber);

        addPayment = (LinearLayout) findViewById(R.id.add_payment);
        gotPromoCode = (TextView) findViewById(R.id.got_a_promo_code);

        btnBook = (RelativeLayout) findViewById(R.id.btn_BookSpace);
        bookText = (TextView) findViewById(R.id.tv_BookText);

        mTvDisclaimerMessage = (TextView) findViewById(R.id.tv_disclaimer_message);
        mTvMessageBottom = (TextView) findViewById(R.id.tv_message_for_request_to_book);

        mIvBack.setOnClickListener(onClickBack);

        // Tapping either time frame behaves like back and returns to the previous screen.
        frameCheckin.setOnClickListener(onClickBack);
        frameCheckout.setOnClickListener(onClickBack);

        mSpinnerPlateState.setOnItemSelectedListener(onItemSpinnerSelected);
        mEtVehiclesPlate.addTextChangedListener(onWatchTypingVehiclePlate);

        cardDefault.setOnClickListener(onClickCardList);
        addPayment.setOnClickListener(onClickCardAdd);
        gotPromoCode.setOnClickListener(onClickGotPromoCode);
        btnBook.setOnClickListener(onClickPayAndBook);

        AnalyticsUtils.trackScreenView(this, "Checkout");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // UI is refreshed on every resume rather than once in onCreate, so a card added or picked,
        // or a promo code applied elsewhere, shows here on return.
        updateUI();
    }



    /****************************************************************************************
     * CUSTOM METHODS
     ****************************************************************************************/

    private void updateUI() {

        mTitle.setText(getString(R.string.check_out));

        // When there is no current space, the time frames and button texts are left unset.
        ParkingSpace space = App.currentParkingSpace;

        if (space != null)
        {
            updateCheckinCheckout();

            // Instant-booking spaces show "book now" text. Other spaces show request-to-book text
            // with the matching payment message.
            if(space.getInstantBooking()) {
                bookText.setText(getString(R.string.btn_book_now));
                mTvMessageBottom.setText(getString(R.string.your_payment_will_instant_booking));
            } else {
                bookText.setText(getString(R.string.request_to_book));
                mTvMessageBottom.setText(getString(R.string.your_payment_will_request));
            }
        }

        // Displays the user's saved vehicle plate

        User user = App.getCurrentUser();

        if (user != null)
        {
            String vehiclePlate = Utils.toString(user.getUser().getVehiclePlate());
            // Setting the text triggers onWatchTypingVehiclePlate, which saves the same plate back
            // to the device.
            mEtVehiclesPlate.setText(vehiclePlate);

            // With at least one saved method, the card row replaces the add-payment row. With
            // none, only add-payment is shown.
            if (user.getUser().getPaymentMethods().size() > 0)
            {
                cardDefault.setVisibility(View.VISIBLE);
                addPayment.setVisibility(View.GONE);

                // Falls back to the default card when no payment method is selected
                if (App.selectedPaymentMethod == null) {

                    // getDefaultCard may give null, which is why the next block checks again
                    // before reading the card.
                    App.selectedPaymentMethod = user.getDefaultCard();
                }

                if (App.selectedPaymentMethod != null)
                {
                    String number = Utils.toString(App.selectedPaymentMethod.getLastDigits());
                    cardNumber.setText(number);

                    String brand = App.selectedPaymentMethod.getBrand();
                    int iconResource = PaymentMethod.getCardIconImage(brand);
                    cardIcon.setImageResource(iconResource);
                }
            } else {
                cardDefault.setVisibility(View.GONE);
                addPayment.setVisibility(View.VISIBLE);
            }
        }

        PriceCard priceCard = App.currentPriceCard;

        if (priceCard != null && space != null)
        {
            // The receipt is replaced only when it has entries. The frame is cleared first so
            // repeated resumes do not stack receipt views. An empty receipt leaves whatever view
            // was there before.
            if (priceCard.getReceipt() != null && priceCard.getReceipt().size() > 0) {

                ReceiptView viewReceipt = new ReceiptView(this, priceCard.getReceipt());
                frameSummaryDiscount.removeAllViews();
                frameSummaryDiscount.addView(viewReceipt);
            }

            String disclaimerMessage = Utils.toString(priceCard.getDisclaimerMessage());

            // The disclaimer is hidden when the price card gives no message or an empty one.
            if (!disclaimerMessage.isEmpty()) {
                mTvDisclaimerMessage.setVisibility(View.VISIBLE);
                mTvDisclaimerMessage.setText(disclaimerMessage);
            } else {
                mTvDisclaimerMessage.setVisibility(View.GONE);
            }
        }

        // Additional check-in information (optional)
        if (priceCard != null) {
            // The slot number field is shown only when the price card requires it. Its text is
            // posted as slot_number either way, as "" when hidden and empty.
            if (priceCard.getRequireSlotNumber())
                mSlotNumberView.setVisibility(View.VISIBLE);
            else
                mSlotNumberView.setVisibility(View.GONE);

            // The plate-state row appears only when the price card lists options, and the spinner
            // is rebuilt on each resume.
            if (priceCard.getVehiclePlateOptions().size() > 0) {
                mPlateStateView.setVisibility(View.VISIBLE);
                updateSpinnerPlateState(priceCard.getVehiclePlateOptions());
            }
            else
                mPlateStateView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the spinner with a leading blank item so no state is preselected; a rebuild keeps the
     * item chosen before. Labels are option names, and the posted value is looked up in hashMap.
     * Options [(name N, value v)] give items ["", N] and map {"" to "", N to v}.
     */
    private void updateSpinnerPlateState(List<Option> plateOptions)
    {
        List<String> categories = new ArrayList();

        //set the first default
        categories.add("");
        hashMap.put("","");

        for(Option i : plateOptions)
        {
            String itemName = i.getName();
            String itemValue = i.getValue();
            categories.add(itemName);
            hashMap.put(itemName,itemValue);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner; a new adapter would reset it to the blank item
        int selected = mSpinnerPlateState.getSelectedItemPosition();
        mSpinnerPlateState.setAdapter(dataAdapter);
        // Restoring is by position, not by label. Position 0 is the blank item, so only real
        // choices are restored, and only if still in range. With 3 options (4 items), a saved
        // position of 4 is dropped and the spinner stays blank.
        if (selected > 0 && selected < categories.size()) mSpinnerPlateState.setSelection(selected);
    }

    /**
     * Called from updateUI only when a space is set, and it relies on App having a current
     * check-in/check-out. Both times are formatted as day, short month name, year and 24-hour
     * time.
     */
    private void updateCheckinCheckout() {

        int colorGrey = ContextCompat.getColor(this, R.color.grey_text_light_very);
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();

        String dateCheckinString = DateUtils.formatDateAsString(checkinCheckout.getCheckIn(), "d MMM yyyy, HH:mm");
        String dateCheckoutString = DateUtils.formatDateAsString(checkinCheckout.getCheckOut(), "d MMM yyyy, HH:mm");

        PriceCard priceCard = App.currentPriceCard;

        // Without a price card the booking is treated as fixed-term, with both a start and an end
        // time.
        boolean isAutoRenew = (priceCard != null) ? priceCard.getAutoRenew() : false;
        // Both frames are cleared first so each resume rebuilds one button per frame instead of
        // adding more.
        frameCheckin.removeAllViews();
        frameCheckout.removeAllViews();

        if (!isAutoRenew) {

            CheckinButtonView viewCheckin = new CheckinButtonView(this, getString(R.string.start_time), false);
            viewCheckin.updateTextViewDateTime(dateCheckinString, colorGrey);
            frameCheckin.addView(viewCheckin);

            CheckinButtonView viewCheckout = new CheckinButtonView(this, getString(R.string.end_time), false);
            viewCheckout.updateTextViewDateTime(dateCheckoutString, colorGrey);
            frameCheckout.addView(viewCheckout);

        } else {

            // Auto-renewing packages have no end time, so the checkout frame is hidden and only
            // the start date plus the rolling monthly message are shown.
            frameCheckout.setVisibility(View.GONE);

            // Display the start date for rolling monthly type space/package
            CheckinButtonView viewCheckin = new CheckinButtonView(this, getString(R.string.month_begins), false);
            viewCheckin.updateTextViewDateTime(dateCheckinString, colorGrey);
            frameCheckin.addView(viewCheckin);

            // Display the summary message
            mTvMessageRollingMonthly.setVisibility(View.VISIBLE);
            // priceCard is non-null here, because isAutoRenew can only be true when a price card
            // exists.
            String rollingMessage = Utils.toString(priceCard.getRollingMonthlyMessage());
            mTvMessageRollingMonthly.setText(rollingMessage);
        }
    }



    /**
     * Gives the currency symbol of the space followed by the formatted total. intValue drops any
     * fraction, so a total of 12.75 is formatted from 12. With no price card it returns "".
     */
    private String getTotalPrice(ParkingSpace space)
    {
        String currencySymbol = Utils.getCurrencySymbol(space.getCurrency());
        PriceCard priceCard = App.currentPriceCard;

        if (priceCard != null)
        {
            return currencySymbol + Utils.formatPrice(priceCard.getTotalPrice().intValue());
        } else {
            return "";
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Plays the right-side animations, the reverse of the left-side ones used when this screen
        // opens other screens.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    // [START] Progress Dialog
    private void startProgress() {
        // Indeterminate and not cancelable, so the user cannot dismiss it. Each API callback
        // closes it through finishProgress.
        progress = ProgressDialog.show(this, "Loading", "Please wait...", true, false);
    }

    private void finishProgress() {
        // Guards the case where no dialog has been shown yet.
        if (progress != null) {
            progress.dismiss();
        }
    }
    // [END] Progress Dialog


    /**
     * Posts the booking for the current parking space and handles the API response
     */
    private void performPostBookingAPI(String paymentIntendId)
    {
        // Both guards log and return before any dialog or request, so the user sees no feedback on
        // this path.
        if (App.currentParkingSpace == null) {
            FirebaseCrashlytics.getInstance().log("The currentParkingSpace object is NULL !");
            return;
        }

        if (App.selectedPaymentMethod == null) {
            FirebaseCrashlytics.getInstance().log("The selectedPaymentMethod object is NULL !");
            return;
        }

        // Stripe card id
        String cardId = App.selectedPaymentMethod.getId();
        // The plate is read from the field at post time, not from the saved user object.
        String vehiclePlate = mEtVehiclesPlate.getText().toString();
        String slotNumber = mEtSlotNumber.getText().toString();

        // JSON Object
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
        // The body starts from the check-in/check-out JSON and gets the card, plate, slot, plate
        // state and intent id added to it.
        JsonObject body = checkinCheckout.getCheckInCheckoutDataJSON();

        body.addProperty("card_id", cardId);
        body.addProperty("vehicle_plate", vehiclePlate);
        body.addProperty("slot_number", slotNumber);
        body.addProperty("vehicle_plate_state", mPlateStateValue);
        // Empty on the first attempt. After SCA it carries the confirmed intent id.
        body.addProperty("payment_intent_id", paymentIntendId);

        // package_id is added only when a package was chosen.
        if (App.currentPack != null)
        {
            int packageId = App.currentPack.getId();
            body.addProperty("package_id", packageId);
        }

        // The server receives the fields nested under one key: {"booking": {card_id,
        // vehicle_plate, ...}}.
        JsonObject bodyObj = new JsonObject();
        bodyObj.add("booking", body);

        // [START] API Request
        int space_id = App.currentParkingSpace.getId();

        // The dialog opens just before the request. onSuccess, onFailure and onError each dismiss
        // it first.
        startProgress();

        BookingsAPI.postData(space_id, bodyObj, new BookingsAPI.VolleyCallback()
        {
            @Override
            public void onSuccess(Booking booking)
            {
                Log.d("Obsaza", "Success :)");

                finishProgress();

                Boolean isInstantBooking = booking.getParkingSpace().getInstantBooking();
                // Labels the analytics event by the booking's own space, not by
                // App.currentParkingSpace.
                String type = (isInstantBooking) ? "instant booking" : "request to book";
                Bundle bundle = new Bundle();
                bundle.putString("booking_type", type );
                AnalyticsUtils.trackEvent("made_a_booking", bundle);

                // Stored for the congrats screen before the shared state below is cleared.
                App.currentBooking = booking;

                //clean
                App.currentPack = null;
                // Clearing these makes the next checkout start fresh. selectedPaymentMethod and
                // currentPriceCard are left as they are.
                App.currentParkingSpace = null;
                App.currentCheckinCheckout = null;

                // show the congrats screen
                goToCongrats();
            }

            @Override
            public void onFailure() {
                finishProgress();
                // show error message in a toast
                Toast.makeText(App.getInstance(), "Server Error, please try again later.", Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log("Server Error, please try again later.");
                Toast.makeText(App.getInstance(), "Server Error, please try again later.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError errorModel) {
                finishProgress();

                PaymentIntentDetails paymentIntentDetail = errorModel.getPaymentIntentDetails();

                // Stripe SCA authentication required
                if (errorModel.getErrorCode() == 405 && paymentIntentDetail != null)
                {
                    String client_secret = paymentIntentDetail.getPaymentIntentClientSecret();
                    performStripeSCA(client_secret);

                } else {

                    String errorMessage = (errorModel != null) ? Utils.toString(errorModel.getErrorMessage()) : "Error on Obsaza Server";

                    FirebaseCrashlytics.getInstance().log(errorMessage);

                    Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                }

            }
        });
        // [END] API Request
    }


    // Stripe SCA authentication
    private void performStripeSCA(String clientSecret)
    {
        Intent intent = new Intent(this, PaymentStripeSCAActivity.class);
        intent.putExtra("client_secret", clientSecret);
        startActivityForResult(intent, REQUEST_STRIPE_SCA);
    }


    /**
     * Reached only from onSuccess, after App's booking state has been cleared.
     */
    private void goToCongrats() {
        // Finish and show the congrats screen in the main activity
        IntentUtils.finishAndRefreshMainInFragmentParam(PaymentCheckoutActivity.this, 13);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of PaymentStripeSCAActivity: retry the booking with the confirmed payment intent
        if (requestCode == REQUEST_STRIPE_SCA)
        {

            // PaymentStripeSCAActivity finishes without setting a result when authentication
            // fails, so the code arrives as RESULT_CANCELED. Nothing is reposted, and the user can
            // tap book again.
            if (resultCode == RESULT_OK)
            {
                String payment_intent_id = data.getStringExtra("payment_intent_id");
                // The repost rebuilds the whole body from the current fields and App state, adding
                // the confirmed intent id.
                performPostBookingAPI(payment_intent_id);
            }
        }
    }



    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

}
