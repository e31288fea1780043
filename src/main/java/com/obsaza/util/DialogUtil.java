/*
 * Builds and shows the app's alerts, error sheets and confirmation dialogs on a given Activity,
 * and for some of them calls a backend API once the user confirms. The API-backed dialogs follow
 * the same steps. The confirm button dismisses the prompt and shows a blocking ProgressDialog. It
 * then hands a callback to the API helper. Each callback branch dismisses that ProgressDialog
 * first, then shows a Toast, logs to Crashlytics on error, or leaves through IntentUtils with a
 * screen index. Some dialogs read or change shared state on App, such as the current parking space
 * or the current user, and all of them create views, so callers must be on the UI thread.
 */
package com.obsaza.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CardListActivity;
import com.obsaza.activity.parkingspace.GridPhotosActivity;
import com.obsaza.adapter.CardsAdapter;
import com.obsaza.adapter.RecyclerListAdapter;
import com.obsaza.api.BookingsAPI;
import com.obsaza.api.CreditCardsAPI;
import com.obsaza.api.IncomingBookingsAPI;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.model.Image;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PaymentMethod;

import java.util.List;

public class DialogUtil {

    /**
     * Shows a titled alert whose single OK button only closes it, so the calling activity stays
     * open, unlike showNiceErrorDialog, which finishes it.
     */
    public static void errorDialog(final Activity activity, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Builds the same alert as errorDialog: the caller's title and message, and an OK button that
     * only dismisses.
     */
    public static void simpleDialog(final Activity activity, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create();
        builder.show();
    }
    /**
     * Shows a custom untitled dialog sized to its content, with the given message text. It is
     * cancelable, so back or an outside tap closes it like the first button.
     */
    public static void openParkingNotAvailableDialog(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_not_available, null);
        // requestWindowFeature must run before setContentView, or Android throws; it removes the
        // default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Button btnTryDiffTime = view.findViewById(R.id.btn_try_diff_time);
        Button btnSearchParking = view.findViewById(R.id.btn_search_parking);
        TextView tvMessage = view.findViewById(R.id.message_text);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        tvMessage.setText(message);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = dialog.getWindow();

        // Only the two WRAP_CONTENT values of lp are used, so the window shrinks to the inflated
        // layout instead of the default dialog width.
        window.setLayout(lp.width, lp.height);

        btnTryDiffTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the current activity stays as it was.
                dialog.dismiss();
            }
        });

        btnSearchParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closes the dialog, then finishes this activity and returns to the main screen
                // with index 0 through IntentUtils.
                IntentUtils.finishAndRefreshMainInFragmentParam(activity, 0);
            }
        });
        dialog.show();
    }


    /**
     * Shows a full-screen dialog that is not cancelable, so it closes only through the X icon or
     * the button, and both finish the activity the same way.
     */
    public static void openCongratsListingYourSpaceDialog(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_congrats_listing_your_space, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout btnMyParkingSpaces = view.findViewById(R.id.btn_MyParkingSpaces);
        ImageView ivX = view.findViewById(R.id.iv_X);
        TextView tvMessage = view.findViewById(R.id.tv_message);

        dialog.setContentView(view);
        dialog.setCancelable(false);
        tvMessage.setText(message);

        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ivX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Both exits pass index 4 to IntentUtils; back cannot close the dialog, so one of
                // these two paths is always taken.
                IntentUtils.finishAndRefreshMainInFragmentParam(activity, 4);
            }
        });

        btnMyParkingSpaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                IntentUtils.finishAndRefreshMainInFragmentParam(activity, 4);
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation before leaving the app, then opens a directions URL built from the
     * parking space's coordinates in whichever app handles it. Cancel only closes the dialog.
     */
    public static void openGoogleMapsDialog(final Activity activity, final ParkingSpace parkingSpace) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to leave the Obsaza app? You will be taken to Google Maps app.")
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // location must hold exactly two numbers, latitude at index 0 and
                                // longitude at index 1; if it is null or any other size, Yes only
                                // closes the dialog. For example, [10.5, 20.25] gives
                                // daddr=10.5,20.25 through plain double-to-string concatenation.
                                if (parkingSpace.getLocation() != null && parkingSpace.getLocation().size() == 2) {
                                    double lat = parkingSpace.getLocation().get(0);
                                    double lng = parkingSpace.getLocation().get(1);
                                    String uriString = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                                    activity.startActivity(intent);
                                    // Applies the app's left-slide transition to the switch into
                                    // the external app.
                                    activity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
                                }
                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Shows a slide-animated error sheet at the bottom of the screen, sized to its content, whose
     * only exits also finish the calling activity.
     */
    public static void showNiceErrorDialog(final Activity activity, String errorMessage) {

        final Dialog dialog = new Dialog(activity, R.style.DialogSlideAnim);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_nice_error, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView ivX = view.findViewById(R.id.iv_X);
        Button btnOk = view.findViewById(R.id.btn_Ok);
        TextView tvMessage = view.findViewById(R.id.tv_Message);

        dialog.setContentView(view);
        // Not cancelable, so back does nothing; the user must tap X or OK, and both close the
        // activity too.
        dialog.setCancelable(false);
        tvMessage.setText(errorMessage);

        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        ivX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.show();
    }


    /**
     * Shows R.layout.dialog stretched over the whole window and centered. No listeners are
     * attached, so only back, allowed by setCancelable(true), closes it. No title feature is
     * requested, so the default title area stays.
     */
    public static void open(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // FILL_PARENT is the older name for MATCH_PARENT and has the same value.
        window.setLayout(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Tells the user that an approved booking could not be charged, and offers the saved-cards
     * screen.
     */
    public static void openDialogPaymentPending(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Payment Pending");
        builder.setMessage("This booking request has been approved but we were unable to charge your card. Please update your payment details.")
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // An AlertDialog closes itself after any button click, so OK needs
                                // no dismiss call. The is_enable_actions_buttons extra is set to
                                // true for CardListActivity to read.
                                Intent intent = new Intent(activity, CardListActivity.class);
                                intent.putExtra("is_enable_actions_buttons", true);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Uses one dialog for both approving and rejecting an incoming booking, chosen by action, and
     * posts that decision when the user confirms.
     */
    public static void openDialogToApproveOrRejectIncomingBooking(final Activity activity, final String action, Booking myBooking){
        // Only the id string is kept for the callbacks, so the booking object itself is not needed
        // after this point.
        final String id = myBooking.getId();
        Log.d("Obsaza", "Booking Id = " + id);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_approve_reject_incoming_booking);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The dialog finds these views in the content view set above, which already exists because
        // setContentView ran before show.
        TextView tvTitle = dialog.findViewById(R.id.tv_Title);
        TextView tvMessage = dialog.findViewById(R.id.tv_Message);
        Button btnConfirm = dialog.findViewById(R.id.btn_Confirm);
        Button btnCancel = dialog.findViewById(R.id.btn_Cancel);

        // Only "approve", in any letter case, gets the green confirm text. Any other value,
        // including a typo, gets the reject message and red button, yet action is still sent to
        // the server exactly as passed.
        if(action.equalsIgnoreCase("approve")){
            tvTitle.setText(activity.getString(R.string.incoming_booking));
            tvMessage.setText(activity.getString(R.string.confirm_incoming_booking));
            btnConfirm.setText(activity.getString(R.string.btn_confirm));
            btnConfirm.setBackgroundResource(R.drawable.selector_button_green_accept);
        }else{
            tvTitle.setText(activity.getString(R.string.incoming_booking));
            tvMessage.setText(activity.getString(R.string.reject_incoming_booking));
            btnConfirm.setText(activity.getString(R.string.btn_reject));
            btnConfirm.setBackgroundResource(R.drawable.selector_button_red_reject);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The spinner is indeterminate and not cancelable, so it stays up until a callback
                // dismisses it, and each branch below does that first.
                final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Loading", "Please wait...", true, false);
                IncomingBookingsAPI.postApprovedOrRejected(id, action, new IncomingBookingsAPI.VolleyCallback3() {
                    @Override
                    public void onSuccess(Boolean success) {
                        loadingDialog.dismiss();
                        Log.d("Obsaza", "SUCCESS :)");
                        // Index 5 goes to IntentUtils on success and also on a server error, so
                        // both leave this screen; only a network failure keeps the user here.
                        IntentUtils.finishAndRefreshMainInFragmentParam(activity, 5);
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(APIError error) {
                        loadingDialog.dismiss();
                        // A null error falls back to a fixed text; otherwise the server's message
                        // goes through Utils.toString before it is shown in the Toast and logged
                        // to Crashlytics.
                        String strError = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                        Toast.makeText(App.getInstance(), strError, Toast.LENGTH_LONG).show();
                        FirebaseCrashlytics.getInstance().log(strError);
                        IntentUtils.finishAndRefreshMainInFragmentParam(activity, 5);
                    }
                });

            }
        });
    }

    /**
     * Deletes one photo of App.myParkingSpace after confirmation. That field must be set when this
     * is called, and activity must be a GridPhotosActivity, or the cast fails after a successful
     * delete.
     */
    public static void openDialogToDeletePhoto(final Activity activity, final String photoId, final RecyclerListAdapter adapter) {
        Log.d("Obsaza", "Photo Id = " + photoId);
        // The parking space and its id are read when the dialog opens, not when Yes is tapped, so
        // the request targets the space that was current at that moment.
        final ParkingSpace parkingSpace = App.myParkingSpace;
        final int parkingId = parkingSpace.getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to delete this image?")
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Loading", "Please wait...", true, false);
                                // The server is asked to delete the photo first; the local list
                                // changes only in onSuccess.
                                ParkingSpacesAPI.deleteImage(parkingId, photoId, new ParkingSpacesAPI.VolleyCallback4() {
                                    @Override
                                    public void onSuccess(boolean success) {
                                        loadingDialog.dismiss();
                                        Toast.makeText(App.getInstance(), "Deleted successfully", Toast.LENGTH_LONG).show();
                                        // Remove the image locally once the server has deleted it
                                        List<Image> listImages = parkingSpace.getImages();
                                        // Removes the first image whose id matches photoId; if
                                        // none matches, the list, adapter and screen stay
                                        // unchanged. The break right after removal is needed,
                                        // because continuing a for-each loop over a list it has
                                        // just changed can throw ConcurrentModificationException.
                                        for (Image image : listImages) {
                                            // TextUtils.equals accepts null ids without throwing,
                                            // and two null ids count as equal.
                                            if (TextUtils.equals(image.getId(), photoId)) {
                                                parkingSpace.getImages().remove(image);
                                                // The adapter rebinds from the edited list before
                                                // the activity's updateUI runs.
                                                adapter.notifyDataSetChanged();
                                                ((GridPhotosActivity)activity).updateUI();
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        loadingDialog.dismiss();
                                        // On failure or error nothing is removed locally, so the
                                        // photo stays listed and the user can retry.
                                        Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        loadingDialog.dismiss();
                                        String strError = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                                        Toast.makeText(App.getInstance(), strError, Toast.LENGTH_LONG).show();
                                        FirebaseCrashlytics.getInstance().log(strError);
                                    }
                                });
                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Deletes a saved card after confirmation; activity must be a CardListActivity for the cast in
     * onSuccess.
     */
    public static void openDialogToRemoveCard(final Activity activity, final CardsAdapter adapter, PaymentMethod card) {
        final String cardId = card.getId();
        Log.d("Obsaza", "Card Id = " + cardId);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to delete this card?")
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Loading", "Please wait...", true, false);
                                // Only the card id goes to the server; the PaymentMethod passed in
                                // is not used again.
                                CreditCardsAPI.deleteCard(cardId, new CreditCardsAPI.VolleyCallback2() {
                                    @Override
                                    public void onSuccess(PaymentMethod creditCard) {
                                        loadingDialog.dismiss();
                                        Toast.makeText(App.getInstance(), "Deleted successfully", Toast.LENGTH_LONG).show();
                                        // Remove the card locally once the server has deleted it
                                        App.getCurrentUser().deleteCard(creditCard);
                                        // The local removal uses the PaymentMethod the server
                                        // returned, not the card passed in. The adapter then
                                        // rebinds and the activity's updateUI runs.
                                        adapter.notifyDataSetChanged();
                                        ((CardListActivity)activity).updateUI();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // On failure or error the card list is left as it was.
                                        loadingDialog.dismiss();
                                        Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        loadingDialog.dismiss();
                                        String strError = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                                        Toast.makeText(App.getInstance(), strError, Toast.LENGTH_LONG).show();
                                        FirebaseCrashlytics.getInstance().log(strError);
                                    }
                                });
                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Confirms cancelling a booking with the caller's title and message, then sends the "cancel"
     * action for that booking's id.
     */
    public static void cancelBookingDialog(final Activity activity, String title, String message, Booking myBooking) {
        final String id = myBooking.getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message)
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Loading", "Please wait...", true, false);
                                BookingsAPI.cancelBooking(id, "cancel", new BookingsAPI.VolleyCallback() {
                                    @Override
                                    public void onSuccess(Booking booking) {
                                        loadingDialog.dismiss();
                                        Toast.makeText(App.getInstance(), "Canceled successfully", Toast.LENGTH_LONG).show();
                                        // Success passes index 1 to IntentUtils; failure and error
                                        // only show a Toast and leave this screen open.
                                        IntentUtils.finishAndRefreshMainInFragmentParam(activity, 1);
                                    }

                                    @Override
                                    public void onFailure() {
                                        loadingDialog.dismiss();
                                        Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        loadingDialog.dismiss();
                                        // A null error falls back to a fixed text; otherwise the
                                        // server's message is converted, shown and logged to
                                        // Crashlytics.
                                        String strError = (error != null) ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                                        Toast.makeText(App.getInstance(), strError, Toast.LENGTH_LONG).show();
                                        FirebaseCrashlytics.getInstance().log(strError);
                                    }
                                });
                            }
                        });
        builder.create();
        builder.show();
    }

}
