/*
 * Signs a user in through a two-step exchange with the activity's service helper.
 * sendFindUserRequest checks the typed username, and its reply reaches onServiceCallback while
 * isAccountTypeIdentified is false. That reply decides whether the account is pro: a pro account
 * is built from settings encoded in the reply and passed to the activity; otherwise a login
 * request is sent and the flag is set, so the next reply goes to authenticate. authenticate stores
 * or refreshes a local native account record and a mail account row, starts the next screen, sends
 * the device token in the background and finishes the activity. Errors and pausing reset the flow,
 * and the forgot and create buttons swap in other fragments.
 */
package com.syrano.homebridge.fragment.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.AuthActivity;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.StartingSettingsActivity_;
import com.syrano.homebridge.activity.WelcomeActivity;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountDAO;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.database.homebridge.NativeAccountSettings;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.fragment.BaseCEFragment;
import com.syrano.homebridge.net.SyranoDataGateway;
import com.syrano.homebridge.util.SyranoResponseParser;
import com.syrano.homebridge.util.StringUtil;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_auth_login)
public class LoginFragment extends BaseCEFragment implements View.OnClickListener {

    @ViewById(R.id.username_view)
    public EditText usernameView;

    @ViewById(R.id.password_view)
    public EditText passwordView;

    @ViewById(R.id.create_account)
    public Button createAccountBtn;

    @ViewById(R.id.forgot_passw)
    public Button forgotPasswBtn;

    @ViewById(R.id.message_view)
    public TextView messageView;

    @Bean
    public PlaySoundTask playSoundTask;

    @Pref
    protected SyranoMobilePrefsFile_ syranoPrefs;

    /**
     * Decides which step a successful callback belongs to: false means the reply answers the
     * find-user request, true means it answers the login request. Reset on pause and on every
     * error message.
     */
    boolean isAccountTypeIdentified = false;

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginFragment.class);

    @AfterViews
    public void afterViews() {
        setHasOptionsMenu(true);
        ((AuthActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AuthActivity) getActivity()).setActionBarTitle(getString(R.string.title_log_in));
        forgotPasswBtn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        usernameView.requestFocus();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.forgot_passw:
                showForgotPasswordFragment();
                break;
            case R.id.create_account:
                showCreateAccountFragment();
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_login, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.item_login:
                sendFindUserRequest();
                return true;

            case R.id.item_send_report:
                ((AuthActivity) getActivity()).sendReport();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen restarts the flow, so the next successful reply is treated as a
        // find-user reply.
        isAccountTypeIdentified = false;
    }

    @Override
    public void onServiceCallback(int receiverType, Intent callbackIntent, int resultCode, Bundle data) {
        if (resultCode == 0) {
            String response = data.getString("response");
            Map<String, String> userInfo = SyranoResponseParser.getMapFromResponse(response);

            // Example: a first reply whose DOMAIN contains "false" and whose device type is not
            // pro sends the login request. The second reply, with the flag now true, reaches
            // authenticate.
            if (!isAccountTypeIdentified) {
                if (!isUserPro(userInfo)) {
                    sendLoginRequest();
                    isAccountTypeIdentified = true;
                } else {
                    try {
                        // Any exception from parsing or from the activity's check is logged and
                        // shown as the generic invalid-credentials message, which also resets the
                        // flag.
                        MailAccount newAccount = parseUserJson(userInfo);
                        ((AuthActivity) getActivity()).checkAccount(newAccount);
                    } catch (Exception e) {
                        LOGGER.error("Exception: " + e.getMessage());
                        ThrowableExtension.printStackTrace(e);
                        showMessage(getString(R.string.validation_invalid_auth), MessageType.ERROR);
                    }
                }
            } else {
                authenticate(userInfo);
            }
        } else {
            String errorDescription = data.getString("error");

            // Only the FAILED_CONNECTION code gets its own text. Any other error, including a
            // missing one, is shown as invalid credentials.
            if (errorDescription != null && errorDescription.equals("FAILED_CONNECTION"))
                errorDescription = getString(R.string.failed_connection);
            else
                errorDescription = getString(R.string.validation_invalid_auth);

            showMessage(errorDescription, MessageType.ERROR);
        }

    }

    public void authenticate(Map<String, String> userInfo) {
        // The local key is the lowercase name with the default domain stripped and all dots
        // removed, so "J.Smith" becomes "jsmith". The display username keeps the dots.
        String nativeUsername = usernameView.getText().toString().trim().toLowerCase();
        if (nativeUsername.endsWith("@mail.example")){
            nativeUsername = nativeUsername.substring(0, nativeUsername.indexOf('@'));
        }
        nativeUsername = nativeUsername.replaceAll("\\.", "");
        nativeUsername = nativeUsername.toLowerCase();

        // Missing profile fields become empty strings before they go into the builder.
        String firstName = userInfo.get("FIRST_NAME");
        if (firstName == null) {
            firstName = "";
        }

        String lastName = userInfo.get("LAST_NAME");
        if (lastName == null) {
            lastName = "";
        }

        String extEmail = userInfo.get("EMAIL");
        if (extEmail == null) {
            extEmail = "";
        }

        NativeAccount nativeAccount = new NativeAccount.Builder()
                        .username(nativeUsername)
                        .displayUsername(usernameView.getText().toString().trim().toLowerCase())
                        .password(passwordView.getText().toString().trim())
                        .firstName(firstName)
                        .lastName(lastName)
                        .email(extEmail)
                        .build();

        NativeAccountSettings nativeAccountSettings = new NativeAccountSettings.Builder()
                .externalEmailAuth(false)
                .build();

        LOGGER.info("CHECKING: Auth Username: " + usernameView.getText().toString().trim().toLowerCase());

        NativeAccountDAO nativeAccountDB = new NativeAccountJsonDAOImpl();
        MailAccountDao mailAccountDao = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao();

        // With no stored record, the account is inserted and its settings saved; only a failed
        // insert stops the login. An existing record is rewritten only when it differs from the
        // fresh one, and it must then be enabled.
        NativeAccount accFromfile=nativeAccountDB.getUser(nativeUsername);
        if(accFromfile==null){
            if(nativeAccountDB.insertUser(nativeAccount)){
               if(!nativeAccountDB.updateUserSettings(nativeAccount.getUsername(), nativeAccountSettings)) {
                   LOGGER.error("LOGIN: NATIVE ACCOUNT SETTINGS HAS NOT BEEN UPDATED...");
               }
            } else {
                LOGGER.error("LOGIN: NATIVE ACCOUNT HAS NOT BEEN SAVED...");
                showMessage("Account cannot be saved", MessageType.ERROR);
                return;
            }
        } else {
            if (!nativeAccount.equals(accFromfile)){
                LOGGER.info("Native HB account data is old... Need to update");
                if(!nativeAccountDB.updateUser(nativeAccount)) {
                    LOGGER.error("UPDATE_NATIVE_USER_UPDATE");
                    showMessage("Account cannot be updated", MessageType.ERROR);
                    return;
                }
            }
            if(!nativeAccountDB.enableUser(nativeUsername)) {
                LOGGER.error("LOGIN: NATIVE ACCOUNT HAS NOT BEEN ENABLED...");
                showMessage("Account cannot be enabled", MessageType.ERROR);
                return;
            }
        }

        MailAccount manualAccount;

        // count of stored mail accounts with this incoming server username
        long cnt = mailAccountDao.queryBuilder()
                .where(MailAccountDao.Properties.InServerUsername.eq(nativeUsername)).buildCount().count();
        // No mail row for this incoming username means a first sign-in here: a row is created from
        // the native account and the welcome screen opens. Otherwise the matching row is refreshed
        // and the starting-settings screen opens with the typed username.
        if(cnt == 0) {
            manualAccount = MailAccount.fromNative(nativeAccount);
            mailAccountDao.insert(manualAccount);
            startActivity(new Intent(getActivity(), WelcomeActivity.class));
        } else {
            manualAccount = mailAccountDao.queryBuilder()
                    .where(MailAccountDao.Properties.InServerUsername.eq(nativeUsername)).unique();
            manualAccount = MailAccount.updateAccountFromNative(manualAccount, nativeAccount);
            mailAccountDao.update(manualAccount);
            StartingSettingsActivity_.intent(getActivity()).usernameExtra(usernameView.getText().toString().trim().toLowerCase()).start();
        }

        // The @Background annotation has the processor run this off the main thread, so finishing
        // the activity does not wait for the network call.
        sendDeviceTokenToServer(manualAccount);

        // Closes the hosting auth activity after the next screen has been started.
        getActivity().finish();
    }

    @Background
    public void sendDeviceTokenToServer(MailAccount manualAccount){
        // An empty stored token is only logged, and nothing is sent.
        String deviceToken = syranoPrefs.deviceToken().get();
        if(deviceToken.isEmpty()) {
            LOGGER.warn("Device token is EMPTY.....");
        } else {
            // The account's string form serves as the identity, together with the incoming server
            // password.
            String response = SyranoDataGateway.addDeviceToken(manualAccount.toString(), manualAccount.getInServerPassword(), deviceToken);
            LOGGER.info("ADD_DEVICE_TOKEN response = " + response);
        }
    }

    private boolean isUserHipaaAccount(Map<String, String> userInfo) {
        // parseBoolean yields true only for "true" in any letter case, so a missing HIPAA entry
        // counts as false.
        return (Boolean.parseBoolean(userInfo.get("HIPAA"))) ? true : false;
    }

    private MailAccount parseUserJson(Map<String, String> userInfo) throws Exception {
        MailAccount account;
        // DATA holds Base64-encoded JSON that must contain Settings with Incoming and Outgoing
        // objects, each with Host and ExternalPort. Anything missing throws.
        String proParams = userInfo.get("DATA");
        try {
            if(proParams == null || proParams.isEmpty()){
                throw new Exception("In register User data value = " + proParams);
            }

            JSONObject userJson = StringUtil.getJSONByBase64(proParams);
            if(!userJson.has("Settings")){
                throw new Exception("User data has not Settings attributes");
            }

            JSONObject settingsJson = userJson.getJSONObject("Settings");
            JSONObject inOutJson = settingsJson.getJSONObject("Incoming");
            JSONObject outOutJson = settingsJson.getJSONObject("Outgoing");

            String inServer = inOutJson.getString("Host").trim();
            int inPort = inOutJson.getInt("ExternalPort");
            String outServer = outOutJson.getString("Host").trim();
            int outPort = outOutJson.getInt("ExternalPort");

            account = createOrUpdateProAccount(userInfo.get("FIRST_NAME"), userInfo.get("LAST_NAME"),
                    inServer, inPort, outServer, outPort, isUserHipaaAccount(userInfo));
        } catch (Exception e) {
            LOGGER.error("ERROR: LoginFragment - while parsing JSON pro account parameters" + e.getMessage());
            ThrowableExtension.printStackTrace(e);
            // Every failure is logged and rethrown as a plain Exception carrying the message,
            // which onServiceCallback turns into the invalid-credentials message.
            throw new Exception("Exception = " + e.getMessage());
        }
        return account;
    }

    private MailAccount createOrUpdateProAccount(String suppliedFirstName, String suppliedLastName, String inServer, int inPort, String outServer, int outPort, boolean isHipaaAccount) {
        String suppliedUsername = usernameView.getText().toString().trim().toLowerCase();
        // Same normalisation as the find-user request: the part before '@' loses its dots and is
        // lowercased, then the typed domain (with its '@') is appended, or the default domain if
        // none was typed.
        String username = getPartBeforeAtUserName(suppliedUsername).replaceAll("\\.", "").toLowerCase() + getDomain(suppliedUsername);
        String password = passwordView.getText().toString().trim();
        MailAccount manualAccount;

        MailAccountDao mailAccountDao = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getMailAccountDao();
        long cnt = mailAccountDao.queryBuilder()
                .where(MailAccountDao.Properties.InServerUsername.eq(username)).buildCount().count();
        if(cnt == 0){
            manualAccount = new MailAccount();
        } else {
            manualAccount = mailAccountDao.queryBuilder()
                    .where(MailAccountDao.Properties.InServerUsername.eq(username)).unique();
        }

        // A null from the unique query is returned as is, before any field is set.
        if (manualAccount == null) {
            return null;
        }

        manualAccount.setProAccount(true);
        manualAccount.setHipaaAccount(isHipaaAccount);
        manualAccount.setInServerUsername(username);
        manualAccount.setInServerPassword(password);
        manualAccount.setInServerName(inServer);
        manualAccount.setInServerPort(inPort);
        // Both servers are marked secure for every pro account built here.
        manualAccount.setInServerSecure(true);

        // The outgoing username is the typed name, only trimmed and lowercased, unlike the
        // dot-free incoming username.
        manualAccount.setOutServerUsername(suppliedUsername);
        manualAccount.setOutServerPassword(password);
        manualAccount.setOutServerName(outServer);
        manualAccount.setOutServerPort(outPort);
        manualAccount.setOutServerSecure(true);

        manualAccount.setType(1);
        // Typed text that is not already a valid address gets the default domain appended.
        manualAccount.setEmailAddress(getValidEmail(suppliedUsername));

        manualAccount.setFirstName(suppliedFirstName);
        manualAccount.setLastName(suppliedLastName);
        manualAccount.setSignature(SyranoMobileApplication.getAppContext().getString(R.string.shazzlemail_signature));
        return manualAccount;
    }

    private String getPartBeforeAtUserName(String suppliedUsername){
        String username;
        String atSign = "@";
        // Returns the text before the first '@', or the whole text when there is none.
        int atIndex = suppliedUsername.indexOf(atSign.charAt(0));
        if(atIndex !=-1){
            username = suppliedUsername.substring(0, suppliedUsername.indexOf(atSign.charAt(0)));
        } else {
            username = suppliedUsername;
        }
        return username;
    }

    private String getDomain(String suppliedUsername) {
        String atSign = "@";
        String domain;
        // The returned domain keeps its leading '@', so "ann@corp" gives "@corp" and callers can
        // append it directly.
        int atIndex = suppliedUsername.indexOf(atSign.charAt(0));
        if(atIndex !=-1){
            domain = suppliedUsername.substring(suppliedUsername.indexOf(atSign.charAt(0)), suppliedUsername.length());
        } else{
            domain = "@mail.example";
        }
        return domain;
    }

    private String getValidEmail(String username) {
        String username2;
        if(Patterns.EMAIL_ADDRESS.matcher(username).matches()){
            username2 = username;
        } else {
            username2 = username + "@mail.example";
        }
        return username2;
    }

    private boolean isUserPro(Map<String, String> userInfo) {
        // An account is non-pro only when DOMAIN contains "false" and the device type is missing
        // or not "pro" in any letter case. Every other combination counts as pro.
        boolean domainIsFalse = userInfo.get("DOMAIN").contains("false");
        String deviceType = userInfo.get("DEVICE_TYPE");
        if (domainIsFalse && (deviceType == null || !deviceType.toLowerCase().equals("pro"))) {
            return false;
        } else {
            return true;
        }
    }

    private void dismissDialog() {
        ((AuthActivity) getActivity()).closeDialogs();
    }

    private void showForgotPasswordFragment() {
        replaceFragment(new ForgotPasswordFragment_());
    }

    private void showCreateAccountFragment() {
        replaceFragment(new RegisterFragment_());
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // The back-stack entry lets the back button return to the login screen.
        // commitAllowingStateLoss permits the commit even after the activity state has been saved.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void sendLoginRequest() {
        String usernamePro = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        // The login request carries only the part before '@', dot-free and lowercase. The
        // find-user request, by contrast, keeps the domain.
        String username = getPartBeforeAtUserName(usernamePro);
        ((BaseCEActivity) getActivity()).getServiceHelper()
                .sendLoginRequest((BaseCEActivity) getActivity(), username.replaceAll("\\.", "").toLowerCase(), password);
    }

    public void sendFindUserRequest() {
        messageView.setVisibility(View.GONE);
        Log.i("CHECKING", "Login Username: " +
                usernameView.getText().toString().trim().toLowerCase());

        String usernamePro = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        // These parts are computed before the empty checks and go unused when either check fails.
        String username = getPartBeforeAtUserName(usernamePro);
        String domain = getDomain(usernamePro);

        // The username is checked before the password, so at most one error shows. The password is
        // only checked for emptiness here and is not sent with this request.
        if (StringUtil.emptyString(usernamePro)) {
            showMessage("Username cannot be empty", MessageType.ERROR);
        } else if (StringUtil.emptyString(password)) {
            showMessage("Password cannot be empty", MessageType.ERROR);
        } else {
            ((BaseCEActivity) getActivity()).getServiceHelper()
                    .sendFindUserRequest((BaseCEActivity) getActivity(), username.replaceAll("\\.", "").toLowerCase() + domain);
            ((AuthActivity) getActivity()).hideKeyboard(usernameView);
        }

    }

    @Override
    public void showMessage(String text, MessageType type) {

        // The activity's dialogs are closed before every message, success or error.
        dismissDialog();

        if (type == MessageType.ERROR) {
            // An error restarts the two-step flow, so the next login begins with a find-user
            // request.
            isAccountTypeIdentified = false;
            playSoundTask.playOtherSound();
        }

        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        messageView.setTextColor(type.getForegroundColor());
        messageView.setBackgroundColor(type.getBackgroundColor());

    }

}
