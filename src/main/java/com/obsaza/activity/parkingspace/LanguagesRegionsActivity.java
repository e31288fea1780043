/*
 * Lets the user choose the app language and region with two spinners and save them. The region
 * choices come from App.config and the language labels from App.arrayLanguages, and the starting
 * selections are read from SaveLocal. The spinner listeners keep the current choice in
 * mLangSelected and mRegionSelected. Save writes both values locally, clears
 * App.selectedPaymentMethod, and then either sends the region id to the backend for a logged-in
 * user or relaunches LauncherActivity straight away. After a backend success it also relaunches,
 * and after a failure the user stays here with a toast.
 */
package com.obsaza.activity.parkingspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.api.UserAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Region;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguagesRegionsActivity extends FragmentActivity {

    private TextView mCancel;
    private Button btnSave;
    private Spinner spinnerRegion, spinnerLanguage;
    private String mLangSelected;
    private Region mRegionSelected;
    /**
     * Tracks the last region position so that a callback for the same position is ignored. It is
     * set before setSelection, so the callback that follows setSelection does not count as a user
     * change. When the saved slug is not found it stays -1, so the spinner's first callback at
     * position 0 differs and selects the first region.
     */
    private  int mLastSpinnerRegionPosition = 0;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_languages_regions);
        mCancel = findViewById(R.id.cancel);
        btnSave = findViewById(R.id.btn_save);
        spinnerRegion = findViewById(R.id.spinner_region);
        spinnerLanguage = findViewById(R.id.spinner_language);


        mCancel.setOnClickListener(onClickBack);
        btnSave.setOnClickListener(onClickSave);
        spinnerRegion.setOnItemSelectedListener(onItemRegionSelected);
        spinnerLanguage.setOnItemSelectedListener(onItemLanguageSelected);

        updateUI();
        AnalyticsUtils.trackScreenView(this,"Language & Region Preferences");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in,R.anim.switch_activity_right_out);
    }

    /**
     * The dialog is kept in a field so the backend callbacks can dismiss it through
     * finishProgress, which does nothing if no dialog was ever shown.
     */
    private void startProgress()  {
        loadingDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, false);
    }

    private void finishProgress()  {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Maps each region's display name to its Region, so a spinner label can be turned back into an
     * object; if two regions share a name, the later one wins.
     */
    HashMap<String,Region> hashMap = new HashMap<>();
    private void updateUI() {
        updateSpinnerRegion();
        updateSpinnerLanguage();
    }

    /**
     * Positions must match both the order of App.arrayLanguages and the reverse switch in
     * onItemLanguageSelected: 0 en, 1 nl, 2 fr. Any other stored code shows position 0, while
     * mLangSelected keeps the raw code until the spinner reports a selection.
     */
    private void updateSpinnerLanguage() {
        int position=0;
        String language = SaveLocal.getLanguage();
        switch (language) {
            case "nl":
                position=1;break;
            case "fr":
                position=2;break;
            case "en":
            default:
                position=0;break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  App.arrayLanguages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(adapter);
        spinnerLanguage.setSelection(position);
        mLangSelected = language;
    }

    private void updateSpinnerRegion() {
        ArrayList <String> arrayRegions = new ArrayList<String>();
        // Without config or regions, the region spinner stays empty and mRegionSelected stays
        // null, so Save does nothing.
        if(App.config != null && App.config.getRegions() != null) {
            for (Region region : App.config.getRegions()) {
                String name = region.getName();
                region.getSlug();
                arrayRegions.add(name);
                hashMap.put(name, region);
            }


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayRegions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerRegion.setAdapter(adapter);

            Region region = SaveLocal.getRegionObject();
            // The saved region's slug is matched against the same config list the spinner was
            // built from, so the index is a valid spinner position.
            int index = getPositionIntoArray(region.getSlug());

            mLastSpinnerRegionPosition = index;
            if (index != -1 ) {
                spinnerRegion.setSelection(index);
            }
            // mRegionSelected takes the saved object even when its slug was not found in the list.
            mRegionSelected = region;
        }
    }

    // Index of the region with the given slug, or -1 if there is none
    private int getPositionIntoArray(String slug) {
        // Starting at -1 and incrementing before the check gives zero-based positions; for regions
        // a, b, c and slug "B", the loop returns 1.
        int i= -1;
        for (Region region : App.config.getRegions()) {
            i ++;
            if (region.getSlug().equalsIgnoreCase(slug)) {
                return i;
            }
        }
        return -1;
    }


    private AdapterView.OnItemSelectedListener onItemRegionSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // If the position is unchanged, for example 2 followed by 2, the callback returns
            // before the analytics event and the lookup.
            if (mLastSpinnerRegionPosition == position) {
                return;
            }
            mLastSpinnerRegionPosition = position;

            Bundle parameter = new Bundle();
            AnalyticsUtils.trackEvent("change_region", parameter);

            String regionName = parent.getItemAtPosition(position).toString();
            // The label is looked up by name in hashMap, which was filled in the same pass that
            // built the spinner list.
            Region region = hashMap.get(regionName);

            Log.d("Obsaza", "Item is: " + region.getName());
            mRegionSelected = region;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener onItemLanguageSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 to 2 map to en, nl and fr; any other position leaves lang empty.
            String lang = "";
            switch (position) {
                case 0:
                    lang = "en";
                    break;
                case 1:
                    lang = "nl";
                    break;
                case 2:
                    lang = "fr";
                    break;
            }
            mLangSelected = lang;

            Bundle parameter = new Bundle();
            AnalyticsUtils.trackEvent("change_language", parameter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save is ignored until both a language and a region have been chosen.
            if (mLangSelected != null && mRegionSelected != null) {
                // The dialog opens before the branch; the offline branch closes it at once, and
                // the backend path closes it in every callback.
                startProgress();

                // RESET PAYMENT METHOD
                App.selectedPaymentMethod = null;
                // save in local first
                SaveLocal.setLanguage(mLangSelected);
                SaveLocal.saveRegionPreference(mRegionSelected);

                // save also in the backend if user is logged in
                if (App.getCurrentUser() != null && App.getCurrentUser().getUser() != null) {
                    // Only the region id goes to the backend; the language stays a local setting.
                    updateUserPreferenceInBackend(mRegionSelected.getId());
                } else {
                    finishProgress();
                    restartLauncherActivity();
                }
            }
        }
    };

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onBackPressed();
        }
    };

    private void updateUserPreferenceInBackend(int regionId) {
        int userId = App.getCurrentUser().getUser().getId();
        JsonObject jsonnObject = new JsonObject();
        // The request body is just {"region_id": regionId}.
        jsonnObject.addProperty("region_id",regionId);

        UserAPI.updateUserData(userId, jsonnObject,  new UserAPI.VolleyCallback() {
            @Override
            public void onSuccess(User response) {
                finishProgress();
                Log.d("Obsaza", "Success :)");
                // Relaunching happens only on success; the local preferences are already written,
                // so after a failure they stay changed while the user remains on this screen.
                restartLauncherActivity();
            }

            @Override
            public void onFailure() {
                finishProgress();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                finishProgress();
                String msg = error != null ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();

                FirebaseCrashlytics.getInstance().log(msg);
            }
        });
    }

    private void restartLauncherActivity() {
        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        // With CLEAR_TOP, if LauncherActivity is already in the task, the activities above it,
        // this one included, are cleared off the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
}
