package com.syrano.homebridge.components;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.syrano.homebridge.R;

import org.androidannotations.annotations.EBean;

/**
 * Tells the user that a newer version of the app is out (UpdateAppTask shows it on the UI thread),
 * with the same texts as the update mail.
 */
@EBean
public class UpdateAppDialog {

    public void showUpdateAppDialog(Activity activity, int lastVersionCode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.auto_update_subject)
                .setMessage(activity.getString(R.string.auto_update_body, lastVersionCode))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
