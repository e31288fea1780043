/*
 * Presents a full-window form for sending a message about a parking space, optionally linked to a
 * booking. onCreate reads the parking id and booking id from the intent extras. Send builds a JSON
 * body and posts it through MessagesAPI.postMessage. Success shows a toast and closes the screen
 * with the downward animation, while failure or error keeps it open with the typed text so the
 * user can retry.
 */
package com.obsaza.activity.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.MessagesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Conversation;
import com.obsaza.util.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SendMessageActivity extends Activity {

    private ImageView closeButton;
    private EditText etMessage;
    private Button btnSend;
    private int bookingId;
    /**
     * Read with getInt, so it is 0 when the extra is missing.
     */
    private int parkingId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_send);
        // Makes the window fill the screen after the content is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        closeButton = findViewById(R.id.iv_X);
        etMessage = findViewById(R.id.et_message);
        btnSend = findViewById(R.id.btn_SendMessage);

        closeButton.setOnClickListener(onClickClose);
        btnSend.setOnClickListener(onClickSendMessage);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parkingId = extras.getInt("parking_id");
            // booking_id arrives as a string and is parsed. When it is absent, the default "0"
            // gives 0, meaning no booking. A non-numeric string makes parseInt throw
            // NumberFormatException.
            bookingId = Integer.parseInt(extras.getString("booking_id", "0"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_down_in,
                R.anim.switch_activity_down_out);
    }

    private View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes through onBackPressed so closing plays the same downward animation as Back.
            SendMessageActivity.this.onBackPressed();
        }
    };

    private View.OnClickListener onClickSendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(SendMessageActivity.this);
            sendMessage();
        }
    };

    private void sendMessage() {
        String message = etMessage.getText().toString();

        JsonObject post = new JsonObject();
        // For parking 42 and booking 7, the body is
        // {"parking_space_id":42,"type":"parking_space","message":text,"booking_id":7}. With
        // bookingId 0, the booking_id key is left out.
        post.addProperty("parking_space_id", parkingId);
        post.addProperty("type", "parking_space");
        post.addProperty("message", message);
        if (bookingId != 0) {
            post.addProperty("booking_id", bookingId);
        }

        // Not cancelable, so it blocks input until a callback dismisses it; each of the three
        // callbacks does.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, false);

        MessagesAPI.postMessage(post, new MessagesAPI.VolleyCallback() {
            @Override
            public void onSuccess(Conversation conversation) {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Your message has been sent.", Toast.LENGTH_LONG).show();
                // Closes with the same animation as the X button once the message is accepted.
                onBackPressed();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                // The screen stays open with the text intact, so Send can be pressed again.
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                loadingDialog.dismiss();
                String message = "Error on Obsaza Server";
                if (apiError != null) {
                    message = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(message);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
