/*
 * Shows the invite-a-friend screen. Each time the fragment starts it fetches an Invite from
 * PromoCodeAPI under a blocking progress dialog, then fills the title, description, how-it-works
 * text and code. Taps let the user copy the code, share an invite message, open an info page in a
 * custom tab, or go to promo-code entry from the options menu. mInvite links the API callback to
 * the click handlers; while it is null, the share and how-it-works taps do nothing.
 */
package com.obsaza.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CustomChromeTabsAndroid;
import com.obsaza.activity.promocode.PromoCodeAddActivity;
import com.obsaza.api.PromoCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Invite;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

public class FreeParkingFragment extends Fragment {

    private TextView title;
    private TextView description;
    private TextView howItWorks;
    private TextView code;
    private TextView copy;

    private RelativeLayout btnSendInvites;


    /**
     * Assigned only by a successful load that returns a non-null invite; a later failed load keeps
     * the earlier value.
     */
    private Invite mInvite;

    private ProgressDialog loadingDialog;

    public FreeParkingFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment takes all its data from the API.
     */
    public static final FreeParkingFragment newInstance() {
        FreeParkingFragment fragment = new FreeParkingFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params set on the root element in XML are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_free_parking, null);

        title = (TextView) rootView.findViewById(R.id.title);
        description = (TextView) rootView.findViewById(R.id.description);
        howItWorks = (TextView) rootView.findViewById(R.id.how_invite_works);
        code = (TextView) rootView.findViewById(R.id.tv_code);
        copy = (TextView) rootView.findViewById(R.id.copy);
        btnSendInvites = (RelativeLayout) rootView.findViewById(R.id.btn_SendInvites);

        howItWorks.setOnClickListener(onClickHowInviteWorks);
        copy.setOnClickListener(onClickCopy);
        btnSendInvites.setOnClickListener(onClickButtonSendInvites);


        // Changes the activity's shared toolbar, so the activity layout must contain a toolbar
        // with the logo and title ids used there.
        setToolBarUI();
        AnalyticsUtils.trackScreenView(getActivity(), "Referral");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart means returning from the custom tab or the promo screen fetches the
        // invite again and shows the dialog again.
        getData();
    }

    private View.OnClickListener onClickButtonSendInvites = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInvite != null) {
                // The message is the share text, a newline, then the base URL with the invite code
                // appended.
                String msg = Utils.toString(mInvite.getShareText());
                String code = Utils.toString(mInvite.getInviteCode());
                String baseUrl = "https://spotly.example/redeem/";
                String message = msg + "\n" + baseUrl + code;
                Utils.shareMessage(getActivity(), message);
            }
        }
    };

    private View.OnClickListener onClickHowInviteWorks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInvite != null) {
                // the server link is read, but the fixed page below is opened
                Utils.toString(mInvite.getMore().getLink());
                String url = "https://spotly.example/free-parking";
                Intent intent = new Intent(getActivity(), CustomChromeTabsAndroid.class);
                intent.putExtra("url", url);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
            }
        }
    };


    private View.OnClickListener onClickCopy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies whatever the code TextView currently shows, not the value held in mInvite.
            String str = code.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Spotly", str);
            clipboard.setPrimaryClip(clip);

            // update TextView
            int color = ContextCompat.getColor(getActivity(), R.color.green);
            // Nothing resets this label, so it stays green and marked as copied for the life of
            // this view.
            copy.setText(getString(R.string.copied));
            copy.setTextColor(color);

            // display toast
            Toast toast = Toast.makeText(App.getInstance(), "Copied to your clipboard", Toast.LENGTH_LONG);
            toast.show();
        }
    };

    private void setToolBarUI() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final ImageView logo = (ImageView) toolbar.findViewById(R.id.iv_logo_top_centre);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);

        toolbar.setVisibility(View.VISIBLE);
        logo.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.free_parking));
    }


    /**
     * Needs mInvite set; it is called only from onSuccess right after that assignment.
     */
    private void updateUI() {
        title.setText(Utils.toString(mInvite.getTitle()));
        description.setText(Utils.toString(mInvite.getDescription()));

        if (mInvite.getMore() != null) {
            String how = Utils.toString(mInvite.getMore().getText());
            howItWorks.setText(how);
        } else {
            // Hidden when the invite has no extra section; nothing in this fragment makes it
            // visible again.
            howItWorks.setVisibility(View.GONE);
        }

        code.setText(Utils.toString(mInvite.getInviteCode()));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Inflates the shared main menu, then shows only the overflow and apply-promo items for
        // this screen.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_language).setVisible(false);
        menu.findItem(R.id.action_overflow).setVisible(true);
        menu.findItem(R.id.menu_inbox).setVisible(false);
        menu.findItem(R.id.menu_archive).setVisible(false);
        menu.findItem(R.id.menu_apply_promo).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_apply_promo) {
            onClickApplyPromo();
        }
        // The item is not consumed here; the base result is returned after the promo screen is
        // launched.
        return super.onOptionsItemSelected(item);
    }


    private void onClickApplyPromo() {
        Intent intent = new Intent(getActivity(), PromoCodeAddActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Call API

    private void startProgress() {
        // Indeterminate and not cancelable, so the screen is blocked until a callback dismisses
        // it. One still showing from an earlier start is dismissed first, as only the latest is
        // kept.
        finishProgress();
        loadingDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
    }

    /**
     * The reference is kept after dismissal, and startProgress calls this again before showing a
     * new dialog.
     */
    private void finishProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void getData() {
        startProgress();
        // Every callback path calls finishProgress first, so the blocking dialog closes on
        // success, failure and error alike.
        PromoCodeAPI.getInvite(new PromoCodeAPI.VolleyCallback() {
            @Override
            public void onSuccess(Invite invite) {
                finishProgress();
                // A null invite still closes the dialog but leaves the screen and mInvite
                // unchanged.
                if (invite != null) {
                    mInvite = invite;
                    updateUI();
                }
            }

            @Override
            public void onFailure() {
                finishProgress();
                String msg = "Server Failure. Please try again later";
                Toast toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG);
                toast.show();
            }

            @Override
            public void onError(APIError error) {
                finishProgress();

                // This default is used only when the error object is null; otherwise the server's
                // message is shown.
                String msg = "Error on Spotly Server";
                if (error != null) {
                    msg = Utils.toString(error.getErrorMessage());
                }
                Toast toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG);
                toast.show();

                // The shown message is also written to the Crashlytics log, so it appears with
                // later crash reports.
                FirebaseCrashlytics.getInstance().log(msg);
            }
        });
    }
}
