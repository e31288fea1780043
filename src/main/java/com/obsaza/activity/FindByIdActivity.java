/*
 * Finds a parking space from the numeric ID the user types. Tapping Find parses the text and calls
 * ParkingSpacesAPI.getParkingId behind a loading dialog that cannot be cancelled. On success the
 * space goes into App.currentParkingSpace and SingleParkingSpace opens with the space's id;
 * failure gives a toast and a not-found error gives a dialog. This activity stays in the back
 * stack, so back from the detail screen returns here. Both the system back key and the header
 * arrow close it with a slide-to-the-right animation.
 */
package com.obsaza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FindByIdActivity extends FragmentActivity{

	private ImageView mIvBack;
	private TextView mTitle;
	private EditText mTypedID;
	private Button btnFind;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_by_id);

		mTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.iv_Back);
		mTypedID = (EditText) findViewById(R.id.et_id);
		btnFind = (Button) findViewById(R.id.btn_Find);

		// Set Listener
		mIvBack.setOnClickListener(onClickBack);
		btnFind.setOnClickListener(onClickFind);

		// Change Text
		mTitle.setText(getString(R.string.find_parking_space));
		AnalyticsUtils.trackScreenView(this, "Find Parking Space");
		
	}

	/**
	 * The header arrow goes through onBackPressed so it gets the same exit animation as the system
	 * back key.
	 */
	private View.OnClickListener onClickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FindByIdActivity.this.onBackPressed();
		}
	};

	private View.OnClickListener onClickFind = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String strID = mTypedID.getText().toString();

			// Empty input is ignored. Integer.parseInt throws NumberFormatException for text that
			// is not an int, such as "12a" or "3000000000", which is beyond the int range.
			if(!strID.isEmpty()){
				int id = Integer.parseInt(strID);
				postFindParkingSpaceAPI(id);
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.switch_activity_right_in,
				R.anim.switch_activity_right_out);
	}

	private void startLoading() {
		// The arguments are title, message, indeterminate true and cancelable false, so the user
		// cannot dismiss it while the request runs.
		loadingDialog = ProgressDialog.show(FindByIdActivity.this, "Loading", "Please wait...", true, false);
	}

	private void finishLoading() {
		// dismiss() runs only if startLoading has made a dialog.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void openSignupActivity(){

		Intent in = new Intent(this, SignUpActivity.class);
		in.putExtra("isFromProfile", false);

		startActivity(in);
		overridePendingTransition(R.anim.switch_activity_up_in,
				R.anim.switch_activity_up_out);

	}

	private void postFindParkingSpaceAPI(int id){

		startLoading();
		ParkingSpacesAPI.getParkingId(id, new ParkingSpacesAPI.VolleyCallback2(){
			@Override
			public void onSuccess(ParkingSpace currentParkingSpace) {
				// The dialog is closed before navigating, so it does not stay attached to this
				// activity.
				finishLoading();
				goToSingleParkingSpaceActivity(currentParkingSpace);

			}

			@Override
			public void onFailure() {
				finishLoading();
				Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(APIError err) {
				finishLoading();
				// A null error falls back to "Couldn't find".
				String errMsg = err != null ? Utils.toString(err.getErrorMessage()) : "Couldn't find";
				DialogUtil.simpleDialog(FindByIdActivity.this, "Not found", errMsg);
			}

		});

	}

	private void goToSingleParkingSpaceActivity(ParkingSpace currentParkingSpace) {

		// Set the global object
		App.currentParkingSpace = currentParkingSpace;

		Intent singlePs = new Intent(FindByIdActivity.this, SingleParkingSpace.class);
		// is_preview false opens the normal view of the space, not a preview.
		singlePs.putExtra("is_preview", false);
		singlePs.putExtra("parking_id", currentParkingSpace.getId());
		startActivity(singlePs);
		overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

}
