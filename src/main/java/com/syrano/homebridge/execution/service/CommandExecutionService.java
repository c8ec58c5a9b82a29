/*
 * Runs queued requests off the main thread and dispatches each one to the handler for its action.
 * As an IntentService it processes one Intent at a time on a worker thread. It lowers that thread
 * to background priority and reads the ResultReceiver the sender packed in. It then passes the
 * Intent, a context and the receiver to a newly created handler. Actions are grouped by handler
 * class: gateway account and invite actions, service start and stop, and external account settings
 * or removal.
 */
package com.syrano.homebridge.execution.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.execution.handler.ExternalAccountHandler;
import com.syrano.homebridge.execution.handler.SyranoDataGatewayHandler;
import com.syrano.homebridge.execution.handler.SyranoServiceHandler;

public class CommandExecutionService extends IntentService {

  // Intent extras
  public static final String EXTRA_STATUS_RECEIVER = ExtrasNames.PACKAGE_NAME + ".EXTRA_STATUS_RECEIVER";

  public CommandExecutionService() {
    // The string only names the worker thread.
    super("SyranoMobile");
  }

  private ResultReceiver getReceiver(Intent intent) {
    // Gives null when the sender packed no receiver, and handlers get that null as is.
    return (ResultReceiver) intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
//    run handlers at background priority
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    
    String action = intent.getAction();
    // A null or empty action, like an unmatched one, runs no handler and sends no result, so the
    // helper keeps that id pending.
    if (!TextUtils.isEmpty(action)) {
      ResultReceiver receiver = getReceiver(intent);

      if (SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_REGISTER.equals(action) ||
              SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_LOGIN.equals(action) ||
              SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_UPDATE.equals(action) ||
              SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_DELETE.equals(action) ||
              SyranoDataGatewayHandler.ACTION_RESTORE_PASSWORD.equals(action) ||
              SyranoDataGatewayHandler.ACTION_SEND_INVITE.equals(action) ||
              SyranoDataGatewayHandler.ACTION_GET_INVITE_COUNT.equals(action) ||
              SyranoDataGatewayHandler.ACTION_HOMEBRIDGE_FIND.equals(action)
              ) {
        
        // The gateway handler gets the application context, while the other two handlers get the
        // Application itself.
        new SyranoDataGatewayHandler().execute(intent, getApplicationContext(), receiver);
      } else if ((SyranoServiceHandler.ACTION_START_SERVICE.equals(action))
              || (SyranoServiceHandler.ACTION_STOP_SERVICE.equals(action))) {
        new SyranoServiceHandler().execute(intent, getApplication(), receiver);
      } else if ((ExternalAccountHandler.ACTION_SAVE_SETTINGS.equals(action))
              || (ExternalAccountHandler.ACTION_SAVE_ADVANCED_SETTINGS.equals(action))
              || (ExternalAccountHandler.ACTION_REMOVE_ACCOUNT.equals(action))) {
        new ExternalAccountHandler().execute(intent, getApplication(), receiver);
      }
    }
  }
  
  
}
