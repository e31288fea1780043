/*
 * Opens the URL passed in the "url" extra in a Custom Tab coloured with the app's blue and showing
 * the page title, then finishes at once. It also binds to the Chrome Custom Tabs service; when
 * that connection arrives it warms up the browser and opens a session, and onDestroy unbinds it.
 */
package com.obsaza.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;

public class CustomChromeTabsAndroid extends AppCompatActivity {

    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    CustomTabsClient mClient;
    CustomTabsSession mSession;
    CustomTabsIntent mIntent;
    CustomTabsServiceConnection mConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        // With no extras the URL is an empty string.
        String url = (extras!=null)? extras.getString("url"): "";

        intentCustomTabsClient(url);
    }

    private void intentCustomTabsClient(String url) {

        mConnection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                // Warmup asks the browser to get ready ahead of use, with no flags.
                mClient.warmup(0L);
                mSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mClient = null;
            }

        };

        // The binding is asynchronous; onCustomTabsServiceConnected fills mClient and mSession
        // later on the main thread.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mConnection);

        mIntent = new CustomTabsIntent.Builder(mSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.blue_obsaza))
                .setShowTitle(true)
                .build();
        try {
            // setFlags replaces any flags already on the intent with NO_HISTORY only, so the tab
            // is not kept in the back stack once the user leaves it.
            mIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            mIntent.launchUrl(this, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(App.getInstance(), "Chrome not installed. Opening on default browser", Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the launch worked, so this activity never stays on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        unbindCustomTabsService();
        super.onDestroy();
    }

    private void unbindCustomTabsService() {
        // Returns early when no connection was ever made.
        if (mConnection == null) return;
        unbindService(mConnection);
        mClient = null;
        mSession = null;
    }

}
