/*
 * Lists the user's saved payment methods, fetched again from the server through
 * CreditCardsAPI.getData every time the screen resumes. updateUI first installs a fresh
 * CardsAdapter and then starts the fetch. The fetch switches between a progress bar, the list and
 * an empty-list panel, so exactly one of them ends up visible. The add button opens
 * CardAddActivity, and coming back to this screen triggers onResume, so a newly added card
 * appears. The "is_enable_actions_buttons" intent extra is passed through to every adapter this
 * screen creates.
 */
package com.obsaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.CardsAdapter;
import com.obsaza.api.CreditCardsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.PaymentMethod;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class CardListActivity extends FragmentActivity {
    private ImageView mIvBack;
    private TextView mAdd;
    private LinearLayout mLLEmptyList;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private CardsAdapter mAdapter;
    /**
     * Read once from the intent in onCreate. It stays false when there are no extras, and
     * Bundle.getBoolean also returns false when the key is missing.
     */
    private boolean isEnableActionButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);

        mIvBack = findViewById(R.id.iv_Back);
        mAdd = findViewById(R.id.add);
        mListView = findViewById(R.id.lv);
        mProgressBar = findViewById(R.id.progressBar);
        mLLEmptyList = findViewById(R.id.ll_EmptyList);
        // The empty panel stays hidden until a load result shows there is nothing to list.
        mLLEmptyList.setVisibility(View.GONE);

        mIvBack.setOnClickListener(onClickBack);
        mAdd.setOnClickListener(onClickAddNewCard);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isEnableActionButtons = extras.getBoolean("is_enable_actions_buttons");
        }
        AnalyticsUtils.trackScreenView(this, "Payment Methods");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume also covers returning from CardAddActivity, which is how a
        // newly saved card reaches this list.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickAddNewCard = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CardListActivity.this, CardAddActivity.class);
            startActivity(intent);
            // This left-slide entry mirrors the right-slide transition used when leaving with
            // back.
            overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
        }
    };

    public void updateUI() {
        // The order matters: the adapter is replaced before the fetch starts, so the results are
        // added to the new, empty adapter.
        setUpAndClearData();
        getData();
    }

    private void setUpAndClearData() {
        // Creating a new adapter on each refresh discards the previous rows instead of clearing
        // them. The action-button flag is fixed when the adapter is built.
        mAdapter = new CardsAdapter(this, this.isEnableActionButtons);
        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    private void getData() {
        // Only the progress bar is visible while loading. On success it is hidden, and displayData
        // shows either the list or the empty panel; a failure or an error shows the empty panel.
        this.mProgressBar.setVisibility(View.VISIBLE);

        this.mListView.setVisibility(View.GONE);
        this.mLLEmptyList.setVisibility(View.GONE);

        CreditCardsAPI.getData(new CreditCardsAPI.VolleyCallback() {
            @Override
            public void onSuccess(List<PaymentMethod> result) {
                mProgressBar.setVisibility(View.GONE);

                displayData(result);
            }

            @Override
            public void onFailure() {
                // A failure closes the spinner and shows the empty panel with a generic toast.
                // Only the onError path below writes to the Crashlytics log.
                mProgressBar.setVisibility(View.GONE);
                displayEmptyList();
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                mProgressBar.setVisibility(View.GONE);
                displayEmptyList();
                String errorMessage = "Error on Obsaza Server";
                if (apiError != null) {
                    errorMessage = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    private void displayData(List<PaymentMethod> list) {
        // Both null and an empty list lead to the empty panel. For example, an empty result hides
        // the list and shows the panel, while a result with two methods shows the list with two
        // rows.
        if (list != null && list.size() > 0) {
            this.mListView.setVisibility(View.VISIBLE);

            // Rows are added one at a time, and a single notifyDataSetChanged then refreshes the
            // list once.
            for (PaymentMethod paymentMethod : list) {
                mAdapter.addItem(paymentMethod);
            }

            mAdapter.notifyDataSetChanged();
        } else {
            displayEmptyList();
        }
    }

    private void displayEmptyList() {
        this.mListView.setVisibility(View.GONE);

        this.mLLEmptyList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
