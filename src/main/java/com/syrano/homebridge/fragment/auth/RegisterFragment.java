/*
 * Account registration screen. When the username field loses focus, the name is checked locally
 * and then sent to the server to see if it is free. The register menu item validates the whole
 * form and sends a registration request through the host activity's service helper. Both requests
 * answer through onServiceCallback, and isUserExistRequest tells the two apart. A successful
 * registration saves the account locally, marks the app as registered, and replaces the screen
 * with WelcomeActivity. registerClicked detaches the focus listener and showMessage attaches it
 * again.
 */
package com.syrano.homebridge.fragment.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.AuthActivity;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.WelcomeActivity;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountDAO;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.database.homebridge.NativeAccountSettings;
import com.syrano.homebridge.database.model.Account;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.fragment.BaseCEFragment;
import com.syrano.homebridge.validator.AccountValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_auth_register)
public class RegisterFragment
        extends BaseCEFragment
        implements View.OnFocusChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterFragment.class);

    @ViewById(R.id.username_view)
    public EditText usernameView;
    @ViewById(R.id.password_view)
    public EditText passwordView;
    @ViewById(R.id.confirm_password_view)
    public EditText confirmPasswordView;
    @ViewById(R.id.first_name_view)
    public EditText firstNameView;
    @ViewById(R.id.last_name_view)
    public EditText lastNameView;
    @ViewById(R.id.email_view)
    public EditText emailView;

    @ViewById(R.id.message_view)
    public TextView messageView;

    @ViewById(R.id.register_scroll_view)
    public ScrollView mainScrollView;

    @Pref
    protected SyranoMobilePrefsFile_ syranoPrefs;

    @Bean
    public PlaySoundTask playSoundTask;

    /**
     * Trimmed, lower-cased username, for example "  John.Doe " becomes "john.doe". It is set by
     * onFocusChange and registerClicked and read by the callback and by register.
     */
    private String userName = "";
    /**
     * True from sending the find-user request until its callback, so that callback is not taken as
     * a registration result.
     */
    private boolean isUserExistRequest;


    /**
     * Runs once the view fields are bound. The casts need the host to be an AuthActivity.
     */
    @AfterViews
    public void afterViews() {
        setHasOptionsMenu(true);
        ((AuthActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AuthActivity) getActivity()).setActionBarTitle(getString(R.string.create_new_account));

        // The username field starts focused, so leaving it fires onFocusChange and the
        // availability check.
        usernameView.requestFocus();
        usernameView.setOnFocusChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_register, menu);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus changes while the fragment is not visible, such as during teardown, are ignored.
        if (!isVisible()) {
            return;
        }
        String message = "";
        userName = ((EditText) view).getText().toString().trim().toLowerCase();
        // Only losing focus triggers the checks, so typing in the field sends nothing.
        if (!hasFocus) {
            if (userName.length() < 3 || userName.length() > 50) {
                message = "Username should be between 3 and 50 symbols";
            } else if (!userName.matches("[a-z0-9\\.]+") || userName.endsWith(".") || userName.startsWith(".") || userName.contains("..")) {
                message = "Invalid username. Only latin letters and numbers are allowed to use.";
            } else {
                // The flag is set before sending so the callback knows this is an availability
                // check. No message is shown here, because the callback reports the result.
                isUserExistRequest = true;
                ((BaseCEActivity) getActivity()).getServiceHelper()
                        .sendFindUserRequest((BaseCEActivity) getActivity(), userName);
                return;
            }
            showMessage(message, MessageType.ERROR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, item_register starts registration, and item_send_report goes to the
        // activity. Any other item goes to the parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.item_register:
                registerClicked();
                return true;
            case R.id.item_send_report:
                ((AuthActivity) getActivity()).sendReport();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The focus listener is detached first so focus moving between fields during validation does
     * not start an availability check. It comes back in showMessage. The request sends the
     * username with its dots removed, so "john.doe" is sent as "johndoe".
     */
    private void registerClicked() {
        usernameView.setOnFocusChangeListener(null);
        messageView.setVisibility(View.GONE);
        Log.i("CHECKING", "Register Username: " + usernameView.getText().toString().toLowerCase());
        userName = usernameView.getText().toString().trim().toLowerCase();
        // The validator checks the whole Account together with the password confirmation.
        AccountValidator validator = (AccountValidator) AccountValidator.createNewAccountValidator(
                new Account(userName, passwordView.getText().toString(),
                firstNameView.getText().toString(), lastNameView.getText().toString(),
                emailView.getText().toString()), confirmPasswordView.getText().toString(), getActivity());
        if (!validator.validate()) {
            playSoundTask.playOtherSound();
            showMessage(validator.getResult(), MessageType.ERROR);
            EditText editText;
            // The field to focus is picked from keywords in the validator's message, tested in
            // this order, with "password" matched case-insensitively. If no keyword matches, the
            // message is shown but focus stays where it is.
            if (validator.getResult().contains("Username")) {
                editText = usernameView;
            } else if (validator.getResult().contains("First Name")) {
                editText = firstNameView;
            } else if (validator.getResult().contains("Last Name")) {
                editText = lastNameView;
            } else if (validator.getResult().contains("Email")) {
                editText = emailView;
            } else if (validator.getResult().toLowerCase().contains("password")) {
                editText = passwordView;
            } else {
                return;
            }
            editText.requestFocus();
            return;
        }
        ((BaseCEActivity) getActivity()).getServiceHelper()
                .sendRegistrationRequest((BaseCEActivity) getActivity(), userName.replaceAll("\\.", ""),
                passwordView.getText().toString(), firstNameView.getText().toString(),
                lastNameView.getText().toString(), emailView.getText().toString(), null);
        ((AuthActivity) getActivity()).hideKeyboard(usernameView);
    }

    @Override
    public void onServiceCallback(int requestCode, Intent intent, int resultCode, Bundle resultData) {
        ((BaseCEActivity) getActivity()).dismissDialog();
        String message;
        MessageType messageType;
        // A zero result that is not an availability check means registration succeeded, so no
        // message is shown and register takes over.
        if (resultCode == 0 && !isUserExistRequest) {
            register();
            return;
        }
        // The flag is cleared first so the next callback is read as a registration result.
        if (isUserExistRequest) {
            isUserExistRequest = false;
            // A non-zero result here means the server did not find the user, so the name is free
            // and this is reported as a success.
            if (resultCode != 0) {
                Object object = resultData.get("response");
                // If the server says the user does not exist but a local record remains, that
                // record is deleted so register can insert a fresh one.
                if (object != null && object.equals("FAILED_NOT_EXISTS")) {
                    NativeAccountDAO nativeAccountDAO = new NativeAccountJsonDAOImpl();
                    if (nativeAccountDAO.getUser(userName) != null) {
                        LOGGER.error("Account was deleted via external way that`s why we need to delete it from our database before creating new account");
                        nativeAccountDAO.deleteUser(userName);
                    }
                }
                playSoundTask.playNewMsgSound();
                message = getString(R.string.user_name_not_registered);
                messageType = MessageType.SUCCESS;
            } else {
                // A zero result for the find-user request means the name is already taken.
                message = getString(R.string.user_already_exist);
                messageType = MessageType.ERROR;
            }
        } else {
            // A failed registration shows the server's error text from the result bundle.
            message = resultData.getString("error");
            messageType = MessageType.ERROR;
        }
        showMessage(message, messageType);
    }

    /**
     * The stored username has dots removed while displayUsername keeps them, so "john.doe" is
     * saved as "johndoe" and shown as "john.doe".
     */
    private void register() {
        NativeAccount account = new NativeAccount.Builder().username(userName.replaceAll("\\.", ""))
                .displayUsername(userName)
                .password(passwordView.getText().toString())
                .firstName(firstNameView.getText().toString())
                .lastName(lastNameView.getText().toString())
                .email(emailView.getText().toString())
                .build();

        NativeAccountSettings nativeAccountSettings = new NativeAccountSettings.Builder()
                .externalEmailAuth(false)
                .build();

        MailAccount mailAccount = MailAccount.fromNative(account);

        NativeAccountDAO nativeAccountDAO = new NativeAccountJsonDAOImpl();
        boolean userInserted = nativeAccountDAO.insertUser(account);
        // A failed insert or settings update is only logged. The flow still goes on to the mail
        // account and the welcome screen.
        if (!userInserted) {
            LOGGER.error("REGISTER: NATIVE ACCOUNT HAS NOT BEEN SAVED...");
        }

        boolean settingsUpdated = nativeAccountDAO.updateUserSettings(account.getUsername(), nativeAccountSettings);
        if (!settingsUpdated) {
            LOGGER.error("REGISTER: NATIVE ACCOUNT SETTINGS HAS NOT BEEN UPDATED...");
        }

        SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao().insert(mailAccount);
        // apply writes the registered flag asynchronously, and the preference is set before
        // leaving the screen.
        syranoPrefs.edit().isRegisteredAccount().put(true).apply();
        startActivity(new Intent(getActivity(), WelcomeActivity.class));
        // Finishing the host activity keeps back navigation from returning to this screen.
        getActivity().finish();
    }

    @Override
    public void showMessage(String message, MessageType messageType) {
        // This attaches again the focus listener that registerClicked removed, so username checks
        // work after any message.
        usernameView.setOnFocusChangeListener(this);

        Snackbar snackbar = Snackbar
                .make(mainScrollView, message, Snackbar.LENGTH_LONG);
        // SUCCESS gives light green and any other type gives red. The snackbar is anchored to the
        // scroll view, not to messageView.
        int colorId = messageType == MessageType.SUCCESS ? R.color.light_green : R.color.red;
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
        snackbar.show();
    }
}
