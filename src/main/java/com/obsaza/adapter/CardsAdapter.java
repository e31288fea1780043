/*
 * Lists the user's payment cards in one of two modes fixed at construction. In edit mode each row
 * shows set-as-default and remove buttons. In selection mode, tapping a card stores it in
 * App.selectedPaymentMethod and closes the activity. Setting a default goes through CreditCardsAPI
 * behind a blocking progress dialog and, on success, updates the current user and asks the hosting
 * CardListActivity to redraw. Removal is handed to a DialogUtil dialog together with this adapter.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CardListActivity;
import com.obsaza.api.CreditCardsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.PaymentMethod;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;

import java.util.ArrayList;

public class CardsAdapter extends BaseAdapter {
	private ArrayList<PaymentMethod> mData = new ArrayList<>();
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Assigned only in the constructor, so every row of one adapter is drawn in the same mode.
	 */
	private boolean isActionButtonsEnabled = false;
	
	public CardsAdapter(Activity context, boolean isEditMode) {
		mActivity = context;
		isActionButtonsEnabled = isEditMode;
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final PaymentMethod item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PaymentMethod getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PaymentMethod obj = getItem(position);

		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.row_credit_card, null);
			holder.cardView = (CardView) rowView.findViewById(R.id.cardView);

			holder.cardIcon = (ImageView) rowView.findViewById(R.id.cardIcon);
			holder.cardNumber = (TextView) rowView.findViewById(R.id.cardNumber);
			holder.defaultTextView = (TextView) rowView.findViewById(R.id.tv_default);
			holder.btnSetAsDefault = (Button) rowView.findViewById(R.id.btn_SetDefault);
			holder.btnRemove = (Button) rowView.findViewById(R.id.btn_Remove);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}


		String lastDigits = obj.getLastDigits();
		holder.cardNumber.setText(lastDigits);
		
		int icon = PaymentMethod.getCardIconImage(obj.getBrand());
		holder.cardIcon.setImageResource(icon);

		if (isActionButtonsEnabled) {
			holder.cardView.setClickable(false);			
			holder.cardView.setOnClickListener(null);
			// In edit mode the default card offers only removal, since it is already the default;
			// other cards offer both actions.
			if (obj.get_default()) {
				holder.defaultTextView.setVisibility(View.VISIBLE);
				holder.btnSetAsDefault.setVisibility(View.GONE);
				holder.btnRemove.setVisibility(View.VISIBLE);
			} else {
				holder.defaultTextView.setVisibility(View.GONE);
				holder.btnSetAsDefault.setVisibility(View.VISIBLE);
				holder.btnRemove.setVisibility(View.VISIBLE);
			}
		} else {
			// In selection mode both buttons are hidden, and only the default label still marks
			// which card is the default.
			holder.cardView.setClickable(true);
			holder.cardView.setOnClickListener(new MyClickOnCardView(obj));				
			holder.btnSetAsDefault.setVisibility(View.GONE);
			holder.btnRemove.setVisibility(View.GONE);
			if (obj.get_default()) {
				holder.defaultTextView.setVisibility(View.VISIBLE);
			} else {
				holder.defaultTextView.setVisibility(View.GONE);				
			}
		}

		// Listeners are replaced on every bind, even when the buttons are hidden, because a
		// recycled row's buttons would otherwise act on the card it showed before.
		holder.btnSetAsDefault.setOnClickListener(new MyClickSetDefaultListener(obj));
		holder.btnRemove.setOnClickListener(new MyClickRemove(obj));


		return rowView;
	}

	public static class ViewHolder {
		CardView cardView;
		ImageView cardIcon;
		TextView cardNumber;
		TextView defaultTextView;
		Button btnSetAsDefault, btnRemove;
	}


	public class MyClickOnCardView implements View.OnClickListener {
		PaymentMethod mCreditCard;
		
		public MyClickOnCardView(PaymentMethod card) {
			mCreditCard = card;			
		}

		@Override
		public void onClick(View v) {
			// The choice is left in the shared App field rather than returned as an activity
			// result, and the screen closes with a right-slide animation.
			App.selectedPaymentMethod = mCreditCard;
			mActivity.finish();
			mActivity.overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
		}
	}

	public class MyClickRemove implements View.OnClickListener {
		PaymentMethod mObj;
		public MyClickRemove(PaymentMethod obj) {
			mObj = obj;			
		}

		@Override
		public void onClick(View v) {
			DialogUtil.openDialogToRemoveCard(mActivity, CardsAdapter.this, mObj);
		}
	}

	public class MyClickSetDefaultListener implements View.OnClickListener {
		PaymentMethod mCreditCard;
		
		public MyClickSetDefaultListener(PaymentMethod card) {
			mCreditCard = card;
		}

		@Override
		public void onClick(View v) {
			performSetDefaultCard(mCreditCard);
		}
	}


	/**
	 * Requires the hosting activity to be a CardListActivity, because success casts mActivity to
	 * it in order to call updateUI. The progress dialog is indeterminate and not cancelable. Each
	 * of the three callbacks dismisses it before doing anything else, so the screen stays blocked
	 * until the request ends.
	 */
	public void performSetDefaultCard(final PaymentMethod card) {
		final ProgressDialog loadingDialog = ProgressDialog.show(mActivity, "Loading", "Please wait...", true, false);
		CreditCardsAPI.updateCard(card, new CreditCardsAPI.VolleyCallback2() {
			@Override
			public void onSuccess(PaymentMethod result) {
				loadingDialog.dismiss();
				App.getCurrentUser().setNewDefault(result);
				// Any card picked earlier in selection mode is cleared once the default changes.
				App.selectedPaymentMethod = null;
				((CardListActivity)mActivity).updateUI();
			}

			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(APIError error) {
				loadingDialog.dismiss();
				// When the server gives no error object, a fixed message is shown instead. The
				// same text is also logged to Crashlytics.
				String message = ((error != null)?Utils.toString(error.getErrorMessage()):"Error on Obsaza Server");
				Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().log(message);
			}
		});
	}

}
