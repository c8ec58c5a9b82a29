package com.syrano.homebridge.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Non-cancelable spinner with a message; BaseCEActivity shows it under the tag "progress" and
 * removes it by that tag.
 */
public class ProgressDialogFragment extends DialogFragment {

    public void showCustomDialog(FragmentTransaction ft, String tag, String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
        show(ft, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments() != null ? getArguments().getString("message") : null);
        setCancelable(false);
        return dialog;
    }
}
