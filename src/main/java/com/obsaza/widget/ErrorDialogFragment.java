/*
 * Shows an error message under a title given as a string resource, with a single OK button that
 * dismisses it.
 */
package com.obsaza.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obsaza.R;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * The title resource id and the message go into the arguments bundle, which the framework
     * keeps when it recreates the fragment, so onCreateDialog can rebuild the same dialog.
     */
    public static ErrorDialogFragment newInstance(int titleId, String message) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads back the keys written by newInstance, so the two pairs of key strings must stay
        // identical.
        int titleId = getArguments().getInt("titleId");
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
    }

}
