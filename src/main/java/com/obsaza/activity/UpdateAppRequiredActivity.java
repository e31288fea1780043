package com.obsaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obsaza.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shown when the server no longer accepts this version of the app (config error 405). Its only
 * action opens the app's store listing.
 */
public class UpdateAppRequiredActivity extends Activity {

    private Button mBtnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_required);

        mBtnUpdate = findViewById(R.id.btn_update_app);
        mBtnUpdate.setOnClickListener(onClickUpdate);
    }

    private View.OnClickListener onClickUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String storeUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
