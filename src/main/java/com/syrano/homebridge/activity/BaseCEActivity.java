/*
 * Base activity that ties its lifecycle to a command-execution service helper and a single
 * progress dialog fragment, and runs the key-management dialogs for a mail account. While resumed
 * it is registered as a listener on the helper, and any service callback removes the fragment
 * tagged "progress". The key flow starts at showKeysInfoDialog or showSuggestSyncDialog and goes
 * through showSyncDialog to one of two paths. One is a file picker whose result returns through
 * onActivityResult, handleImportKeys and onPostResume. The other is showSyncCloudDialog, which
 * checks the server on a worker thread and then downloads keys or goes through
 * showConfirmationDialog to uploadKey2Server. The account chosen before the picker is kept in a
 * field, because it must survive until the result arrives.
 */
package com.syrano.homebridge.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.PlaySoundTask_;
import com.syrano.homebridge.execution.SettingsKeysTask;
import com.syrano.homebridge.execution.SettingsKeysTask_;
import com.syrano.homebridge.execution.helper.CommandExecutionServiceHelper;
import com.syrano.homebridge.execution.listener.CommandExecutionCallbackListener;
import com.syrano.homebridge.extaccounts.schedule.ProAccountScheduler;
import com.syrano.homebridge.fragment.dialog.ProgressDialogFragment;
import com.syrano.homebridge.service.HomeBridgeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses inherit the lifecycle wiring and the dialogs, and receive service callbacks through
 * onServiceCallback, whose default here only removes the progress dialog.
 */
public abstract class BaseCEActivity extends AppCompatActivity implements CommandExecutionCallbackListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(BaseCEActivity.class);
    /**
     * Created in onCreate; onResume and onPause use it to keep the isAppOpened flag true only
     * while an activity of this type is in the foreground.
     */
    protected SyranoMobilePrefsFile_ syranoPrefs;
    /**
     * Taken from the application object in onCreate; this activity adds itself as a listener in
     * onResume and removes itself in onPause.
     */
    private CommandExecutionServiceHelper serviceHelper;
    /**
     * One fragment instance reused by showDialog and showCustomDialog under the tag "progress";
     * dismissDialog finds it by that tag rather than through this field.
     */
    protected ProgressDialogFragment progressDialog;
    /**
     * Request code passed to startActivityForResult in showImportKeyFileExplorer and matched in
     * onActivityResult to recognise the picker's result.
     */
    private int IMPORT_KEYS_REQUEST = 527;
    /**
     * -1 means no request is tracked; otherwise onResume checks whether this request is still
     * pending on the service helper.
     */
    protected int requestId = -1;
    /**
     * Set by showImportKeyFileExplorer before the picker starts and read by handleImportKeys when
     * the result returns, because the result intent does not carry the account.
     */
    private MailAccount mAaccount;
    /**
     * Set when the picker returns OK with a file and the sync starts, so the progress dialog is shown in onPostResume rather than
     * from onActivityResult.
     */
    private boolean mReturningWithResult = false;
    /**
     * Both tasks are obtained in onCreate, so the dialog handlers below must only run after
     * onCreate.
     */
    protected SettingsKeysTask settingsKeysTask;
    protected PlaySoundTask playSoundTask;

    /**
     * Ignores a null intent, missing extras or a null file path. Only when a path is present does
     * it flag the pending progress dialog and start syncing the stored account's key with that
     * file.
     */
    private void handleImportKeys(Intent data) {
        if (data != null) {

            if (data.getExtras() == null)
                return;

            String selectedFile = (String) data.getExtras().get(ExtrasNames.SELECTED_FILE_PATH);
            // The key-match flag is passed straight through to syncKeyWithLocal together with the
            // chosen path.
            boolean isKeysMatch = (Boolean) data.getExtras().get(ExtrasNames.IS_KEY_SYNCED);

            if (selectedFile != null) {
                // Set before the sync starts; onPostResume reads it and clears it, so the wait
                // dialog appears once per returned file.
                mReturningWithResult = true;
                settingsKeysTask.syncKeyWithLocal(mAaccount, selectedFile, isKeysMatch);
            }
        }
    }

    /**
     * Asks the user to confirm before a new key upload. OK opens the password dialog of
     * uploadKey2Server; both buttons remove any progress fragment.
     */
    private void showConfirmationDialog(final MailAccount account) {
        new AlertDialog.Builder(BaseCEActivity.this)
                .setIcon(R.drawable.ic_alerts_and_states_error)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.cloud_confirm_text))
                .setPositiveButton(
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The password dialog is shown first, and then any leftover
                                // progress fragment is removed; the alert itself closes through
                                // the builder's default button handling.
                                uploadKey2Server(account);
                                dismissDialog();
                            }
                        }
                )
                .setNegativeButton(
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog();
                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * Only an OK result for the import request is handled; a cancelled picker, or any other
     * request code, leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMPORT_KEYS_REQUEST) {
            if (resultCode == RESULT_OK) {
                handleImportKeys(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper, prefs and tasks set up here are used by onResume, onPause and every dialog,
        // so they must exist before the first resume.
        super.onCreate(savedInstanceState);

        syranoPrefs = new SyranoMobilePrefsFile_(this);
        serviceHelper = getApp().getServiceHelper();

        // A new activity instance starts with this field null, so each instance gets its own
        // fragment object for the show methods.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }

        settingsKeysTask = SettingsKeysTask_.getInstance_(this);
        playSoundTask = PlaySoundTask_.getInstance_(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener means callbacks that finish while paused are not delivered;
        // onResume makes up for this through requestId.
        serviceHelper.removeListener(this);

        // Writes only when the stored value differs, so repeated pauses do not cause redundant
        // writes.
        if (syranoPrefs.isAppOpened().get())
            syranoPrefs.edit().isAppOpened().put(false).apply();

        Log.i("CHECKING", "Prefs onPause: " + syranoPrefs.isAppOpened().get());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Cleared before showing, so a later resume without a new picker result does not show the
        // wait dialog again.
        if (mReturningWithResult) {
            mReturningWithResult = false;
            showCustomDialog(getString(R.string.please_wait_sync_key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered again before the pending check, so a callback that arrives
        // afterwards is still delivered.
        serviceHelper.addListener(this);

        // Covers a request that completed while paused. For example, with requestId 5 finishing
        // during the pause, isPending(5) is false on return and the stale progress dialog is
        // removed.
        if (requestId != -1 && !getServiceHelper().isPending(requestId)) {
            dismissDialog();
        }

        if (!syranoPrefs.isAppOpened().get())
            syranoPrefs.edit().isAppOpened().put(true).apply();

        Log.i("CHECKING", "Prefs onResume: " + syranoPrefs.isAppOpened().get());
    }

    /**
     * Finds the progress fragment by tag and does nothing if none is shown.
     * commitAllowingStateLoss lets it run from callbacks that arrive after the activity state has
     * been saved.
     */
    public void dismissDialog() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment frag = fm.findFragmentByTag("progress");
        if (frag != null) {
            fm.beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

    protected SyranoMobileApplication getApp() {
        return (SyranoMobileApplication) getApplication();
    }

    /**
     * Every callback closes the progress dialog, whatever its request id or result code;
     * subclasses that need the result override this method.
     */
    @Override
    public void onServiceCallback(int requestId, Intent requestIntent, int resultCode, Bundle resultData) {
        dismissDialog();
    }

    public CommandExecutionServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    /**
     * Clears focus first and then hides the soft keyboard using the view's window token; the
     * HIDE_NOT_ALWAYS flag is passed to hideSoftInputFromWindow.
     */
    public void hideKeyboard(EditText view) {
        view.clearFocus();

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * The title and warning icon are added only when isWarning is true; the "Ok" button has no
     * listener and only closes the alert.
     */
    public void showAlertDialog(boolean isWarning, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);

        if (isWarning) {
            bld.setTitle(R.string.title_warning);
            bld.setIcon(R.drawable.ic_alerts_and_states_warning);
        }
        bld.setMessage(message);
        bld.setPositiveButton("Ok", null);
        bld.show();
    }

    /**
     * The tag lookup prevents a second progress dialog from stacking on one already shown; if one
     * exists, the new message is not applied.
     */
    public void showCustomDialog(String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment frag = getSupportFragmentManager().findFragmentByTag("progress");
        if (frag == null) {
            progressDialog.showCustomDialog(ft, "progress", message);
        }
    }

    /**
     * Same duplicate guard as showCustomDialog, but shows the fragment without a custom message.
     */
    public void showDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment frag = getSupportFragmentManager().findFragmentByTag("progress");
        if (frag == null) {
            progressDialog.show(ft, "progress");
        }
    }

    /**
     * The passed context only builds the intent; the result still returns to this activity,
     * because startActivityForResult is called on it.
     */
    protected void showImportKeyFileExplorer(MailAccount account, Context context) {
        mAaccount = account;

        Intent intent = new Intent(context, SaveFileDialogActivity_.class);
        startActivityForResult(intent, IMPORT_KEYS_REQUEST);
    }

    /**
     * Wrapped in runOnUiThread so it can be called from non-UI threads. The choice is kept in a
     * one-element array because the listeners can only capture effectively final variables; its
     * start value 0 matches the item checked at first.
     */
    public void showKeysInfoDialog(final MailAccount account, final boolean isKeyMisMatchAfterSync, final Context context) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final int selectedItems[] = new int[]{0};
                // After a sync that still mismatches, a different option list is shown. The
                // positive handler below still maps indexes 0 to 2 the same way for both lists.
                int response = isKeyMisMatchAfterSync ? R.array.key_options_after_import : R.array.key_options;
                final AlertDialog ad = new AlertDialog.Builder(BaseCEActivity.this)
                        .setIcon(R.drawable.ic_alerts_and_states_error)
                        .setCancelable(false)
                        .setTitle(getResources().getString(R.string.key_mismatch))
                        .setSingleChoiceItems(response, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedItems[0] = which;
                            }
                        })
                        .setPositiveButton(
                                getString(R.string.continueButt),
                                null
                        )
                        .setNegativeButton(
                                getString(R.string.action_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel hands the account to
                                        // ProAccountScheduler.startForAccount and removes any
                                        // progress dialog.
                                        ProAccountScheduler.startForAccount(account, BaseCEActivity.this);
                                        dismissDialog();
                                    }
                                }
                        )
                        .create();
                ad.show();

                // getButton is only valid after show(). Replacing the button's click listener
                // stops the automatic dismiss, so each branch ends with an explicit ad.dismiss().
                Button tempPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                tempPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 0 opens the sync location dialog, 1 shows a wait dialog and generates
                        // keys, and 2 shows a wait dialog and uploads the current key. Any other
                        // index only closes the dialog.
                        switch (selectedItems[0]) {
                            case 0:
                                showSyncDialog(account, context);
                                break;
                            case 1:
                                showCustomDialog(getString(R.string.please_wait_generate_key));
                                settingsKeysTask.generateKeys(account);
                                break;
                            case 2:
                                showCustomDialog(getString(R.string.please_wait_upload_key));
                                settingsKeysTask.uploadCurrentKey(account);
                        }

                        ad.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Tells the user there is no exported key; OK closes the alert and opens the settings screen,
     * unless the given context already is SettingsActivity.
     */
    public void showNoExportedKeyKeyDialog(final Context context) {
        final AlertDialog ad = new AlertDialog.Builder(BaseCEActivity.this)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.no_export_key))
                .setMessage(getResources().getString(R.string.no_export_key_msg))
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .setNegativeButton(
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog();
                            }
                        }
                )
                .create();
        ad.show();

        Button tempPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);

        tempPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
                // The instanceof check stops a second settings screen from opening on top of the
                // one already shown.
                if (context instanceof SettingsActivity) {
                    return;
                } else {
                    SettingsActivity_.intent(context).start();
                }
            }
        });

    }

    /**
     * Shown after key generation to suggest syncing the key pair; OK leads into showSyncDialog
     * with the same account and context, and Cancel only removes any progress dialog.
     */
    public void showSuggestSyncDialog(final MailAccount account, final Context context) {
        final AlertDialog ad = new AlertDialog.Builder(BaseCEActivity.this)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.generate_key_success))
                .setMessage(getResources().getString(R.string.suggest_keys_pair_sync_text))
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .setNegativeButton(
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog();
                            }
                        }
                )
                .create();
        ad.show();

        Button tempPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);

        tempPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSyncDialog(account, context);
                ad.dismiss();
            }
        });

    }

    /**
     * Password dialog for cloud key sync. Its two checkboxes act as mutually exclusive modes, and
     * both buttons stay disabled until a worker thread has asked the server about the account's
     * private key.
     */
    protected void showSyncCloudDialog(final MailAccount account) {
        View messageView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sync_cloud_dialog, null);

        final TextView title = (TextView) messageView.findViewById(R.id.cloud_passw_title);
        final EditText keystorePasswUI = (EditText) messageView.findViewById(R.id.cloud_passw_view);
        final CheckBox forgotPasswCheckbox = (CheckBox) messageView.findViewById(R.id.cloud_forgot_passw);
        final CheckBox changePasswCheckbox = (CheckBox) messageView.findViewById(R.id.cloud_change_passw);
        final ProgressBar progressBar = (ProgressBar) messageView.findViewById(R.id.dialog);

        // Order matters when one box is checked while the other is on. For example, ticking
        // "forgot" while "change" is on: unchecking "change" fires the else branch, which shows
        // the field and resets the title. Only then is the field hidden on the next line, so the
        // final state is hidden.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.cloud_forgot_passw:
                            forgotPasswCheckbox.setChecked(true);
                            changePasswCheckbox.setChecked(false);
                            keystorePasswUI.setVisibility(View.GONE);
                            return;

                        case R.id.cloud_change_passw:
                            changePasswCheckbox.setChecked(true);
                            forgotPasswCheckbox.setChecked(false);
                            title.setText(getResources().getString(R.string.enter_current_passw));
                            return;
                    }
                } else {
                    // Unchecking either box restores the password field and the keystore title.
                    // This also runs as a side effect of the mutual unchecking above.
                    keystorePasswUI.setVisibility(View.VISIBLE);
                    title.setText(getResources().getString(R.string.enter_keystore_passw));
                }
            }
        };

        forgotPasswCheckbox.setOnCheckedChangeListener(checkedChangeListener);
        changePasswCheckbox.setOnCheckedChangeListener(checkedChangeListener);

        final AlertDialog ad = new AlertDialog.Builder(BaseCEActivity.this)
                .setIcon(R.drawable.ic_alerts_and_states_error)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.passw_dialog))
                .setView(messageView)
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .setNegativeButton(
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog();
                            }
                        }
                )
                .create();
        ad.show();

        final Button tempPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button tempNegative = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Disabled until the server answers, so OK cannot be pressed before the checkbox states
        // are known; the progress bar is visible meanwhile.
        tempPositive.setEnabled(false);
        tempNegative.setEnabled(false);

        // The server queries run off the UI thread, and every widget change is posted back through
        // runOnUiThread. accountId stays null when the account has no id.
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isKeyExistOnCloud;
                Integer accountId = null;
                boolean isPrivate;
                if (account.getId() != null) {
                    accountId = account.getId().intValue();
                }

                isKeyExistOnCloud = HomeBridgeManager.hb_hasPrivateKeyOnServer(accountId, account.getEmailAddress(), account.getInServerPassword());
                LOGGER.info("User " + account.toString() + " has private key on Cloud = " + isKeyExistOnCloud);

                // Copied into a final local so the UI runnable can capture it.
                final boolean isPrivateKeyOnCloud = isKeyExistOnCloud;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both modes are offered only when a private key exists on the server;
                        // otherwise only a plain password entry remains.
                        forgotPasswCheckbox.setEnabled(isPrivateKeyOnCloud);
                        changePasswCheckbox.setEnabled(isPrivateKeyOnCloud);

                        progressBar.setVisibility(View.INVISIBLE);

                        tempPositive.setEnabled(true);
                        tempNegative.setEnabled(true);
                    }
                });

                // Without a key on the server the second query is skipped, and the "forgot" box
                // stays disabled from the first update.
                if (!isPrivateKeyOnCloud) {
                    return;
                }

                // The second query can turn "forgot" off again even though the first one enabled
                // it, for example when the server has a key but hb_hasPrivateKeys reports false.
                isPrivate = HomeBridgeManager.hb_hasPrivateKeys(accountId, account.getEmailAddress(), account.getInServerPassword());

                LOGGER.info("User " + account.toString() + " has private key result = " + isPrivate);

                final boolean isPrivateKeyFinal = isPrivate;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        forgotPasswCheckbox.setEnabled(isPrivateKeyFinal);
                    }
                });

            }
        });
        connectThread.start();

        tempPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Forgot" needs no password and goes to the confirmation and upload path.
                // Otherwise a trimmed password is required: with "change" ticked it downloads with
                // true, and without it downloads with false.
                if (forgotPasswCheckbox.isChecked()) {
                    showConfirmationDialog(account);
                    ad.dismiss();
                } else {
                    String keyStorePass = keystorePasswUI.getText().toString().trim();

                    if (changePasswCheckbox.isChecked() && !keyStorePass.isEmpty()) {
                        showCustomDialog(getString(R.string.please_wait_sync_key));
                        settingsKeysTask.downloadKeysFromServer(account, keyStorePass, true);
                    } else if (keyStorePass.isEmpty()) {
                        playSoundTask.playOtherSound();
                        Toast.makeText(BaseCEActivity.this, getResources().getString(R.string.enter_any_passw), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        showCustomDialog(getString(R.string.please_wait_sync_key));
                        settingsKeysTask.downloadKeysFromServer(account, keyStorePass, false);
                    }

                    ad.dismiss();
                }
            }
        });
    }

    /**
     * Lets the user pick where to sync from: index 0 opens the file picker and index 1 opens the
     * cloud password dialog. The choice is tracked in an array, as in showKeysInfoDialog.
     */
    public void showSyncDialog(final MailAccount account, final Context context) {
        final int selectedItems[] = new int[]{0};

        final AlertDialog ad = new AlertDialog.Builder(BaseCEActivity.this)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.select_location_txt))
                .setSingleChoiceItems(R.array.sync_options, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedItems[0] = which;
                    }
                })
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .setNegativeButton(
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog();
                            }
                        }
                )
                .create();
        ad.show();

        Button tempPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        tempPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (selectedItems[0]) {
                    case 0:
                        showImportKeyFileExplorer(account, context);
                        break;
                    case 1:
                        showSyncCloudDialog(account);
                    default:
                }
                ad.dismiss();
            }
        });
    }

    /**
     * Asks for a new keystore password before uploading keys. Because the positive button's
     * listener is replaced after show(), an empty entry only shows a toast and keeps the dialog
     * open.
     */
    public void uploadKey2Server(final MailAccount account) {
        TextInputLayout messageView = (TextInputLayout) LayoutInflater.from(this).inflate(R.layout.passw_text_input_view, null, false);
        final TextInputEditText uploadPasswUI = (TextInputEditText) messageView.findViewById(R.id.text_input_edit_text);
        uploadPasswUI.setHint(getString(R.string.enter_passw));

        final AlertDialog ad = new AlertDialog.Builder(BaseCEActivity.this)
                .setIcon(R.drawable.ic_alerts_and_states_error)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.enter_new_passw))
                .setView(messageView)
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .setNegativeButton(
                        getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismissDialog();
                            }
                        }
                )
                .create();
        ad.show();

        final Button tempPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        tempPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newKeyStorePass = uploadPasswUI.getText().toString().trim();

                // The password is trimmed first, so input made of spaces only counts as empty.
                if (newKeyStorePass.isEmpty()) {
                    Toast.makeText(BaseCEActivity.this, getResources().getString(R.string.enter_any_passw), Toast.LENGTH_LONG).show();
                    return;
                }

                // The wait dialog is shown before the upload starts; a later service callback or
                // onResume check removes it through dismissDialog.
                showCustomDialog(getString(R.string.please_wait_sync_key));
                settingsKeysTask.uploadKeys(account, newKeyStorePass);


                ad.dismiss();
            }
        });
    }

}
