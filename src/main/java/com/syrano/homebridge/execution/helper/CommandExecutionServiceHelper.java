/*
 * Turns each app request into an Intent for CommandExecutionService and tracks it until its result
 * comes back. Every public send or try method takes a fresh id from an atomic counter and builds
 * an Intent whose ResultReceiver closes over that id. It adds request-specific extras, then
 * records the Intent in pendingActivities and starts the service. When the service reports through
 * the receiver, the pending entry is removed and every registered listener gets the id, the
 * original Intent, the result code and the Bundle. Callers therefore register a listener and
 * compare the returned id with the one in the callback.
 */
package com.syrano.homebridge.execution.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.database.model.MailAccount;
import com.syrano.homebridge.execution.handler.ExternalAccountHandler;
import com.syrano.homebridge.execution.handler.SyranoDataGatewayHandler;
import com.syrano.homebridge.execution.handler.SyranoServiceHandler;
import com.syrano.homebridge.execution.listener.CommandExecutionCallbackListener;
import com.syrano.homebridge.execution.service.CommandExecutionService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CommandExecutionServiceHelper {

  /**
   * Source of request ids; it starts at 0 and rises by one for each request.
   */
  private AtomicInteger idCounter = new AtomicInteger();
  /**
   * Maps a request id to its Intent while that request awaits a result; the presence of a key is
   * exactly what isPending tests.
   */
  private SparseArray<Intent> pendingActivities = new SparseArray<Intent>();
  private Application application;
  /**
   * Every listener here is told about every finished request, not only its own, so each listener
   * must filter by request id.
   */
  private ArrayList<CommandExecutionCallbackListener> currentListeners = new ArrayList<CommandExecutionCallbackListener>();

  public CommandExecutionServiceHelper(Application application) {
    this.application = application;
  }

  private int createId() {
    // getAndIncrement returns the old value, so the first id is 0, the next 1, and so on, with no
    // two calls getting the same value even across threads.
    return idCounter.getAndIncrement();
  }

  private Intent createIntent(final Context context, String action, final int requestId) {
    Intent intent = new Intent(context, CommandExecutionService.class);
    intent.setAction(action);
    // new Handler() binds to the looper of the thread calling createIntent, so onReceiveResult
    // runs on that thread; the receiver travels inside the Intent for the service to call.
    intent.putExtra(CommandExecutionService.EXTRA_STATUS_RECEIVER, new ResultReceiver(new Handler()) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Fetched before the removal below so listeners still receive the original Intent.
        Intent intent = pendingActivities.get(requestId);
        // Only the first result for an id is delivered; once the entry is removed, later results
        // for the same id are dropped.
        if (isPending(requestId)) {
          pendingActivities.remove(requestId);
          for (CommandExecutionCallbackListener listener : currentListeners) {
            if (listener != null) {
              listener.onServiceCallback(requestId, intent, resultCode, resultData);
            }
          }
        }
      }
    });
    return intent;
  }
  
  private int runRequest(int requestId, Intent intent){
    // Recorded before the service starts so the result callback finds the id pending; append suits
    // keys that only grow, as these ids do.
    pendingActivities.append(requestId, intent);
    application.startService(intent);
    return requestId;
  }
  
  //----------------- Method for integration to CommandExecutionCallbackListener;

  public void addListener(CommandExecutionCallbackListener l) {
    currentListeners.add(l);
  }
  
  /**
   * True from runRequest until the first result for the id arrives; an id never issued gives
   * false.
   */
  public boolean isPending(int requestId){
    return pendingActivities.get(requestId) != null;
  }

  public void removeListener(CommandExecutionCallbackListener l) {
    currentListeners.remove(l);
  }

  //----------------- All methods which sends intents follow below

  public int saveExternalAccountAdvSettings(MailAccount account) {
    int id = createId();
    Intent intent = createIntent(application, ExternalAccountHandler.ACTION_SAVE_ADVANCED_SETTINGS, id);
    intent.putExtra(ExternalAccountHandler.EXTRA_ACCOUNT, account);
    // The returned id is the one listeners receive in onServiceCallback for this request; the
    // other send and try methods return theirs the same way.
    return runRequest(id, intent);
  }

  public int sendDeleteAccountRequest(int userId, String login, String password) {
    int id = createId();
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_DELETE, id);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_ID, userId);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, login);
    // The password goes under EXTRAS_STRING rather than EXTRAS_PASSWORD, so the handler for this
    // action must read it from that key.
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_STRING, password);
    return runRequest(id, intent);
  }

  public int sendFindUserRequest(BaseCEActivity activity, String query) {
    int id = createId();
    // The activity shows its dialog and stores this id before the service starts, so it can match
    // the later callback to its own request.
    activity.showDialog();
    activity.setRequestId(id);
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_FIND, id);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, query);
    return runRequest(id, intent);
  }
  
  
  public int sendGetInviteNumber(MailAccount mailAccount) {
    int id = createId();
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_GET_INVITE_COUNT, id);
    // mailAccount must not be null, since the credentials are read from its incoming-server
    // getters.
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, mailAccount.getInServerUsername());
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_PASSWORD, mailAccount.getInServerPassword());
    return runRequest(id, intent);
  }

  /**
   * The account is com.syrano.homebridge.database.MailAccount, not the model class used by the
   * other methods.
   */
  public int sendInvite(BaseCEActivity activity, com.syrano.homebridge.database.MailAccount account, String name) {
    int id = createId();
    activity.showDialog();
    activity.setRequestId(id);
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_SEND_INVITE, id);
    // The sender's first and last names are joined by one space under the username key, so "Ann"
    // and "Lee" give "Ann Lee"; the recipient goes under EXTRAS_TO.
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, account.getFirstName() + " " + account.getLastName());
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_TO, name);
    return runRequest(id, intent);
  }

  public int sendLoginRequest(BaseCEActivity activity, String username, String password) {
    int id = createId();
    // Only the request id is stored; unlike find, invite, registration and restore, no dialog is
    // shown here.
    activity.setRequestId(id);
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_LOGIN, id);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, username);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_PASSWORD, password);
    return runRequest(id, intent);
  }

  public int sendRegistrationRequest(BaseCEActivity activity, String uname, String pass, String firstName, String lastName, String email, String invite) {
    int id = createId();
    activity.showDialog();
    activity.setRequestId(id);
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_REGISTER, id);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, uname);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_PASSWORD, pass);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_FIRST_NAME, firstName);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_LAST_NAME, lastName);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_EMAIL, email);
    // A null invite leaves the extra absent instead of storing a null value.
    if (invite != null) {
      intent.putExtra(SyranoDataGatewayHandler.EXTRAS_INVITE, invite);
    }
    return runRequest(id, intent);
  }

  public int sendRestorePasswordRequest(BaseCEActivity activity, String username) {
    int id = createId();
    activity.showDialog();
    activity.setRequestId(id);
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_RESTORE_PASSWORD, id);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, username);
    return runRequest(id, intent);
  }

  public int sendUpdateAccountRequest(String login, String password, String fName, String lName, String email, String newPassword) {
    int id = createId();
    Intent intent = createIntent(application, SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_UPDATE, id);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_USERNAME, login);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_PASSWORD, password);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_FIRST_NAME, fName);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_LAST_NAME, lName);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_EMAIL, email);
    intent.putExtra(SyranoDataGatewayHandler.EXTRAS_NEW_PASSWORD, newPassword);

    return runRequest(id, intent);
  }

  public int startService() {
    int id = createId();
    // Carries no extras; the action alone tells SyranoServiceHandler to start.
    Intent intent = createIntent(application, SyranoServiceHandler.ACTION_START_SERVICE, id);
    return runRequest(id, intent);
  }

  public int stopService() {
    int id = createId();
    Intent intent = createIntent(application, SyranoServiceHandler.ACTION_STOP_SERVICE, id);
    return runRequest(id, intent);
  }

  public int tryRemoveExternalAccount(MailAccount account) {
    int id = createId();
    Intent intent = createIntent(application, ExternalAccountHandler.ACTION_REMOVE_ACCOUNT, id);
    intent.putExtra(ExternalAccountHandler.EXTRA_ACCOUNT, account);
    return runRequest(id, intent);
  }
  
  

  public int trySaveExternalAccountSettings(MailAccount account) {
    int id = createId();
    Intent intent = createIntent(application, ExternalAccountHandler.ACTION_SAVE_SETTINGS, id);
    intent.putExtra(ExternalAccountHandler.EXTRA_ACCOUNT, account);
    return runRequest(id, intent);
  }
}
