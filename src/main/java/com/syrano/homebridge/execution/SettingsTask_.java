/*
 * Subclass of SettingsTask bound to a BaseCEActivity: dismissDialog is posted to the main thread,
 * while the certificate request and the HomeBridge service start, stop and restart requests run on
 * BackgroundExecutor workers. The inherited generateCertificate calls dismissDialog through the
 * override here, so the dialog closes on the main thread after the certificate request returns.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SettingsTask_ extends SettingsTask {

    /**
     * The Context last bound; init_ casts it to fill activity.
     */
    private Context context_;

    private SettingsTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call.
     */
    public static SettingsTask_ getInstance_(Context context) {
        return new SettingsTask_(context);
    }

    private void init_() {
        // Every inherited method here uses activity, so on a fresh instance bound to another
        // Context each call would throw a NullPointerException on its own thread; on rebind the
        // earlier screen stays in use.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("SettingsTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
    }

    /**
     * Swaps the bound Context; a Context that is not a BaseCEActivity leaves activity at its
     * previous value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void dismissDialog() {
        // Posted so the dismissal happens on the main thread whichever thread asks for it,
        // including the generateCertificate worker.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsTask_.super.dismissDialog();
            }
        }, 0L);
    }

    @Override
    public void generateCertificate() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsTask_.super.generateCertificate();
                } catch (Throwable e) {
                    // If the certificate request throws, the inherited code never reaches
                    // dismissDialog and the error goes to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restartHBService() {
        // The restart intent is sent from the worker; the caller returns before the service
        // receives it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsTask_.super.restartHBService();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void startHBService() {
        // Same background dispatch as restartHBService.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsTask_.super.startHBService();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void stopHBService() {
        // Same background dispatch as restartHBService.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsTask_.super.stopHBService();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
