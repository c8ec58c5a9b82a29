/*
 * Starts or stops HomeBridgeService according to the intent's action and then reports
 * RESPONSE_SUCCESS with an empty Bundle.
 */
package com.syrano.homebridge.execution.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.service.HomeBridgeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyranoServiceHandler extends BaseCommandExecutionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SyranoServiceHandler.class);

    private final static String ACTION = ExtrasNames.PACKAGE_NAME + ".SYRANO_SERVICE_ACTION";
    private final static String EXTRAS = ExtrasNames.PACKAGE_NAME + ".SYRANO_SERVICE_EXTRAS";

    /**
     * Starts our service
     */
    public final static String ACTION_START_SERVICE = ACTION + ".START_SERVICE";

    /**
     * Stops our service
     */
    public final static String ACTION_STOP_SERVICE = ACTION + ".STOP_SERVICE";

    @Override
    public void doExecute(Intent intent, Context context, ResultReceiver commandExecutionCallback) {
        Bundle data = new Bundle();

        // An action that matches neither constant leaves the service alone but still reports
        // success below.
        if (ACTION_START_SERVICE.equals(intent.getAction())) {
            LOGGER.info("startHBService() executed");
            context.startService(new Intent(context, HomeBridgeService.class));
        } else if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
            LOGGER.info("stopHBService() executed");
            context.stopService(new Intent(context, HomeBridgeService.class));
        }

        // Success only means the start or stop request was passed to the Context, because Android
        // handles service start and stop asynchronously.
        sendUpdate(RESPONSE_SUCCESS, data);
    }
}
