/*
 * Collects user feedback in a dialog and uploads it with a report archive as a multipart HTTPS
 * request. showReportDialog inflates the layout, hides the email field when an account is given,
 * and wires the send, long-press and cancel controls. sendReportAction validates the fields and
 * runs a MyThread task; its background step calls sendTypicalReport, which builds the archive and
 * a signature and enqueues a Retrofit call. The call's callbacks, and any early exception, report
 * back through showResult, which closes dialogs and asks the activity for an alert. The view and
 * dialog fields are only set by showReportDialog, so it must run before any send.
 */
package com.syrano.homebridge.components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.CustomHTTPService;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.SendReportTask;
import com.syrano.homebridge.util.ReportHelper;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@EBean
public class ReportDialog extends DialogFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportDialog.class);
    @Bean
    public SendReportTask sendReportTask;
    @Bean
    public PlaySoundTask playSoundTask;
    @RootContext
    public BaseCEActivity activity;
    /**
     * Created only by sends that show progress; showResult dismisses it when it is not null.
     */
    private ProgressDialog progressDialog;
    private EditText requiredEmailView;
    private EditText commentView;
    private TextView messageView;
    /**
     * True when showReportDialog received no account, so the email field must be filled and valid.
     */
    private boolean isEmailRequired;
    /**
     * Fallback activity used by showReportDialog when the injected activity is null.
     */
    private BaseCEActivity extraActivity;
    private AlertDialog mainDialog;

    /**
     * Picks the user-facing text from the exception message. "Forced interrupt" is thrown by
     * sendTypicalReport when the task was cancelled; the other two messages come from shut-down or
     * closed connections; all three give the cancel notice. A message naming the local feedback
     * host gives the action_cancel string, which makes showResult return silently. Any other
     * message, including null, gives the not-sent notice.
     */
    private String getErrorString(Exception ex) {
        String message = ex.getMessage();
        ex.printStackTrace();
        LOGGER.error("Exception: " + message);

        if (message != null && (message.equals("Connection already shutdown") || message.equals("Socket closed") || message.equals("Forced interrupt"))) {
            return SyranoMobileApplication.getAppContext().getString(R.string.notif_report_cancel);
        } else if (message != null && message.contains("localfeedback.vendor.example")) {
            return SyranoMobileApplication.getAppContext().getString(R.string.action_cancel);
        } else {
            return SyranoMobileApplication.getAppContext().getString(R.string.notif_report_not_sent);
        }
    }

    /**
     * Returns the field text unchanged; an empty field yields an empty string, which
     * sendReportAction treats as missing.
     */
    private String getRequiredEmail(String emailField) {
        if (!emailField.isEmpty()) {
            return emailField;
        }
        return "";
    }

    /**
     * Checks the email (only when required) before the comment. The first failure shows an error,
     * highlights that field and returns without sending; a passing field has its normal background
     * restored.
     */
    private void sendReportAction(String user, String phrase, boolean withProgress) {

        String requiredMail = getRequiredEmail(requiredEmailView.getText().toString().trim());
        if (isEmailRequired) {
            if (requiredMail.isEmpty()) {
                showError(activity.getString(R.string.fill_email), messageView);
                requiredEmailView.requestFocus();
                requiredEmailView.setBackgroundResource(R.drawable.yellow_border);
                return;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(requiredMail).matches()) {
                showError(activity.getString(R.string.invalid_email), messageView);
                requiredEmailView.setBackgroundResource(R.drawable.yellow_border);
                return;
            } else {
                requiredEmailView.setBackgroundResource(android.R.drawable.editbox_background_normal);
            }
        }
        String comment = commentView.getText().toString().trim();

        if (comment.isEmpty()) {
            showError(activity.getString(R.string.fill_comment), messageView);
            commentView.requestFocus();
            commentView.setBackgroundResource(R.drawable.yellow_border);
            return;
        } else {
            commentView.setBackgroundResource(android.R.drawable.editbox_background_normal);
        }
        final MyThread thread = new MyThread(user, "Email: " + requiredMail + "\nFeedback: " + commentView.getText().toString(), phrase);
        // Without progress there is no cancel button, and progressDialog keeps whatever it held
        // before.
        if (withProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Sending...");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The guard keeps a second click from repeating the cancel. cancel(true) marks
                    // the task and interrupts it, and cancelSendingProcess stops the Retrofit call
                    // if it has already been enqueued.
                    if (!thread.isCancelled()) {
                        thread.cancel(true);
                        thread.cancelSendingProcess();
                    }
                }
            });
            progressDialog.show();
        }
        thread.execute();
    }

    /**
     * The text watchers installed by showReportDialog hide the message again once the user types.
     */
    private void showError(String message, TextView view) {
        playSoundTask.playOtherSound();
        view.setText(message);
        view.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the report archive and a signature such as "Android 9;Syrano Mobile 1.2;-----" and
     * enqueues the upload with phrase as base URL. The returned call can be cancelled.
     */
    public Call<ResponseBody> sendTypicalReport(final String user, String userComments, MyThread task, String phrase) throws Exception {

        // Final because the response callbacks use it to delete the report files.
        final ReportHelper reportHelper = new ReportHelper(SyranoMobileApplication.getAppContext());

        File report = reportHelper.createReport();
        Log.i("CHECKING", "Report created...");


        StringBuffer sb = new StringBuffer();

        sb.append("Android ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(";");
        sb.append("Syrano Mobile ");
        // If the package lookup fails the version is left out, giving for example "Android
        // 9;Syrano Mobile ;-----".
        try {
            PackageInfo packageInfo = SyranoMobileApplication.getAppContext().getPackageManager().getPackageInfo(SyranoMobileApplication.getAppContext().getPackageName(), 0);
            sb.append(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            LOGGER.error("NameNotFoundException: " + ex.getMessage());
            ex.printStackTrace();
        }
        sb.append(";");
        sb.append(user);

        // A null comment is sent as empty text.
        String userComment = userComments == null ? "" : userComments;


        // Trust decisions use the certificates in the device's "AndroidCAStore" key store, loaded
        // with no stream or password, through the default trust manager algorithm.
        SSLContext sslContext = SSLContext.getInstance("SSL");

        KeyStore ks = KeyStore.getInstance("AndroidCAStore");
        ks.load(null, null);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);

        sslContext.init(null, tmf.getTrustManagers(), null);


        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();


        // phrase becomes the base URL; a string that is not a valid HTTP URL makes Retrofit throw,
        // and doInBackground turns that into a not-sent result.
        Retrofit retrofitRest = new Retrofit.Builder()
                .baseUrl(phrase)
                .client(client)
                .build();

        // Last cancellation check before the request goes out; the message is the one
        // getErrorString maps to the cancel notice.
        if (task.isCancelled()) {
            throw new InterruptedException("Forced interrupt");
        }

        CustomHTTPService rest = retrofitRest.create(CustomHTTPService.class);

        RequestBody siqnature = RequestBody.create(
                MediaType.parse("text/plain"), sb.toString());
        RequestBody feedback = RequestBody.create(
                MediaType.parse("text/plain"), userComment);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/zip"), report);

        // The archive travels as form part "archive" with the report file's own name.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("archive", report.getName(), requestFile);

        // The parts are passed as signature, feedback text, then archive.
        Call<ResponseBody> call = rest.sendReport(siqnature, feedback, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful response deletes the crash dumps as well as the report
                // directory and closes the main dialog. Other status codes delete only the
                // directory, keep the dumps and leave the dialog open for another try.
                if (response.isSuccessful()) {
                    playSoundTask.playOtherSound();
                    boolean success = reportHelper.deleteCrashDumpFiles();
                    boolean success1 = reportHelper.deleteReportDir();
                    LOGGER.info("DeleteFile Result: " + success + " Report Dir = " + success1);
                    showResult(true, SyranoMobileApplication.getAppContext().getString(R.string.notif_report_sent));
                } else {
                    LOGGER.error("Send Report response code: " + response.code());
                    boolean result = reportHelper.deleteReportDir();
                    LOGGER.info("Delete Report Dir = " + result);
                    showResult(false, SyranoMobileApplication.getAppContext().getString(R.string.notif_report_not_sent));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LOGGER.error("RetrofitError code: " + t.getMessage());
                t.printStackTrace();

                boolean result = reportHelper.deleteReportDir();
                LOGGER.info("Delete Report Dir = " + result);
                LOGGER.info("Send Report isCanceled = " + call.isCanceled());

                showResult(false, getErrorString((Exception) t));
            }
        });

        return call;
    }

    public void setExtraActivity(BaseCEActivity extraActivity) {
        this.extraActivity = extraActivity;
    }

    /**
     * Each call builds a new dialog and replaces the view and dialog fields, so the send listeners
     * always act on the latest dialog.
     */
    public void showReportDialog(String user, MailAccount account) {

        if (activity == null && extraActivity != null) {
            activity = extraActivity;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.report_view, null);
        Button sendReport = (Button) view.findViewById(R.id.send_report);
        ImageView cancelReport = (ImageView) view.findViewById(R.id.cancel_report);
        requiredEmailView = (EditText) view.findViewById(R.id.email_view);
        commentView = (EditText) view.findViewById(R.id.commentMessage);
        messageView = (TextView) view.findViewById(R.id.message_view);
        LinearLayout emailContent = (LinearLayout) view.findViewById(R.id.email_content);
        // With an account, the email field is hidden and the account's string form is used as the
        // user name.
        isEmailRequired = account == null;
        if (!isEmailRequired) {
            //account != null
            emailContent.setVisibility(View.GONE);
            user = account.toString();

        }

        // A missing name is sent as the placeholder "-----", which ends the signature.
        if (user == null || user.isEmpty()) {
            user = "-----";
        }

        mainDialog = new AlertDialog.Builder(activity).create();
        mainDialog.setView(view, 0, 0, 0, 0);
        // Asks for the soft keyboard to be shown when the dialog opens.
        mainDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mainDialog.show();


        final String user_final = user;

        sendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A normal click sends to the admin host and shows a cancellable progress dialog.
                sendReportAction(user_final, "https://admin.vendor.example:9002", true);
            }
        });


        cancelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
            }
        });

        // long press sends the report to the local feedback server without a progress dialog
        sendReport.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendReportAction(user_final, "https://localfeedback.vendor.example:9002", false);
                return true;
            }
        });

        ImageView imageInfo = (ImageView) view.findViewById(R.id.email_info);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, R.string.report_info_text, Toast.LENGTH_LONG).show();
            }
        });


        // Comment box gets focus first and scrolls after six lines.
        commentView.requestFocus();
        commentView.setMaxLines(6);
        commentView.setMovementMethod(new ScrollingMovementMethod());
        commentView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                // Only insertions (after > 0) hide the error; deleting text leaves it shown.
                if (after > 0) {
                    messageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        requiredEmailView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                if (after > 0) {
                    messageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Through the subclass this runs on the UI thread, so the upload callbacks and the background
     * task may call it. closeDialog is true only for a successful send; the activity's alert gets
     * its inverse, so failures pass true.
     */
    @UiThread
    public void showResult(boolean closeDialog, String message) {

        if (closeDialog) {
            mainDialog.dismiss();
        }

        // The action_cancel text returns before the progress dialog is dismissed and before any
        // alert.
        if (message.equals(SyranoMobileApplication.getAppContext().getString(R.string.action_cancel))) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        activity.showAlertDialog(!closeDialog, message);
    }

    /**
     * Runs sendTypicalReport off the main thread and keeps the returned call so a cancel from the
     * UI can reach it.
     */
    private class MyThread extends AsyncTask<Void, Void, Void> {

        private String user;
        private String userComments;
        private String reportSubmitPath;
        /**
         * Written on the background thread and read by the cancel button on the UI thread.
         */
        private volatile Call<ResponseBody> call;

        MyThread(String user, String userComments, String reportSubmitPath) {
            this.user = user;
            this.userComments = userComments;
            this.reportSubmitPath = reportSubmitPath;


        }

        private void cancelSendingProcess() {
            LOGGER.info("cancelSendingProcess");
            if (call != null) {
                call.cancel();
                LOGGER.info("cancelSendingProcess done");
            }

        }


        @Override
        public Void doInBackground(Void... params) {

            try {
                // If the user cancelled while the call was being built, cancelSendingProcess could
                // not see it yet; this check cancels it once it exists.
                call = sendTypicalReport(user, userComments, this, reportSubmitPath);
                if (isCancelled()) {
                    cancelSendingProcess();
                }
            } catch (Exception e) {
                // Failures before the request is enqueued (report, TLS or URL setup, forced
                // interrupt) are reported here, with the main dialog left open.
                showResult(false, getErrorString(e));
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("CHECKING", "onPreExecute");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }

    }


}
