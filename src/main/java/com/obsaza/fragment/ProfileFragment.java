/*
 * Shows the signed-in user's profile and lets the user edit it in place. It also offers logout and
 * opens the payment, phone and promo-code screens. updateUI copies App.getCurrentUser into the
 * views on every onStart and after each successful server call. The edit label switches between
 * two listeners, so the same view first unlocks the form and then checks and sends it through
 * performUpdate. Each server call shows a progress dialog that cannot be cancelled, and every
 * callback dismisses it. Successful results are stored in App.currentUser and saved with SaveLocal
 * before the views are redrawn.
 */
package com.obsaza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CardAddActivity;
import com.obsaza.activity.CardListActivity;
import com.obsaza.activity.parkingspace.PhoneValidationActivity;
import com.obsaza.activity.promocode.PromoCodesListActivity;
import com.obsaza.api.DevicesAPI;
import com.obsaza.api.UserAPI;
import com.obsaza.api.UserAvatarAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.PaymentMethod;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;
import com.obsaza.widget.ProfilePictureView;

import im.crisp.sdk.Crisp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileFragment extends Fragment {

  /**
   * Only a container: updateUI empties it and adds a new ProfilePictureView each time it runs.
   */
  private CardView profilePicture;
  private EditText userFirstName;
  private EditText userLastName;
  private EditText userEmail;
  private EditText userPlateNumber;
  /**
   * Read only when saving, as change_car_reg_on_bookings; updateUI never sets it, so it keeps
   * whatever state the layout or the user gave it.
   */
  private SwitchCompat switchCarReg;
  private CardView cardDefault;
  private CardView addPayment;
  private TextView cardNumber;
  private CardView myPromoCodes;
  /**
   * Acts as both the edit button and the save button; its listener is swapped between
   * onClickEditProfile and onClickSave, and its text changes with it.
   */
  private TextView editProfile;
  private TextView logout;
  private CardView cardViewPhoneNumber;
  private TextView phoneNumber;
  private ImageView phoneValidatedIcon;

  /**
   * Logout asks for no confirmation: one tap builds the device payload and starts deletion at
   * once.
   */
  private View.OnClickListener onClickLogout = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      performDeleteDevice();
    }
  };

  /**
   * Enters edit mode: the label turns into the upper-case save text, the next tap goes to
   * onClickSave, and the fields are unlocked. Focusable-in-touch-mode is set again just before
   * requestFocus so the first-name field can actually take focus.
   */
  private View.OnClickListener onClickEditProfile = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      editProfile.setText(getString(R.string.btn_save).toUpperCase());
      //set onClickMethod to save from the edit text
      editProfile.setOnClickListener(onClickSave);
      formEditable(true);
      userFirstName.setFocusableInTouchMode(true);
      userFirstName.requestFocus();
    }
  };

  private View.OnClickListener onClickSave = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // When checkForm fails, nothing else runs: the fields stay editable and the label stays on
      // save, so the user can fix the input and tap again.
      if(checkForm()){
        Utils.hideSoftKeyboard(getActivity());

        // The form is locked and the edit listener restored before the request goes out, so the
        // screen is back in read mode whatever the server answers. After a failure the typed
        // values stay shown, because only a success calls updateUI.
        formEditable(false);
        editProfile.setText(getString(R.string.edit_profile).toUpperCase());
        //set onClickMethod to edit from the edit text
        editProfile.setOnClickListener(onClickEditProfile);
        //perform update
        performUpdate();
      }

    }
  };

  private View.OnClickListener onClickMyPromoCodes = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(getActivity(), PromoCodesListActivity.class);
      startActivity(intent);
      // Every screen opened from here uses the same slide-in and slide-out animation pair, applied
      // right after startActivity.
      getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
  };

  private View.OnClickListener onClickPhoneCardView = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(getActivity(), PhoneValidationActivity.class);
      startActivity(intent);
      getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
  };

    private View.OnClickListener onClickCardAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), CardAddActivity.class);
            startActivity(intent);
          getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

        }
    };

    private View.OnClickListener onClickCardList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), CardListActivity.class);
            intent.putExtra("is_enable_actions_buttons",true);
            startActivity(intent);
          getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

        }
    };

  /**
   * The argument bundle is empty; the fragment takes all its data from App, not from its
   * arguments.
   */
  public static final ProfileFragment newInstance() {
    ProfileFragment fragment = new ProfileFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflated without a parent, so the fragment manager attaches the returned view to the
    // container itself.
    View view = inflater.inflate(R.layout.fragment_profile, null);

    profilePicture = (CardView) view.findViewById(R.id.cardview_ProfilePicture);
    userFirstName = (EditText) view.findViewById(R.id.et_FirstName);
    userLastName = (EditText) view.findViewById(R.id.et_LastName);
    userEmail = (EditText) view.findViewById(R.id.et_Email);
    userPlateNumber = (EditText) view.findViewById(R.id.et_PlateNumber);

    switchCarReg = (SwitchCompat) view.findViewById(R.id.switch_car_reg);
    cardDefault = (CardView) view.findViewById(R.id.card_default);
    cardNumber  = (TextView) view.findViewById(R.id.cardNumber);

    addPayment  = (CardView) view.findViewById(R.id.add_payment);
    myPromoCodes  = (CardView) view.findViewById(R.id.my_promo_codes);

    cardViewPhoneNumber = (CardView) view.findViewById(R.id.cardView_PhoneNumber);

    phoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
    phoneValidatedIcon = (ImageView) view.findViewById(R.id.iv_phone_validated);

    editProfile = (TextView) view.findViewById(R.id.tv_EditProfile);
    logout = (TextView) view.findViewById(R.id.logout);

    // Email starts out locked, and formEditable keeps it locked in edit mode too.
    userEmail.setEnabled(false);
    userEmail.setFocusable(false);
    userEmail.setClickable(false);

    //set onClickMethods
    editProfile.setOnClickListener(onClickEditProfile);
    logout.setOnClickListener(onClickLogout);
      cardDefault.setOnClickListener(onClickCardList);
      addPayment.setOnClickListener(onClickCardAdd);

      cardViewPhoneNumber.setOnClickListener(onClickPhoneCardView);
      myPromoCodes.setOnClickListener(onClickMyPromoCodes);

    // Locks names and plate so the screen opens in read mode, matching the edit label set by the
    // listener above.
    formEditable(false);

    // Depends on the host activity's layout containing R.id.toolbar with a logo view and a title
    // view; otherwise the lookups return null and the calls that follow fail.
    setToolBarUI();

    //initialize analytics event
    AnalyticsUtils.trackScreenView(getActivity(), "Profile");

    return view;
  }

  /**
   * Reuses the host activity's toolbar: hides the centred logo and shows the profile title in its
   * place.
   */
  private void setToolBarUI() {
    Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    ImageView iconToolbar = (ImageView) mToolbar.findViewById(R.id.iv_logo_top_centre);
    TextView titleToolbar = (TextView) mToolbar.findViewById(R.id.title);
    mToolbar.setVisibility(View.VISIBLE);
    iconToolbar.setVisibility(View.GONE);
    titleToolbar.setVisibility(View.VISIBLE);
    titleToolbar.setText(getString(R.string.profile));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this flag the fragment manager would not call onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every onStart, so after returning from the card, phone or promo-code screens the
    // views show whatever App.getCurrentUser holds at that moment.
    updateUI();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    super.onCreateOptionsMenu(menu, inflater);
    // The shared main menu is inflated and its language item is hidden just for this screen.
    menu.findItem(R.id.action_language).setVisible(false);
  }


    /**
     * --------------------------------------------------------------------------------------------------------
     * ---------------------------------------------  API Calls   -----------------------------------------
     * --------------------------------------------------------------------------------------------------------**/

    private void performDeleteDevice() {

        // Describes this device so the server can remove its record; the token comes from
        // Utils.getRefreshedToken at the moment of logout.
        final JsonObject paramDevice = new JsonObject();
        paramDevice.addProperty("device_os_cd", 0);
        paramDevice.addProperty("device_os_version", Build.VERSION.RELEASE);
        paramDevice.addProperty("device_unique_id", Utils.getDeviceId(getActivity()));
        paramDevice.addProperty("obsaza_app_version", App.getAppVersion());
        paramDevice.addProperty("registration_token", Utils.getRefreshedToken());

        // The Facebook logout is wrapped so that an SDK exception cannot stop the server logout.
        // It runs before the server call, so the Facebook session ends even if that call later
        // fails.
        try {
            // Log out facebook session
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception fe) {
            fe.printStackTrace();
        }

        //show progress dialog
        final ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), "Logging out", "Please wait...", true, false);
        // The callback clears local state only in onSuccess; onFailure and onError just report,
        // and the user stays signed in locally.
        DevicesAPI.deleteDevice(paramDevice, new DevicesAPI.VolleyCallback() {
            @Override
            public void onSuccess(User user) {
                loadingDialog.dismiss();
                Log.d("Spotly", "Success :)");

                //initialize analytics event
                Bundle bundle = new Bundle();
                AnalyticsUtils.trackEvent("logout", bundle);

                //delete current user
                App.currentUser = null;
                // The user is cleared in memory first, and that null is then passed to SaveLocal
                // so the saved copy follows the in-memory state.
                SaveLocal.saveUserObject(App.currentUser);

                //delete selected payment method
                App.selectedPaymentMethod = null;

            // logout user from crisp also
            Crisp.Session.reset();

            //refresh main activity
            IntentUtils.finishAndRefreshMainInFragmentParam(getActivity(), 16);
        }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError e) {
                loadingDialog.dismiss();
                String message = "Error on Spotly Server";
                // The generic text is used only when no APIError object arrives; otherwise the
                // server's message is shown and logged to Crashlytics.
                if(e != null) message = Utils.toString(e.getErrorMessage());
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();

                //Log error on firebase crashlytics
                FirebaseCrashlytics.getInstance().log(message);
            }
        });

    }

    /**
     * --------------------------------------------------------------------------------------------
     * -------------------------------------- Profile Methods -------------------------------------
     **/

  private void formEditable(boolean isEditable) {
    // All three flags are set together, so each field is either fully editable or fully inert.
    // Email stays inert, as performUpdate does not send it.
    userFirstName.setFocusable(isEditable);
    userFirstName.setFocusableInTouchMode(isEditable);
    userFirstName.setEnabled(isEditable);

    userLastName.setFocusable(isEditable);
    userLastName.setFocusableInTouchMode(isEditable);
    userLastName.setEnabled(isEditable);

    userEmail.setFocusable(false);
    userEmail.setFocusableInTouchMode(false);
    userEmail.setEnabled(false);

    userPlateNumber.setFocusable(isEditable);
    userPlateNumber.setFocusableInTouchMode(isEditable);
    userPlateNumber.setEnabled(isEditable);
  }

  /**
   * Does nothing when no user is signed in, so every view keeps what it showed before.
   */
  private void updateUI() {

      User user = App.getCurrentUser();

      if (user != null) {
          //set profile picture
          ProfilePictureView profilePictureViews = new ProfilePictureView(getActivity(),getFragmentManager());
          // The container is emptied first so repeated calls from onStart and the success
          // callbacks don't stack pictures.
          profilePicture.removeAllViews();
          profilePicture.addView(profilePictureViews);

          //set names
          String firstName = Utils.toString(user.getUser().getForename());
          String lastName = Utils.toString(user.getUser().getSurname());
          userFirstName.setText(firstName);
          userLastName.setText(lastName);

          //set email
          String email = Utils.toString(user.getUser().getEmail());
          userEmail.setText(email);

          //set car plate number
          String plateNumber = Utils.toString(user.getUser().getVehiclePlate());
          // Shown in upper case, and since performUpdate sends the field's text, a stored plate of
          // "ab12cd" appears as "AB12CD" and is sent that way on the next save.
          userPlateNumber.setText(plateNumber.toUpperCase());

          //set payment details
          if (user.getUser().getPaymentMethods().size() > 0) {
              cardDefault.setVisibility(View.VISIBLE);
              addPayment.setVisibility(View.GONE);

              PaymentMethod defaultCard = user.getDefaultCard();
              if (defaultCard != null) {
                  String last4digits = Utils.toString(defaultCard.getLastDigits());
                  cardNumber.setText(last4digits);
              }

          }else {
              cardDefault.setVisibility(View.GONE);
              addPayment.setVisibility(View.VISIBLE);
          }

          //set phone number
          String phone = Utils.toString(user.getUser().getPhoneNumber());
          phoneNumber.setText(phone);

          // The check icon appears only when the phone is verified, so a changed number shows no
          // icon until the server reports it verified.
          if(user.getUser().getPhoneVerified()){
              phoneValidatedIcon.setVisibility(View.VISIBLE);
          }else {
              phoneValidatedIcon.setVisibility(View.GONE);
          }
      }

  }

  /**
   * Only checks for empty text without trimming, so a name made of spaces passes. The email field
   * is filled by updateUI and locked, so an empty stored email blocks every save.
   */
  private boolean checkForm() {
        String firstName = userFirstName.getText().toString();
        String lastName = userLastName.getText().toString();
        String email = userEmail.getText().toString();

        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty()) {
            Toast.makeText(App.getInstance(), "Fields are required. Please complete.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

  /**
   * Sends the names, the plate and the switch state. Email is never sent even though checkForm
   * requires it.
   */
  private void performUpdate() {

    String firstName = userFirstName.getText().toString();
    String lastName = userLastName.getText().toString();
    String plateNumber = userPlateNumber.getText().toString();
    // The switch state is read at save time and sent as a boolean alongside the text fields.
    boolean changeCarRegOnBookings = switchCarReg.isChecked();

    JsonObject params = new JsonObject();

    params.addProperty("forename", firstName);
    params.addProperty("surname", lastName);
    params.addProperty("vehicle_plate", plateNumber);
    params.addProperty("change_car_reg_on_bookings", changeCarRegOnBookings);

    //get user id
    int userId = App.getCurrentUser().getUser().getId();

    //show progress dialog
    final ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), "Updating", "Please wait...", true, false);

    // On success the server's returned user replaces the current one as a whole, and is then saved
    // and drawn by updateUI.
    UserAPI.updateUserData(userId, params, new UserAPI.VolleyCallback() {
      @Override
      public void onSuccess(User user) {
        Log.d("Spotly", "Success :)");
        loadingDialog.dismiss();

        App.currentUser = user;
        SaveLocal.saveUserObject(App.currentUser);

        //update ui
        updateUI();
      }

      @Override
      public void onFailure() {
        loadingDialog.dismiss();
        // After a failure the form is already locked, and it keeps the unsaved typed values until
        // the next updateUI call.
        Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onError(APIError e) {
        loadingDialog.dismiss();
        String message = "Error on Spotly Server";
        if(e != null) message = Utils.toString(e.getErrorMessage());
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();

        //Log error on firebase crashlytics
        FirebaseCrashlytics.getInstance().log(message);
      }
    });
  }

    /**
     * ----------------------------------------------------------------------------------------------------
     * -------------------------------------  Upload Profile Picture to the Server -------------------------
     * ----------------------------------------------------------------------------------------------------
     */

    public void uploadToTheServer(File avatarPath) {

        //compress the picture
        File file = Utils.resizeFile(avatarPath);

        //prepare the file
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        // The part is always named avatar with the file name picture.png and type image/png,
        // whatever format the source image had.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("avatar", "picture.png", requestFile);


        //get the user id
        int userId = App.getCurrentUser().getUser().getId();

        //show progress dialog
        final ProgressDialog loadingDialog = ProgressDialog.show(getContext(), "Updating", "Please wait...", true, false);

        //Make call API
        UserAvatarAPI.uploadAvatar(userId, avatar, new UserAvatarAPI.VolleyCallback() {
            @Override
            public void onSuccess(User.User_ user) {
                Log.v("Spotly", "SUCCESS :)");
                loadingDialog.dismiss();

                // Unlike performUpdate, only the avatar URL from the response is copied into the
                // existing user, which is then saved and redrawn through updateUI.
                App.getCurrentUser().getUser().setAvatarUrl(user.getAvatarUrl());
                SaveLocal.saveUserObject(App.currentUser);
                updateUI();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError e) {
                loadingDialog.dismiss();
                String message = "Error on Spotly Server";
                if(e != null) message = Utils.toString(e.getErrorMessage());

                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();

                //Log error on firebase crashlytics
                FirebaseCrashlytics.getInstance().log(message);
            }
        });

    }

}
