/*
 * Gives every command handler a shared way to report back: execute stores the caller's
 * ResultReceiver and then runs the subclass's doExecute, which reports through sendUpdate.
 */
package com.syrano.homebridge.execution.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Base class for all command execution handlers
 */
public abstract class BaseCommandExecutionHandler {

    public final static int RESPONSE_SUCCESS = 0;
    public final static int RESPONSE_FAILURE = 1;

    private int result;
    private ResultReceiver commandExecutionCallback;

    public abstract void doExecute(Intent intent, Context context, ResultReceiver commandExecutionCallback);

    /**
     * Final, so the receiver is always stored before doExecute runs, because sendUpdate reads the
     * field and not this parameter.
     */
    public final void execute(Intent intent, Context context, ResultReceiver commandExecutionCallback) {
        this.commandExecutionCallback = commandExecutionCallback;
        doExecute(intent, context, commandExecutionCallback);
    }

    /**
     * Gets the result of operation
     */
    public int getResult() {
        return result;
    }

    /**
     * Records the code for getResult even when the receiver is null, so the outcome stays
     * readable.
     */
    protected void sendUpdate(int resultCode, Bundle data) {
        result = resultCode;
        if (commandExecutionCallback != null) {
            commandExecutionCallback.send(resultCode, data);
        }
    }
}
