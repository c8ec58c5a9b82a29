package com.syrano.homebridge.execution;

import android.content.Intent;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.service.HomeBridgeService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HomeBridge service control for the settings screen and the drawer. The service reports start
 * and stop through ACTION_HB_START_STOP, whose receivers close the progress dialog.
 */
@EBean
public class SettingsTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsTask.class);

    @RootContext
    BaseCEActivity activity;

    @UiThread
    public void dismissDialog() {
        activity.dismissDialog();
    }

    @Background
    public void generateCertificate() {
        LOGGER.info("Generating new certificates");
        HomeBridgeManager.hbGeneratingNewCertificatesEmitted();
        dismissDialog();
    }

    /**
     * HB_RESTART makes the running service stop itself and start again once it has stopped.
     */
    @Background
    public void restartHBService() {
        LOGGER.info("restarting: {}", HomeBridgeService.class.getSimpleName());
        Intent intent = new Intent(activity, HomeBridgeService.class);
        intent.putExtra(ExtrasNames.HB_RESTART, true);
        activity.startService(intent);
    }

    @Background
    public void startHBService() {
        LOGGER.info("starting: {}", HomeBridgeService.class.getSimpleName());
        activity.startService(new Intent(activity, HomeBridgeService.class));
    }

    @Background
    public void stopHBService() {
        LOGGER.info("stopping: {}", HomeBridgeService.class.getSimpleName());
        activity.stopService(new Intent(activity, HomeBridgeService.class));
    }
}
