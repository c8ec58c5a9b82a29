/*
 * Holds the activity a report task is bound to, filled in from the root context when an instance
 * is built.
 */
package com.syrano.homebridge.execution;

import com.syrano.homebridge.activity.BaseCEActivity;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.LoggerFactory;

@EBean
public class SendReportTask {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(SendReportTask.class);

    /**
     * Stays null when the binding context is not a BaseCEActivity.
     */
    @RootContext
    public BaseCEActivity activity;

    public static CustomHTTPService http;


}
