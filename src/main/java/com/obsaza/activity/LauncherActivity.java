/*
 * Routes the app at start-up. It applies the saved language, then opens the welcome flow on first
 * launch, or otherwise posts device details to fetch a config. From the config it sends a user
 * with no saved session to a forced sign-up when required; otherwise it refreshes the saved user
 * and registers the device. The refreshed user, any push type from the extras and any deep-link
 * segment read in onCreate then choose the destination screen.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.promocode.PromoCodeAddActivity;
import com.obsaza.api.ConfigAPI;
import com.obsaza.api.DevicesAPI;
import com.obsaza.api.UserAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Config;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class LauncherActivity extends Activity {
	/**
	 * Both fields stay empty unless onCreate finds extras or an intent URI. A missing action_type
	 * key leaves the first one null.
	 */
	private String notificationTypeReceived = "";
	private String deepLinkLastSegment = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		App.setStripeKey();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			notificationTypeReceived = extras.getString("action_type");
		}

		Uri uri = getIntent().getData();
		if (uri != null) {
			deepLinkLastSegment = uri.getLastPathSegment();
		}

		appLanguage();
		init();
		AnalyticsUtils.trackScreenView(this,"Splash");
	}

	@Override
	public void onStart() {
		super.onStart();

		// Branch errors are only logged, and routing neither waits for nor uses the referral
		// result.
		Branch.BranchReferralInitListener branchListener = new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error != null) {
					Log.i("Obsaza",error.getMessage());
				}
			}
		};

		Branch.getInstance().initSession(branchListener, this.getIntent().getData(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replacing the intent makes the next onStart hand the new URI to Branch. The push and
		// deep-link fields from onCreate are not read again.
		this.setIntent(intent);
	}

	private void appLanguage(){
		String lang = SaveLocal.getLanguage();
		App.changeLanguage(this,lang);
	}

	private void init(){
		// A first launch skips config and user loading entirely, and the welcome screen takes
		// over.
		if(SaveLocal.isFirstTimeLaunch()) {
			launchWelcomeScreen();
		}else {
			postConfigToAPI();
		}
	}

	private void launchWelcomeScreen(){
		Intent intent = new Intent(LauncherActivity.this, WelcomeActivity.class);
		intent.putExtra("fromCheckerActivity",true);
		startActivity(intent);
		finish();
	}

	private void loadUserIfExists(){
		User user = SaveLocal.getUserObject();
		if(user!=null){
			// Only the saved user's id is used; the full record is reloaded from the server.
			getUserFromAPI(user.getUser().getId());
		}else{ //No user detected
			goToMain();
		}
	}

	private void getUserFromAPI(int id){
		UserAPI.getUserData(id, new UserAPI.VolleyCallback() {
			@Override
			public void onSuccess(User result) {
				Log.d("Obsaza","Success :)");
				App.currentUser = result;
				SaveLocal.saveUserObject(App.currentUser);

				String notificationTypeReceivedStr = Utils.toString(notificationTypeReceived);
				String deepLinkLastSegmentStr = Utils.toString(deepLinkLastSegment);

				// The count stays 0 when the user or its statistics are missing, so the
				// today-bookings route is skipped.
				int todayBookingsCount = 0;
				if (result.getUser() != null && result.getUser().getStatistics() != null) {
					todayBookingsCount = result.getUser().getStatistics().getTodayBookingsCount().intValue();
				}

				// Priority order is push type, then deep link, then today's bookings, then main.
				// For example, a launch with action_type new_message and a deep-link URI opens the
				// push destination and ignores the link.
				if (!notificationTypeReceivedStr.isEmpty()) {
					openedFromPushNotification(notificationTypeReceivedStr);
				} else if (!deepLinkLastSegmentStr.isEmpty()) {
					openedFromDeepLink(deepLinkLastSegmentStr); // open promo code screen
				} else if(todayBookingsCount>0){
					openTodayBooking();
				}else {
					goToMain();
				}
			}

			@Override
			public void onFailure() { // Server failure, try again
				Toast.makeText(App.getInstance(),"Server Failure. Trying again...",Toast.LENGTH_LONG).show();
				// Retries by reading the saved user again and repeating the request.
				loadUserIfExists();
			}

			@Override
			public void onError(APIError apiError) { // On error, we delete the user object
				// Clearing both the static and the stored user means the next launch goes straight
				// to main without a user request.
				App.currentUser = null;
				SaveLocal.saveUserObject(null);
				goToMain();
			}
		});
	}

	private void postDevice(){
		JsonObject json = new JsonObject();
		// Sends the same device fields as the config request, plus the push registration token.
		json.addProperty("device_os_cd", 0);
		json.addProperty("device_os_version", Build.VERSION.RELEASE);
		json.addProperty("device_unique_id", Utils.getDeviceId(this));
		json.addProperty("obsaza_app_version", App.getAppVersion());
		json.addProperty("registration_token", Utils.getRefreshedToken());

		// The outcome of device registration never changes navigation; failures are only logged.
		DevicesAPI.postDevice(json, new DevicesAPI.VolleyCallback() {
			@Override
			public void onSuccess(User result) {
				Log.d("Obsaza","Success :)");
			}

			@Override
			public void onFailure() {
				Log.e("Obsaza","POST_DEVICE  ---> onFailure :(");
			}

			@Override
			public void onError(APIError error) {
				Log.e("Obsaza","POST_DEVICE  ---> onError :(");
				String errorMessage = "Error on Obsaza Server";
				if (error != null) {
					errorMessage = Utils.toString(error.getErrorMessage());
				}
				FirebaseCrashlytics.getInstance().log(errorMessage);

			}
		});
	}

	private void postConfigToAPI(){
		JsonObject device = new JsonObject();
		device.addProperty("device_os_cd", 0);
		device.addProperty("device_os_version", Build.VERSION.RELEASE);
		device.addProperty("device_unique_id", Utils.getDeviceId(this));
		device.addProperty("obsaza_app_version", App.getAppVersion()); //current App Version

		JsonObject json = new JsonObject();
		json.add("device",device);

		ConfigAPI.postData(json, new ConfigAPI.VolleyCallback() {
			@Override
			public void onSuccess(Config config) {
				App.config = config;

				// Forced login applies only when no user is saved, so a saved user is refreshed
				// even if the config forces login.
				if(SaveLocal.getUserObject() == null && config.isForceLogin()){
					goToForceLogin();
				}else{
					loadUserIfExists();
					// Called after loadUserIfExists returns, whichever route that call took.
					postDevice();
				}
			}

			@Override
			public void onFailure() {
				Log.e("Obsaza","POST_CONFIG  ---> onFailure :(");

				Toast.makeText(App.getInstance(),"Server Failure. Trying again...",Toast.LENGTH_LONG).show();
				// Restarts from init, so the first-launch check runs again before the config is
				// posted again.
				init();
			}

			@Override
			public void onError(APIError error) {
				if(error != null) {
					// The null check comes first because the code is an object that may be absent.
					// Any other code, or none, only shows the message.
					if (error.getErrorCode() != null && error.getErrorCode() == 405) {
						goToUpdateAppRequiredPage();
					}

					String errorMessage = Utils.toString(error.getErrorMessage());
					Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(App.getInstance(), "Error", Toast.LENGTH_LONG).show();
				}
				// After a 405 the update screen has opened and this one is finishing, so it stops
				// there. Other errors restart from init(), which re-checks first launch and posts
				// config again.
				if (!isFinishing()) {
					init();
				}
			}
		});
	}

	private void goToForceLogin(){
		Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
		intent.putExtra("isFromProfile",true);
		startActivity(intent);
		overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
		finish();
	}

	private void openTodayBooking(){
		// Makes the same call, with the same fragment argument, as the booking-related push types
		// below.
		IntentUtils.finishAndRefreshMainInFragmentParam(this, 1);
	}

	private void openedFromPushNotification(String notificationType) {
		// Matching ignores case, and a type outside these lists falls back to main.
		if (notificationType.equalsIgnoreCase("booking_request_approved")
				|| notificationType.equalsIgnoreCase("booking_request_rejected")
				|| notificationType.equalsIgnoreCase("new_booking_reminder")
				|| notificationType.equalsIgnoreCase("booking_cancelled")) {

			IntentUtils.finishAndRefreshMainInFragmentParam(this, 1);

		} else if (notificationType.equalsIgnoreCase("new_booking_request")
				|| notificationType.equalsIgnoreCase("new_instant_booking")) {

			IntentUtils.finishAndRefreshMainInFragmentParam(this, 5);

		} else if (notificationType.equalsIgnoreCase("new_message")) {
			IntentUtils.finishAndRefreshMainInFragmentParam(this, 10);
		} else
			goToMain();
	}

	/**
	 * The last URI path segment is passed as the promo code, so a link ending in /SAVE10 opens the
	 * promo screen with SAVE10.
	 */
	private void openedFromDeepLink(String coupon_code) {
		Intent intent = new Intent(LauncherActivity.this, PromoCodeAddActivity.class);
		intent.putExtra("promo_code", coupon_code);
		startActivity(intent);
		overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
		finish();
	}

	private void goToUpdateAppRequiredPage() {
		startActivity(new Intent(getApplicationContext(), UpdateAppRequiredActivity.class));
		overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
		finish();
	}

	private void goToMain(){
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// goToMain is the fallback when there is no saved user, when the push type is unknown and
		// when the user request returns an error.
		intent.putExtra("fragment_visible", 16);
		startActivity(intent);
		finish();
	}

	private void goToTest(){
		startActivity(new Intent(getApplicationContext(),TestActivity.class));
		finish();
	}
}
