/*
 * Sorts every To and CC address of an outgoing email into Syrano users and external addresses,
 * gathers the Syrano users' public keys, then decides how the email leaves. startTask clears the
 * shared builders and flags, looks up each address, and gets its key either through
 * sendDomainRequest or from the user response itself. It ends by calling savePublicKeys. That
 * method writes the gathered keys to one file and then, going by the flags, shows a dialog, sends
 * the email once, or sends two split copies. checkRecipientStatus is a separate one-address lookup
 * that reports through an EventBus event.
 */
package com.syrano.homebridge.execution;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.ComposeEmailActivity;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.net.SyranoDataGateway;
import com.syrano.homebridge.receiver.events.RecipientResultEvent;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.SyranoResponseParser;
import com.syrano.homebridge.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects recipient classification and public keys across one startTask run. The builders and
 * flags are instance state: the key and recipient builders, the recipient-kind flags and the
 * missing-key flag are cleared at the start of each startTask run, and the other flags only in the
 * savePublicKeys branch that reports them.
 */
@EBean
public class SaveRecipientKeysTask {
	private static final Logger LOGGER = LoggerFactory.getLogger(SaveRecipientKeysTask.class);

    /**
     * Each key is followed by the separator %&%&%&%&%&, so the written file holds the keys in
     * lookup order (To addresses before CC), each one ending with it.
     */
    private StringBuilder allPublicKeys = new StringBuilder();
    /**
     * Each address is followed by a comma, so two addresses give a list like "A,B,";
     * send2EmailsInsteadOne uses these lists as the recipient fields of the split copies.
     */
    private StringBuilder externalRecipients = new StringBuilder();
    private StringBuilder syranoRecipients = new StringBuilder();
    private StringBuilder externalCCRecipients = new StringBuilder();
    private StringBuilder syranoCCRecipients = new StringBuilder();
    /**
     * Set when a lookup or key request answers FAILED_CONNECTION; savePublicKeys checks it before
     * every other flag.
     */
    private boolean isKeyFailed = false;
    private boolean isExternalExist = false;
    /**
     * Set when a Syrano recipient's key could not be found or decoded.
     */
    private boolean isKeyNoExist = false;
    private boolean isSyranoRecipientExist = false;

    /**
     * SaveRecipientKeysTask_ fills this in when its context is a ComposeEmailActivity; every
     * dialog and every send goes through it.
     */
    @RootContext
    ComposeEmailActivity activity;

    private void dismissDialog() {
        activity.dismissDialog();
    }

    /**
     * Reads the key of a non-PRO user from the DATA entry, which is base64 JSON whose
     * Info.Certificate goes to hb_extractKeyFromCert. A DATA of "null" in any letter case marks
     * the key as missing. An absent DATA does the same, because its null reference throws and the
     * catch below handles it.
     */
    private void extractDataDynamicAccountResponse(String res, String address) {
        Map<String, String> mapBody = SyranoResponseParser.getMapFromResponse(res);
        String data = mapBody.get("DATA");
        try {
            if (!data.equalsIgnoreCase("null")) {
                JSONObject json = StringUtil.getJSONByBase64(data);
                String cert = getCertByJson(json);
                String publicKey = HomeBridgeManager.hb_extractKeyFromCert(cert);
                allPublicKeys.append(publicKey);
                allPublicKeys.append("%&%&%&%&%&");
            } else {
                isKeyNoExist = true;
            }
        } catch (Exception e) {
            isKeyNoExist = true;
            e.printStackTrace();
        }
    }

    /**
     * A missing KEY entry adds nothing and sets no flag, so this recipient is still counted as
     * having a key; a decode failure marks the key as absent.
     */
    private void extractDataPROAccountResponse(String res) {
        Map<String, String> mapBody = SyranoResponseParser.getMapFromResponse(res);
        String data64Encoded = mapBody.get("KEY");
        if (data64Encoded != null) {
            try {
                String key64Decoded = StringUtil.getStringByBase64(data64Encoded);
                allPublicKeys.append(key64Decoded);
                allPublicKeys.append("%&%&%&%&%&");
            } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                isKeyNoExist = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there is no Info object. A missing Certificate inside Info makes getString
     * throw JSONException, and the caller's catch then marks the key as missing.
     */
    private String getCertByJson(JSONObject json) throws JSONException {
        boolean flag = json.has("Info");
        String cert = null;
        if (!flag) {
            return null;
        }
        JSONObject infoJSON = json.getJSONObject("Info");
        cert = infoJSON.getString("Certificate");
        return cert;
    }

    /**
     * Checks whether the recipient is a PRO account: its DOMAIN does not
     * contain "false" or its DEVICE_TYPE is "pro".
     */
    private boolean isRecipientPro(Map<String, String> userInfo) {
        // Example: DOMAIN "false" with DEVICE_TYPE "Pro" is false here, then true after the
        // lowercase comparison; DOMAIN "true" counts as PRO whatever the device type.
        boolean isPRO = !userInfo.get("DOMAIN").contains("false");
        String deviceType = userInfo.get("DEVICE_TYPE");
        if (!isPRO) {
            isPRO = (deviceType != null && deviceType.toLowerCase().equals("pro"));
        }
        return isPRO;
    }

    /**
     * FileUtils.write replaces the file's contents. The buffer is emptied only after a successful
     * write, and with no keys the existing file is left untouched.
     */
    private void saveAllKeys2File() {
        if (!allPublicKeys.toString().isEmpty()) {
            try {
                FileUtils.write(new File(ContextConstants.PUBLIC_KEYS_PATH), allPublicKeys.toString(), Charset.forName("UTF-8"));
                allPublicKeys.setLength(0);
            } catch (IOException e) {
                LOGGER.error("Couldn't write public key to file" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * FAILED_CONNECTION raises isKeyFailed and FAILED_NOT_EXISTS marks the key missing; any other
     * reply is parsed for its KEY entry.
     */
    private void sendDomainRequest(String address) {
        String keyResponse = SyranoDataGateway.getProRecipientPublicKeys(address);
        if (keyResponse.equals("FAILED_CONNECTION")) {
            LOGGER.info("sendDomainRequest: recipient keys request failed for - " + address);
            isKeyFailed = true;
        } else if (keyResponse.equals("FAILED_NOT_EXISTS")) {
            isKeyNoExist = true;
        } else {
            extractDataPROAccountResponse(keyResponse);
        }
    }

    /**
     * isLocal is true only for replies that start with OK, so a connection failure is reported as
     * not local, and a null reply posts no event at all.
     */
    @Background
    public void checkRecipientStatus(String selectedRecipient, int currentViewId) {
        LOGGER.info("SaveRecipientKeysTask: send recipient keys request");
        String userResponse = SyranoDataGateway.findUser(selectedRecipient);
        LOGGER.info("SaveRecipientKeysTask: found recipient response = " + userResponse);
        if (userResponse != null) {
            RecipientResultEvent result = new RecipientResultEvent();
            result.setRecipient(selectedRecipient);
            result.setViewId(currentViewId);
            if (userResponse.startsWith("OK")) {
                result.setIsLocal(true);
            } else {
                result.setIsLocal(false);
                LOGGER.error("userResponse = " + userResponse);
            }
            EventBus.getDefault().post(result);
        }
    }


    /**
     * Outcome priority: connection failure first, then mixed Syrano and external recipients on a
     * non-HIPAA account, then a missing key, and only then sending.
     */
    @Background
    public void savePublicKeys(Email email) {
        dismissDialog();
        boolean isHipaa = email.getMailAccount().isHipaaAccount();

        if (isKeyFailed) {
            showKeyFailDialog(email);
            isKeyFailed = false;
            isSyranoRecipientExist = false;
        } else {
            // This runs before the mixed-recipient check, so keys are written even when a dialog
            // follows; in the connection-failure branch nothing is written.
            saveAllKeys2File();
            if (isExternalExist && isSyranoRecipientExist && !isHipaa) {
                String message = activity.getResources().getString(R.string.pro_has_external_user);
                showEditRecipientDialog(email, message, false);
                isExternalExist = false;
                isSyranoRecipientExist = false;
            } else if (isKeyNoExist) {
                String message = activity.getResources().getString(R.string.recipients_dont_have_key);
                // true is passed only for the missing-key dialog; the mixed-recipient dialog above
                // gets false.
                showEditRecipientDialog(email, message, true);
                isKeyNoExist = false;
            } else {
                // A non-HIPAA email with no Syrano recipient is sent unencrypted.
                if (!isSyranoRecipientExist && !isHipaa) {
                    email.setIsEncrypted(false);
                }
                // A HIPAA account may have external and Syrano recipients
                // at once; then two emails are sent instead of one
                if (isExternalExist && isHipaa) {
                    // An existing session key is kept, so an email that already carries one sends
                    // with that same key.
                    if(email.getSessionKey() == null) {
                        LOGGER.info("External recipient sessionKey generate started.");
                        email.setSessionKey(HomeBridgeManager.hb_generateSessionKey());
                    }

                    // Example: a HIPAA email with one Syrano and one external recipient is split
                    // into two; a HIPAA email with external recipients only is sent whole,
                    // carrying its session key.
                    if(isSyranoRecipientExist){
                        send2EmailsInsteadOne(email);
                    } else {
                        activity.sendEmailByTask(email);
                    }
                } else {
                    activity.sendEmailByTask(email);
                }
            }
        }
    }

    /**
     * Both copies are clones. The Syrano copy gets the Syrano To/CC lists and loses the session
     * key; the external copy gets the external lists and keeps it. The lists come from the latest
     * startTask, so this must run before the next run clears them.
     */
    @Background
    public void send2EmailsInsteadOne(Email email) {
        try {
            boolean isHipaa = email.getMailAccount().isHipaaAccount();

            Email syranoEmail = (Email)email.clone();
            Email externalEmail = (Email)email.clone();

            // a stored email's external copy is inserted as a new row
            if(email.getId() != null){
                externalEmail.setId(null);
                SyranoMobileApplication.getApplication(activity).getDaoSession().getEmailDao().insert(externalEmail);
            }

            syranoEmail.setRecipients(syranoRecipients.toString());
            syranoEmail.setSessionKey(null);
            syranoEmail.setCcRecipients(syranoCCRecipients.toString());

            externalEmail.setRecipients(externalRecipients.toString());
            externalEmail.setCcRecipients(externalCCRecipients.toString());

            // savePublicKeys calls this only for HIPAA accounts, so on that path the external copy
            // keeps its encryption flag.
            if(!isHipaa){
                externalEmail.setIsEncrypted(false);
            }

            // Both sends run one after the other on a single new thread, Syrano copy first.
            Thread task = new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.info("send2EmailsInsteadOne: Sending to syrano");
                    activity.sendEmailByTask(syranoEmail);
                    LOGGER.info("send2EmailsInsteadOne: Sending to external");
                    activity.sendEmailByTask(externalEmail);
                }
            });
            task.start();
        } catch (CloneNotSupportedException e) {
            LOGGER.error("send2EmailsInsteadOne: Couldn't clone email object" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * In SaveRecipientKeysTask_ this and showKeyFailDialog are posted to the UI thread, so
     * savePublicKeys can call them from its background thread.
     */
    @UiThread
    public void showEditRecipientDialog(Email email, String message, boolean decideFlag) {
        activity.showEditRecipientDialog(email, message, decideFlag);
    }

    @UiThread
    public void showKeyFailDialog(Email email) {
        activity.showKeyFailDialog(email);
    }

    /**
     * findUser results are handled as follows: OK means a Syrano user whose key is fetched and
     * whose address joins the Syrano list, FAILED_NOT_EXISTS puts the address on the external
     * list, and FAILED_CONNECTION sets isKeyFailed. Any other reply, or null, leaves the address
     * off every list. Example: To holding A (found) and B (unknown) gives syranoRecipients "A,"
     * and externalRecipients "B,".
     */
    @Background
    public void startTask(Email email) {
        InternetAddress[] recipientArr = new InternetAddress[0];
        InternetAddress[] cCRecipientArr = new InternetAddress[0];
        allPublicKeys.setLength(0);
        externalRecipients.setLength(0);
        syranoRecipients.setLength(0);
        externalCCRecipients.setLength(0);
        syranoCCRecipients.setLength(0);
        isExternalExist = false;
        isSyranoRecipientExist = false;
        isKeyNoExist = false;
        
        // If the To list fails to parse, neither array is reassigned and both stay empty. If only
        // the CC list fails, the To addresses are still processed.
        try {
            recipientArr = InternetAddress.parse(email.getRecipients());
            cCRecipientArr = InternetAddress.parse(email.getCcRecipients());
        } catch (AddressException e) {
            e.printStackTrace();
        }

        for (InternetAddress recipientT : recipientArr) {
            String address = recipientT.getAddress();
            if (address == null || address.isEmpty()) {
                continue;
            }
            LOGGER.info("SaveRecipientKeysTask: send recipient keys request");
            String userResponse = SyranoDataGateway.findUser(address);
            LOGGER.info("SaveRecipientKeysTask: find recipient response = " + userResponse);
            if (userResponse != null) {
                if (userResponse.startsWith("OK")) {
                    Map<String, String> mapBody = SyranoResponseParser.getMapFromResponse(userResponse);
                    boolean isPro = isRecipientPro(mapBody);
                    if (isPro) {
                        sendDomainRequest(address);
                    } else {
                        extractDataDynamicAccountResponse(userResponse, address);
                    }
                    // This is set even when the key step failed, so the address is still listed as
                    // a Syrano recipient.
                    isSyranoRecipientExist = true;
                    syranoRecipients.append(address).append(",");
                } else if (userResponse.equals("FAILED_CONNECTION")) {
                    isKeyFailed = true;
                } else if (userResponse.equals("FAILED_NOT_EXISTS")) {
                    isExternalExist = true;
                    externalRecipients.append(address).append(",");
                }
            }
        }
        // CC addresses go through the same checks but are added to the CC lists.
        for (InternetAddress recipientT : cCRecipientArr) {
            String address = recipientT.getAddress();
            if (address == null || address.isEmpty()) {
                continue;
            }
            LOGGER.info("SaveRecipientKeysTask: send cCRecipient keys request");
            String userResponse = SyranoDataGateway.findUser(address);
            LOGGER.info("SaveRecipientKeysTask: find CC recipient response = " + userResponse);
            if (userResponse != null) {
                if (userResponse.startsWith("OK")) {

                    Map<String, String> mapBody = SyranoResponseParser.getMapFromResponse(userResponse);
                    boolean isPro = isRecipientPro(mapBody);
                    if (isPro) {
                        sendDomainRequest(address);
                    } else {
                        extractDataDynamicAccountResponse(userResponse, address);
                    }
                    isSyranoRecipientExist = true;
                    syranoCCRecipients.append(address).append(",");
                } else if (userResponse.equals("FAILED_CONNECTION")) {
                    isKeyFailed = true;
                } else if (userResponse.equals("FAILED_NOT_EXISTS")) {
                    isExternalExist = true;
                    externalCCRecipients.append(address).append(",");
                }
            }
        }

        // Called on this instance, so in SaveRecipientKeysTask_ it is queued as a further
        // background task instead of running inline.
        savePublicKeys(email);
    }
}
