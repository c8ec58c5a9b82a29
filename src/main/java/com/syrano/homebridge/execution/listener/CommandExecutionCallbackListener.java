/*
 * Receives the outcome of a helper request, with its id, original Intent, result code and data.
 */
package com.syrano.homebridge.execution.listener;

import android.content.Intent;
import android.os.Bundle;

public interface CommandExecutionCallbackListener {

  public void onServiceCallback(int requestId, Intent request, int resultCode, Bundle data);

}
