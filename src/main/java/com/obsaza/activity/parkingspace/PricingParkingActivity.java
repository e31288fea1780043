/*
 * Lets the owner set hourly, daily, weekly and monthly prices for the shared App.myParkingSpace
 * and send them to the server. updateUI ticks each checkbox whose stored no-service-fee price is
 * above zero. Because the onCheck listener is already attached, each tick shows that rate's row
 * and prefills its field. On Save, save() parses all four fields, rejects an all-zero set or any
 * positive price below 100 units, and writes a new PricingArray into App.myParkingSpace. Only then
 * does publish() call ParkingSpacesAPI.patchUpdateWithDialog, closing the screen on success and
 * showing a toast otherwise.
 */
package com.obsaza.activity.parkingspace;

import android.content.Context;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PricingArray;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormatSymbols;

public class PricingParkingActivity extends FragmentActivity {

    /**
     * Each rate has a row layout, a checkbox that toggles it, a currency label and an input field;
     * onCheck and updateUI keep the four matching sets in step.
     */
    private LinearLayout hourly, daily, weekly, monthly;
    private CheckBox checkBoxHourly, checkBoxDaily, checkBoxWeekly, checkBoxMonthly;
    private TextView currencyHourly, currencyDaily, currencyWeekly, currencyMonthly, tvBottomText;
    private ImageView mIvBack;
    private TextView mSave;
    private EditText etHourly, etDaily, etWeekly, etMonthly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_pricing);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mSave = (TextView) findViewById(R.id.save);
        checkBoxHourly = (CheckBox) findViewById(R.id.checkbox_hourly);
        checkBoxDaily = (CheckBox) findViewById(R.id.checkbox_daily);
        checkBoxWeekly = (CheckBox) findViewById(R.id.checkbox_weekly);
        checkBoxMonthly = (CheckBox) findViewById(R.id.checkbox_monthly);

        hourly = (LinearLayout) findViewById(R.id.hourly);
        daily = (LinearLayout) findViewById(R.id.daily);
        weekly = (LinearLayout) findViewById(R.id.weekly);
        monthly = (LinearLayout) findViewById(R.id.monthly);

        currencyHourly = (TextView) findViewById(R.id.currency_hourly);
        currencyDaily = (TextView) findViewById(R.id.currency_daily);
        currencyWeekly = (TextView) findViewById(R.id.currency_weekly);
        currencyMonthly = (TextView) findViewById(R.id.currency_monthly);

        etHourly = (EditText) findViewById(R.id.et_hourly);
        etDaily = (EditText) findViewById(R.id.et_daily);
        etWeekly = (EditText) findViewById(R.id.et_weekly);
        etMonthly = (EditText) findViewById(R.id.et_monthly);

        tvBottomText = (TextView) findViewById(R.id.tv_bottom_text);

        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);
        checkBoxHourly.setOnCheckedChangeListener(onCheck);
        checkBoxDaily.setOnCheckedChangeListener(onCheck);
        checkBoxWeekly.setOnCheckedChangeListener(onCheck);
        checkBoxMonthly.setOnCheckedChangeListener(onCheck);

        // All rows start hidden. updateUI only reveals the rows whose checkbox it turns on, and
        // setChecked(false) on an already unchecked box fires no change, so unpriced rows stay
        // hidden.
        hourly.setVisibility(View.GONE);
        daily.setVisibility(View.GONE);
        weekly.setVisibility(View.GONE);
        monthly.setVisibility(View.GONE);

        // Restricting standard accepted number keys plus the decimal symbol for the current locale
        char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // Each field accepts only digits and this separator, for example "12,50" in a locale that
        // uses a comma; the same text is later parsed by Utils.convertStringToPriceUnits in save.
        etHourly.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));
        etDaily.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));
        etWeekly.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));
        etMonthly.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));

        // Must run after the checkbox listeners are set, so that ticking a box through setChecked
        // also reveals and prefills its row.
        updateUI();
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Called after super so the right-slide animation applies to the closing transition,
        // matching the one publish uses on success.
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in,
                R.anim.switch_activity_right_out);
    }

    /**
     * Shared by all four checkboxes and told apart by view id. Checking a box shows its row and
     * prefills the field with the stored price when that price is above zero, else leaves it
     * empty. Unchecking hides the row and clears the field, so save reads no typed value for that
     * rate.
     */
    public CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Read on every change, so prefills reflect whatever App.myParkingSpace holds at that
            // moment, including prices written by an earlier save.
            ParkingSpace parkingSpace = App.myParkingSpace;
            switch (compoundButton.getId()){
                case R.id.checkbox_hourly:
                    if(isChecked){
                        hourly.setVisibility(View.VISIBLE);
                        if(ParkingSpacesAPI.getPricePerHourNoServiceFee(parkingSpace) > 0) {
                            etHourly.setText(Utils.formatPrice(ParkingSpacesAPI.getPricePerHourNoServiceFee(parkingSpace)));
                        } else {
                            etHourly.setText("");
                        }
                    } else {
                        hourly.setVisibility(View.GONE);
                        etHourly.setText("");
                    }
                    break;
                case R.id.checkbox_daily:
                    if(isChecked){
                        daily.setVisibility(View.VISIBLE);
                        if(ParkingSpacesAPI.getPricePerDayNoServiceFee(parkingSpace) > 0) {
                            etDaily.setText(Utils.formatPrice(ParkingSpacesAPI.getPricePerDayNoServiceFee(parkingSpace)));
                        } else {
                            etDaily.setText("");
                        }
                    } else {
                        daily.setVisibility(View.GONE);
                        etDaily.setText("");
                    }
                    break;
                case R.id.checkbox_weekly:
                    if(isChecked){
                        weekly.setVisibility(View.VISIBLE);
                        if(ParkingSpacesAPI.getPricePerWeekNoServiceFee(parkingSpace) > 0) {
                            etWeekly.setText(Utils.formatPrice(ParkingSpacesAPI.getPricePerWeekNoServiceFee(parkingSpace)));
                        } else {
                            etWeekly.setText("");
                        }
                    } else {
                        weekly.setVisibility(View.GONE);
                        etWeekly.setText("");
                    }
                    break;
                case R.id.checkbox_monthly:
                    if(isChecked){
                        monthly.setVisibility(View.VISIBLE);
                        if(ParkingSpacesAPI.getPricePerMonthNoServiceFee(parkingSpace) > 0) {
                            etMonthly.setText(Utils.formatPrice(ParkingSpacesAPI.getPricePerMonthNoServiceFee(parkingSpace)));
                        } else {
                            etMonthly.setText("");
                        }
                    } else {
                        monthly.setVisibility(View.GONE);
                        etMonthly.setText("");
                    }
                    break;
            }
        }
    };

    /**
     * publish runs only when save has accepted the prices and written them into
     * App.myParkingSpace; a rejected save leaves the screen open with its toast.
     */
    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(save()) {
                publish();
            }
        }
    };

    /**
     * Does nothing when App.myParkingSpace is null, leaving every row hidden and the currency
     * labels unset.
     */
    private void updateUI() {
        ParkingSpace parkingSpace = App.myParkingSpace;
        if(parkingSpace != null) {
            // One symbol derived from the space's currency code is shown beside all four fields
            // and reused in the commission example below.
            String currencySymbol = Utils.getCurrencySymbol(parkingSpace.getCurrency());
            currencyHourly.setText(currencySymbol);
            currencyDaily.setText(currencySymbol);
            currencyWeekly.setText(currencySymbol);
            currencyMonthly.setText(currencySymbol);

            if(parkingSpace != null) {
                // Ticking fires onCheck, which reveals this row and fills it; a price of 0 or less
                // leaves the box unchecked.
                if(ParkingSpacesAPI.getPricePerHourNoServiceFee(parkingSpace) > 0){
                    checkBoxHourly.setChecked(true);
                } else {
                    checkBoxHourly.setChecked(false);
                }

                if(ParkingSpacesAPI.getPricePerDayNoServiceFee(parkingSpace) > 0){
                    checkBoxDaily.setChecked(true);
                } else {
                    checkBoxDaily.setChecked(false);
                }

                if(ParkingSpacesAPI.getPricePerWeekNoServiceFee(parkingSpace) > 0){
                    checkBoxWeekly.setChecked(true);
                } else {
                    checkBoxWeekly.setChecked(false);
                }

                if(ParkingSpacesAPI.getPricePerMonthNoServiceFee(parkingSpace) > 0){
                    checkBoxMonthly.setChecked(true);
                } else {
                    checkBoxMonthly.setChecked(false);
                }
            }

            String commissionInfo = getString(R.string.pricing_commission_info);
            String commissionExample = getString(R.string.pricing_commission_example);
            // The example string is a format with two placeholders, both filled with the same
            // currency symbol, and it is appended directly after the info text.
            commissionExample = String.format(commissionExample, currencySymbol, currencySymbol);

            tvBottomText.setText(commissionInfo + commissionExample);
        }
    }

    /**
     * Returns true only when the prices pass validation, and in that case also replaces the
     * pricing of App.myParkingSpace so the caller can publish the updated object. On a failed
     * check it shows a toast and leaves the model untouched.
     */
    private boolean save() {
        double pricePerHour = Utils.convertStringToPriceUnits(etHourly.getText().toString());
        double pricePerDay = Utils.convertStringToPriceUnits(etDaily.getText().toString());
        double pricePerWeek = Utils.convertStringToPriceUnits(etWeekly.getText().toString());
        double pricePerMonth = Utils.convertStringToPriceUnits(etMonthly.getText().toString());

        Log.d("Obsaza", "Hourly: " + pricePerHour);
        Log.d("Obsaza", "Daily: " + pricePerDay);
        Log.d("Obsaza", "Weekly: " + pricePerWeek);
        Log.d("Obsaza", "Monthly: " + pricePerMonth);

        // At least one rate is required: with all four at 0 nothing is saved.
        if(pricePerHour == 0 && pricePerDay == 0 && pricePerWeek == 0 && pricePerMonth == 0) {
            String msg = getString(R.string.toast_price_1_required);
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
            return false;
        }

        // Prices are in price units; anything below 100 is less than 1 in the currency
        if( (pricePerHour > 0 && pricePerHour < 100) ||
            (pricePerDay > 0 && pricePerDay < 100) ||
            (pricePerWeek > 0 && pricePerWeek < 100) ||
            (pricePerMonth > 0 && pricePerMonth < 100) ) {
            // For example, hourly 150 with daily 50 fails here because 50 is positive but below
            // 100, while a rate of exactly 0 is ignored by this check.
            String msg = getString(R.string.toast_price_lower_than_1);
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
            return false;
        }

        // Only reached after both checks pass; a fresh PricingArray carries all four values,
        // including any zero rates.
        ParkingSpace parkingSpace = App.myParkingSpace;
        PricingArray pricingArray = new PricingArray();
        pricingArray.setPerHour(pricePerHour);
        pricingArray.setPerDay(pricePerDay);
        pricingArray.setPerWeek(pricePerWeek);
        pricingArray.setPerMonth(pricePerMonth);
        parkingSpace.setPricingArrayNoServiceFee(pricingArray);

        return true;
    }

    /**
     * Sends the update through ParkingSpacesAPI with this activity passed as context; the outcome
     * arrives in exactly one of the three callbacks below.
     */
    public void publish() {
        ParkingSpacesAPI.patchUpdateWithDialog(this, new ParkingSpacesAPI.VolleyCallback4() {
            @Override
            public void onSuccess(boolean result) {
                // Success closes the screen with the same right-slide animation as back; the
                // boolean result is not consulted.
                finish();
                overridePendingTransition(R.anim.switch_activity_right_in,
                        R.anim.switch_activity_right_out);
            }

            @Override
            public void onFailure() {
                // On a transport failure the screen stays open with the entered prices, so Save
                // can be pressed again.
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                // Uses the server's error message when an APIError is given and a fixed fallback
                // otherwise; the same text is shown and recorded in Crashlytics.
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
        // Wrapping the base context with ViewPump lets its inflation interceptors act on every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

}
