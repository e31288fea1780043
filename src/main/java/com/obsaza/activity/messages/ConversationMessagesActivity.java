/*
 * Shows one conversation's messages and lets the user reply while it is open. onCreate reads the
 * conversation id and starts getData. On success, updateUI rebuilds the header, the booking card
 * and the reply bar's visibility, setUpAndClearData puts in a fresh empty adapter, and
 * displayMessagesData fills it and scrolls to the end. A sent reply clears the input and calls
 * getData again, so the whole screen is rebuilt from server data rather than by appending locally.
 */
package com.obsaza.activity.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.ConversationMessagesAdapter;
import com.obsaza.api.MessagesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.model.Conversation;
import com.obsaza.model.ConversationMessage;
import com.obsaza.model.ConversationMessages;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.ImageUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.BookingCardView;
import com.obsaza.widget.CircleTransform;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationMessagesActivity extends Activity {

    private EditText etMessage;
    private ImageView btnSend;
    private LinearLayout llBottomView;
    private FrameLayout mContainerActionbar;
    private FrameLayout mContainerTop;

    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Stays 0 when the intent carries no extras.
     */
    private int conversationId;
    /**
     * Null until the first successful load; each load replaces it with a new adapter.
     */
    private ConversationMessagesAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_messages);

        etMessage = findViewById(R.id.et_message);
        btnSend = findViewById(R.id.btnSend);

        llBottomView = findViewById(R.id.ll_bottom_view);

        mContainerActionbar = findViewById(R.id.container_action_bar);
        mContainerTop = findViewById(R.id.container_top);
        mListView = findViewById(R.id.lv);
        mProgressBar = findViewById(R.id.progressBar);

        btnSend.setOnClickListener(onClickSendMessage);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt yields 0 when the key is absent.
            conversationId = extras.getInt("conversation_id");
        }

        // The list stays hidden behind the spinner until displayMessagesData has filled it. A failed
        // load only hides the spinner.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        getData();


        AnalyticsUtils.trackScreenView(this, "Single Conversation");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the right-slide exit animation; the header's back arrow routes here too, so both
        // exits animate the same way.
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConversationMessagesActivity.this.onBackPressed();
        }
    };
    private View.OnClickListener onClickSendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(ConversationMessagesActivity.this);
            sendMessage();
        }
    };

    /**
     * A fresh adapter with an empty list drops the rows of any previous load, so a reload after a
     * reply does not show messages twice. It also puts the spinner back, which displayMessagesData
     * then hides.
     */
    private void setUpAndClearData() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        ArrayList<ConversationMessage> conversationMessageList = new ArrayList<>();
        mAdapter = new ConversationMessagesAdapter(this, conversationMessageList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getData() {
        MessagesAPI.getConversation(conversationId, new MessagesAPI.VolleyCallback3() {
            @Override
            public void onSuccess(ConversationMessages conversationMessages) {
                // The order matters: displayMessagesData calls addItem on mAdapter, which exists
                // only after setUpAndClearData has run.
                updateUI(conversationMessages);
                setUpAndClearData();
                displayMessagesData(conversationMessages);

            }

            @Override
            public void onFailure() {
                // The list stays as it was, so a failed first load leaves an empty screen with
                // just the toast.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError apiError) {
                mProgressBar.setVisibility(View.GONE);
                // Fallback text when no APIError was parsed; otherwise the server's message is
                // shown.
                String message = "Error on Obsaza Server";
                if (apiError != null) {
                    message = Utils.toString(apiError.getErrorMessage());
                }
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                // Logs the message to Crashlytics so it accompanies later crash reports.
                FirebaseCrashlytics.getInstance().log(message);
            }
        });
    }

    private void setNormalActionbar(String title) {
        View actionbarView = getLayoutInflater().inflate(R.layout.layout_actionbar_title_string, null);
        TextView tvTitle = actionbarView.findViewById(R.id.title);
        ImageView ivBack = actionbarView.findViewById(R.id.iv_Back);
        ivBack.setOnClickListener(onClickBack);
        tvTitle.setText(title);
        mContainerActionbar.addView(actionbarView);
    }

    private void setCustomActionbar(ConversationMessages conversationMessages) {
        // Used when the conversation has no booking: the header shows the parking space name, its
        // participants and its thumbnail.
        ParkingSpace parkingSpace = conversationMessages.getConversation().getParkingSpace();
        View actionbarView = getLayoutInflater().inflate(R.layout.layout_actionbar_title_custom_parking, null);
        TextView tvDescription = actionbarView.findViewById(R.id.park_description);
        TextView tvlabelNames = actionbarView.findViewById(R.id.park_label_names);
        ImageView ivPhoto = actionbarView.findViewById(R.id.park_photo);
        ImageView ivBack = actionbarView.findViewById(R.id.iv_Back);
        ivBack.setOnClickListener(onClickBack);


        //setting the description
        tvDescription.setText(Utils.toString(parkingSpace.getName()));

        //setting the label or username text
        StringBuilder sb = new StringBuilder("");
        // Names are joined with ", ". For example, participants A, B and C give "A, B, C"; one
        // participant gives just the name, and none gives an empty label.
        List<Conversation.Participant> participants = conversationMessages.getConversation().getParticipants();
        for (int i = 0; i < participants.size(); i++) {
            sb.append(participants.get(i).getName());
            if (i < participants.size() - 1) {
                sb.append(", ");
            }
        }
        tvlabelNames.setText(sb.toString());


        //setting the thumbnail
        String thumbnailUrl = ImageUtils.getThumb(parkingSpace);
        // Picasso is only asked to load when the URL, passed through Utils.toString, is non-empty;
        // otherwise the image view keeps what the layout gave it.
        if (!Utils.toString(thumbnailUrl).isEmpty()) {
            Picasso.with(this)
                    .load(thumbnailUrl)
                    .transform(new CircleTransform())
                    .placeholder(null)
                    .into(ivPhoto);
        }

        mContainerActionbar.addView(actionbarView);

    }


    private void updateUI(ConversationMessages conversationMessages) {
        // A reload after a reply builds the header and the booking card anew: the old ones go.
        mContainerActionbar.removeAllViews();
        mContainerTop.removeAllViews();

        Booking booking = conversationMessages.getConversation().getBooking();
        // With a booking, the header is a plain title bar and the booking card fills the top
        // container. Without one, the top container is hidden and the parking header is used.
        if (booking != null) {
            setNormalActionbar(conversationMessages.getConversation().getMessageName());
            BookingCardView bookingCardView = new BookingCardView(this, booking);
            mContainerTop.setVisibility(View.VISIBLE);
            mContainerTop.addView(bookingCardView);
        } else {
            mContainerTop.setVisibility(View.GONE);
            setCustomActionbar(conversationMessages);
        }


        String status = conversationMessages.getConversation().getStatus();
        // The reply bar is shown only for the status "open" in any letter case; any other status
        // hides it, so closed conversations are read-only.
        if (status.equalsIgnoreCase("open")) {
            llBottomView.setVisibility(View.VISIBLE);
        } else {
            llBottomView.setVisibility(View.GONE);
        }
    }


    private void scrollMyListViewToBottom() {
        // Posting defers the selection until the list has handled the new rows. For example, 12
        // messages select row 11.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                mListView.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    private void displayMessagesData(ConversationMessages conversationMessages) {

        List<ConversationMessage> conversationMessageList = conversationMessages.getConversationMessages();

        // Reverses the model's list in place, so the server's first element lands in the bottom
        // row, which is where the list is scrolled.
        Collections.reverse(conversationMessageList);

        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        for (ConversationMessage conversationMessage : conversationMessageList) {
            mAdapter.addItem(conversationMessage);
        }
        // One notification after all rows are added, instead of one per message.
        mAdapter.notifyDataSetChanged();

        scrollMyListViewToBottom();
    }


    private void sendMessage() {
        // The text is sent as typed; nothing here rejects an empty message.
        String message = etMessage.getText().toString();

        JsonObject jsonObject = new JsonObject();
        // The request body is just {"reply": text}; the conversation is identified by
        // conversationId in the call.
        jsonObject.addProperty("reply", message);

        // The dialog is indeterminate and not cancelable, so it blocks input until a callback
        // dismisses it; each of the three callbacks does.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "Sending", "Please wait...", true, false);

        MessagesAPI.replyMessage(conversationId, jsonObject, new MessagesAPI.VolleyCallback() {
            @Override
            public void onSuccess(Conversation conversation) {
                loadingDialog.dismiss();
                etMessage.setText("");
                // Reloads the whole conversation so the new reply appears from server data, with
                // the header and reply bar re-evaluated too.
                getData();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
