/*
 * Shows a non-cancelable error alert whose only ways out are sending a report through the injected
 * ReportDialog or closing, which exits the app via ExitActivity. The activity and reportDialog
 * fields are filled by ErrorDialog_, whose override of showErrorDialog moves the call onto the
 * main thread.
 */
package com.syrano.homebridge.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.ExitActivity;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean
public class ErrorDialog extends DialogFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorDialog.class);

    @RootContext
    public BaseCEActivity activity;

    @Bean
    public ReportDialog reportDialog;

    public ErrorDialog(){
        super();
    }

    @UiThread
    public void showErrorDialog(final String username, final String errorText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setIcon(R.drawable.ic_alerts_and_states_error);
        // The title stacks the header and message strings on two lines; errorText becomes the
        // body.
        builder.setTitle(activity.getResources().getString(R.string.error_header) +
                "\n" + activity.getResources().getString(R.string.error_message));

        builder.setMessage(errorText);
        // Back presses and outside touches cannot dismiss it, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);

        builder.setPositiveButton("Send Report", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The report dialog is pointed at this activity before it is shown, and null is
                // passed as its second argument.
                reportDialog.setExtraActivity(activity);
                reportDialog.showReportDialog(username, null);
            }
        });

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing ends the whole application, not just this screen.
                ExitActivity.exitApplication(activity);
            }
        });

        // Launch the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
