package com.syrano.homebridge.execution.handler;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.syrano.homebridge.constants.ExtrasNames;

/**
 * Action and extra names for external account commands
 */
public class ExternalAccountHandler extends BaseCommandExecutionHandler {

    /**
     * Action names are ACTION plus a suffix, e.g. PACKAGE_NAME +
     * ".EXTERNAL_ACCOUNT_ACTION.ACTION_REMOVE_ACCOUNT".
     */
    private final static String ACTION = ExtrasNames.PACKAGE_NAME + ".EXTERNAL_ACCOUNT_ACTION";
    private final static String EXTRAS = ExtrasNames.PACKAGE_NAME + ".EXTERNAL_ACCOUNT_EXTRAS";

    /**
     * Saves advanced settings for an account
     */
    public final static String ACTION_SAVE_ADVANCED_SETTINGS = ACTION + ".ACTION_SAVE_ADVANCED_SETTINGS";

    /**
     * Saves settings for external account
     */
    public final static String ACTION_SAVE_SETTINGS = ACTION + ".ACTION_SAVE_SETTINGS";

    /**
     * Removes external account
     */
    public final static String ACTION_REMOVE_ACCOUNT = ACTION + ".ACTION_REMOVE_ACCOUNT";

    public final static String EXTRA_ACCOUNT = EXTRAS +".EXTRA_ACCOUNT";

    /**
     * Sends no update, so the callback receives nothing for these actions and getResult stays at
     * its initial value.
     */
    @Override
    public void doExecute(Intent intent, Context context, ResultReceiver commandExecutionCallback) {

    }
}
