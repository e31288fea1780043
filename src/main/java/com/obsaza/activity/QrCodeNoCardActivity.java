/*
 * Screen that calls no API and offers two exits: cancel, which goes back with a right-slide
 * animation, or the add-card tile. The tile opens CardAddActivity with an upward slide and
 * finishes this screen, so the card flow replaces it.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obsaza.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class QrCodeNoCardActivity extends Activity {

    private TextView mCancel, mTitle;
    private CardView addPaymentMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code_no_card);

        mCancel = findViewById(R.id.cancel);
        addPaymentMethod = findViewById(R.id.add_new_card);

        // The title field is declared but never looked up. Only cancel and the add-card tile get
        // listeners.
        mCancel.setOnClickListener(onClickBack);
        addPaymentMethod.setOnClickListener(onClickAddPaymentMethod);

    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener onClickAddPaymentMethod = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QrCodeNoCardActivity.this, CardAddActivity.class);
            startActivity(intent);
            // This is set straight after startActivity so the upward animation applies to this
            // switch and not the default one.
            overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
            // Finishing removes this screen from the back stack, so backing out of the card screen
            // does not return here.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so inflated views pass through the app's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
