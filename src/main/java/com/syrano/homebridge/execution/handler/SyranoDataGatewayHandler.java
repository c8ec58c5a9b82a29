/*
 * Runs account commands against the remote gateway and the local databases, choosing the command
 * by the intent's action string and reading its inputs from string extras. Each gateway branch
 * calls one SyranoDataGateway method, stores the raw reply in a Bundle under "response", and sends
 * RESPONSE_SUCCESS when the reply starts with "OK". Otherwise it adds a readable "error" and falls
 * through to one shared failure send. The update branch also rewrites the local account records.
 * The delete branch removes the mail account, its folders, the user's box files and the account,
 * and stops HomeBridgeService when that was the last account. Callers must go through execute so
 * that sendUpdate has a receiver to send to.
 */
package com.syrano.homebridge.execution.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.dao.AccountsDAO;
import com.syrano.homebridge.database.dao.BoxDAO;
import com.syrano.homebridge.database.helper.HelperFactory;
import com.syrano.homebridge.database.model.Account;
import com.syrano.homebridge.database.model.Box;
import com.syrano.homebridge.database.model.Folder;
import com.syrano.homebridge.database.model.MailAccount;
import com.syrano.homebridge.net.SyranoDataGateway;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyranoDataGatewayHandler extends BaseCommandExecutionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SyranoDataGatewayHandler.class);

    /**
     * Every action is this prefix plus a suffix, for example PACKAGE_NAME +
     * ".SYRANO_DATA_GATEWAY_ACTION.HOMEBRIDGE_LOGIN". Senders must use the constants, since
     * doExecute matches the action with exact equals.
     */
    private final static String ACTION = ExtrasNames.PACKAGE_NAME + ".SYRANO_DATA_GATEWAY_ACTION";
    private final static String EXTRAS = ExtrasNames.PACKAGE_NAME + ".SYRANO_DATA_GATEWAY_EXTRAS";

    public final static String ACTION_HOMEBRIDGE_REGISTER = ACTION + ".HOMEBRIDGE_REGISTER";
    public final static String ACTION_HOMEBRIDGE_UPDATE = ACTION + ".HOMEBRIDGE_UPDATE";
    public final static String ACTION_HOMEBRIDGE_DELETE = ACTION + ".HOMEBRIDGE_DELETE";
    public final static String ACTION_HOMEBRIDGE_LOGIN = ACTION + ".HOMEBRIDGE_LOGIN";
    public final static String ACTION_RESTORE_PASSWORD = ACTION + ".RESTORE_PASSWORD";
    public final static String ACTION_SEND_INVITE = ACTION + ".SEND_INVITE";
    public final static String ACTION_HOMEBRIDGE_FIND = ACTION + ".HOMEBRIDGE_FIND";
    public final static String ACTION_GET_INVITE_COUNT = ACTION + ".GET_INVITE_COUNT";

    /**
     * EXTRAS_USERNAME also carries a username-or-email for restore and find. For delete,
     * EXTRAS_STRING carries the mail address and EXTRAS_ID carries the user id whose boxes are
     * removed.
     */
    public final static String EXTRAS_USERNAME = EXTRAS + ".USERNAME";
    public final static String EXTRAS_PASSWORD = EXTRAS + ".PASSWORD";
    public final static String EXTRAS_FIRST_NAME = EXTRAS + ".FIRST_NAME";
    public final static String EXTRAS_LAST_NAME = EXTRAS + ".LAST_NAME";
    public final static String EXTRAS_EMAIL = EXTRAS + ".EMAIL";
    public final static String EXTRAS_NEW_PASSWORD = EXTRAS + ".NEW_PASSWORD";
    public final static String EXTRAS_ID = EXTRAS + ".ID";
    public final static String EXTRAS_STRING = EXTRAS + ".STRING";
    public final static String EXTRAS_TO = EXTRAS + ".TO";
    public final static String EXTRAS_INVITE = EXTRAS + ".INVITE";

    private SyranoMobilePrefsFile_ syranoPrefs;

  @Override
  public void doExecute(Intent intent, Context context, ResultReceiver commandExecutionCallback) {
      // There is one Bundle per call, and every outcome sends it: "response" holds the gateway
      // reply and "error" holds a message the user can read.
      Bundle data = new Bundle();

      // Any exception thrown inside a branch skips the remaining steps and ends in the catch
      // below, which reports failure.
      try {
          if (ACTION_HOMEBRIDGE_REGISTER.equals(intent.getAction())) {
              String username = intent.getStringExtra(EXTRAS_USERNAME);
              String password = intent.getStringExtra(EXTRAS_PASSWORD);
              String firstName = intent.getStringExtra(EXTRAS_FIRST_NAME);
              String lastName = intent.getStringExtra(EXTRAS_LAST_NAME);
              String email = intent.getStringExtra(EXTRAS_EMAIL);
              String inviteCode = intent.getStringExtra(EXTRAS_INVITE);

              // The argument order is not the order the extras are read in: password goes after
              // the names, then email and the invite code.
              String responseString = SyranoDataGateway.registerHomeBridge(
                      context.getResources(),
                      username,
                      firstName,
                      lastName,
                      password,
                      email,
                      inviteCode);

              // The reply is stored before it is checked, so a failure also carries the raw server
              // text, or a null when there was no reply.
              data.putString("response", responseString);

              // A null reply is treated as no connection. "FAILED_EXISTS" maps to the
              // duplicate-account message, and any other non-"OK" text maps to the internal-error
              // message.
              if (responseString != null) {
                  // Only the prefix counts, so "OK" followed by any payload is a success. The
                  // method returns here so that the failure send at the end does not also run.
                  if (responseString.startsWith("OK")) {
                      sendUpdate(RESPONSE_SUCCESS, data);
                      return;
                  } else if (responseString.equals("FAILED_EXISTS")) {
                      data.putString("error", "Account already exists");
                  } else {
                      data.putString("error", "Server Internal Error. Please send report");
                  }
              } else {
                  data.putString("error", "Please check your internet connection");
              }
          } else if (ACTION_SEND_INVITE.equals(intent.getAction())) {
              String username = intent.getStringExtra(EXTRAS_USERNAME);
              String to = intent.getStringExtra(EXTRAS_TO);

              String responseString = SyranoDataGateway.sendInvite(username, to);

              data.putString("response", responseString);

              // Any reply that does not begin with "OK" gets the generic "error" text.
              if (responseString.startsWith("OK")) {
                  sendUpdate(RESPONSE_SUCCESS, data);
                  return;
              } else {
                  data.putString("error", "error");
              }
          } else if (ACTION_GET_INVITE_COUNT.equals(intent.getAction())) {
              String username = intent.getStringExtra(EXTRAS_USERNAME);
              String password = intent.getStringExtra(EXTRAS_PASSWORD);

              String responseString = SyranoDataGateway.sendGetInviteCount(username, password);

              data.putString("response", responseString);

              if (responseString.startsWith("OK")) {
                  sendUpdate(RESPONSE_SUCCESS, data);
                  return;
              } else {
                  data.putString("error", "error");
              }
          } else if (ACTION_HOMEBRIDGE_LOGIN.equals(intent.getAction())) {
              String username = intent.getStringExtra(EXTRAS_USERNAME);
              String password = intent.getStringExtra(EXTRAS_PASSWORD);

              String responseString = SyranoDataGateway.login(username, password);

              data.putString("response", responseString);

              // A null reply and a non-"OK" reply both count as failure.
              if (responseString != null && responseString.startsWith("OK")) {
                  sendUpdate(RESPONSE_SUCCESS, data);
                  return;
              } else {
                  // "FAILED_CONNECTION" is passed on as it is only when the reply is exactly that
                  // string. Any other failure, including null, becomes the login/password message.
                  data.putString("error",
                          responseString != null && responseString.equals("FAILED_CONNECTION") ?
                                  "FAILED_CONNECTION" : "Invalid login/password combination");
              }
          } else if (ACTION_RESTORE_PASSWORD.equals(intent.getAction())) {
              String usernameOrEmail = intent.getStringExtra(EXTRAS_USERNAME);

              String responseString = SyranoDataGateway.restorePassword(usernameOrEmail);

              data.putString("response", responseString);

              // Null is checked first, so the exact-string comparison below never runs on null.
              if (responseString != null && responseString.startsWith("OK")) {
                  sendUpdate(RESPONSE_SUCCESS, data);
                  return;
              } else if (responseString == null) {
                  data.putString("error", "Couldn't connect to registration server. Please check your internet connection.");
              } else if (responseString.equals("FAILED: ERROR=Account not found by email or name")) {
                  // This matches only that exact server text. Any other failing reply gets the
                  // generic restore message.
                  data.putString("error", "Couldn't find specified username");
              } else {
                  data.putString("error", "Couldn't restore your password.");
              }
          } else if (ACTION_HOMEBRIDGE_UPDATE.equals(intent.getAction())) {
              String username = intent.getStringExtra(EXTRAS_USERNAME);
              String password = intent.getStringExtra(EXTRAS_PASSWORD);
              String firstName = intent.getStringExtra(EXTRAS_FIRST_NAME);
              String lastName = intent.getStringExtra(EXTRAS_LAST_NAME);
              String email = intent.getStringExtra(EXTRAS_EMAIL);
              String newPassword = intent.getStringExtra(EXTRAS_NEW_PASSWORD);

              // Both gateway calls run before the check, so the password change is attempted even
              // when the profile update has already failed.
              String updateResponse = SyranoDataGateway.updateAccount(username, password, firstName, lastName, email);
              // When the new password equals the old one, the gateway call is skipped and "OK" is
              // used in its place. The account saved below then keeps the old password.
              String changePasswordResponse = newPassword.equals(password) ? "OK" :
                      SyranoDataGateway.changePassword(username, password, newPassword);
              // Local records are rewritten only when both replies start with "OK". If either
              // fails, nothing local changes.
              if (updateResponse.startsWith("OK") && changePasswordResponse.startsWith("OK")) {
                  // The local record is built with newPassword, so after success it matches the
                  // password on the server.
                  Account updatedAccount = new Account(username, newPassword, firstName, lastName, email);
                  AccountsDAO.getInstance(context).saveOrUpdateAccount(updatedAccount);
                  // A database error on the mail-account copy is only logged. The command still
                  // reports success because the server and the AccountsDAO record are already
                  // updated.
                  try {
                      HelperFactory.getHelper().getMailAccountDAO().saveOrUpdateFromHomeBridgeAccount(updatedAccount);
                  } catch (SQLException e) {
                      LOGGER.error("Failed to update account " + updatedAccount.toString() + " SQLException: " + e.getMessage());
                  }
                  sendUpdate(RESPONSE_SUCCESS, data);
                  return;
              } else {
                  data.putString("error", "Failed to update account");
              }
          } else if (ACTION_HOMEBRIDGE_DELETE.equals(intent.getAction())) {
              // If the extra is absent, the id is -1, and the box query runs with that value.
              Integer id = intent.getIntExtra(EXTRAS_ID, -1);
              String userName = intent.getStringExtra(EXTRAS_USERNAME);
              String emailAddress = intent.getStringExtra(EXTRAS_STRING);
              // An SQLException in this block is only logged. The box cleanup and account removal
              // below still run.
              try {
                  // Only the first account that matches the mail address is deleted.
                  MailAccount mailAccount = HelperFactory.getHelper().getMailAccountDAO().findByEmailAddressThroughRaw(emailAddress).get(0);
                  HelperFactory.getHelper().getEmailDAO().getAllEmailsByFolderCode(mailAccount.getId(), 1);
                  HelperFactory.getHelper().getEmailDAO().getAllExcept(mailAccount.getId(), 1);
                  List<Folder> folders = HelperFactory.getHelper().getFolderDAO().getFolders(mailAccount.getId());
                  // Folders are deleted before the mail account that owns them.
                  for (Folder folder: folders) {
                      HelperFactory.getHelper().getFolderDAO().delete(folder);
                  }
                  HelperFactory.getHelper().getMailAccountDAO().delete(mailAccount);
              } catch (SQLException e) {
                  LOGGER.error("Exception deleting mail account");
              }

              // File deletion and record deletion are separate steps, so a box record is never
              // dropped while its file stays on disk.
              List<Box> boxes = BoxDAO.getInstance(context).getAllBoxByUserId(id);
              boolean allBoxDeletedSuccessfully = true;
              for (Box box : boxes) {
                  // deleteQuietly returns false instead of throwing, and &= keeps the flag false
                  // once any file fails. With three boxes where the second fails, the third is
                  // still deleted but the flag ends false. An empty list leaves the flag true.
                  allBoxDeletedSuccessfully &= FileUtils.deleteQuietly(new File(box.filePath()));
              }
              // If any file deletion failed, none of the box records are removed, including
              // records for files that were deleted.
              if (allBoxDeletedSuccessfully) {
                  BoxDAO.getInstance(context).deleteAll(boxes);
                  LOGGER.info("all boxes were deleted successfully");
              } else {
                  LOGGER.error("not all boxes were deleted successfully");
              }
              // the service is stopped when the last account is removed
              boolean stopService = (AccountsDAO.getInstance(context).getAllAccounts().size() == 1);
              // The counted total is read before this removal, so a count of 1 means the account
              // being removed is the last one. Reading it afterwards would give 0. The name is
              // passed with every dot stripped, so "john.doe" is removed as "johndoe".
              AccountsDAO.getInstance(context).removeAccount(userName.replaceAll("\\.", ""));
              // The service is stopped only when it is running and no account remains.
              if (stopService && ServiceDetector.isHBServiceRunning(context)) {
                  LOGGER.info("stopHBService() executed");
                  context.stopService(new Intent(context, HomeBridgeService.class));
              }
              // Delete always reports success, even when the mail-account or box cleanup failed,
              // because those failures are only logged.
              sendUpdate(RESPONSE_SUCCESS, data);
              return;
          } else if (ACTION_HOMEBRIDGE_FIND.equals(intent.getAction())) {
              String usernameOrEmail = intent.getStringExtra(EXTRAS_USERNAME);

              String responseString = SyranoDataGateway.findUser(usernameOrEmail);

              data.putString("response", responseString);

              // Uses the same pattern as login: only a non-null reply starting with "OK" succeeds.
              if (responseString != null && responseString.startsWith("OK")) {
                  sendUpdate(RESPONSE_SUCCESS, data);
                  return;
              } else {
                  // An exact "FAILED_CONNECTION" reply passes through unchanged. Null and every
                  // other failure become the not-found message.
                  data.putString("error",
                          responseString != null && responseString.equals("FAILED_CONNECTION") ?
                                  "FAILED_CONNECTION" : "User not found on Server");
              }
          } else {
              // An unrecognised action returns without calling sendUpdate, so the receiver gets
              // nothing and getResult keeps its earlier value.
              return;
          }
          // Every branch that did not return on success reaches this line with its "error" already
          // set.
          sendUpdate(RESPONSE_FAILURE, data);
      } catch (Exception e) {
          // Only the exception message is logged here, and the stack trace is printed separately
          // on the next line.
          LOGGER.error("Exception: " + e.getMessage());
          ThrowableExtension.printStackTrace(e);
          // Overwrites any reply a branch had already stored, so the receiver always finds an
          // empty string under "response" after an exception.
          data.putString("response", "");
          data.putString("error", "Couldn't connect to the server");
          sendUpdate(RESPONSE_FAILURE, data);
      }
  }
}
