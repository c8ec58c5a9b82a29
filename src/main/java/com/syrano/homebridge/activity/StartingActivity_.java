/*
 * Subclass that wires StartingActivity into the Android lifecycle. onCreate installs this
 * instance's view-change notifier, runs init_ to inject the prefs, the notification service and
 * the two beans, then restores the old notifier and sets the layout. Setting the layout fires the
 * notifier, which calls onViewChanged and so afterViews. Both beans survive configuration changes
 * inside NonConfigurationInstancesHolder, next to whatever the superclass retains. startHBService
 * is rerouted onto BackgroundExecutor, and IntentBuilder_ builds the intents that open this
 * activity.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.components.ErrorDialog;
import com.syrano.homebridge.components.ErrorDialog_;
import com.syrano.homebridge.execution.MigrationTask;
import com.syrano.homebridge.execution.MigrationTask_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartingActivity_ extends StartingActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so every injected field is set before superclass code reads it.
     * The listener registers with the notifier that onCreate has just installed.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        syranoPrefs = new SyranoMobilePrefsFile_(this);
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // Calls through super to get the whole holder rather than the unwrapped part returned by
        // the override below. The restored beans are rebound to this new activity; on a first
        // launch the value is null and getInstance_ creates fresh beans.
        Object lastNonConfigurationInstance_ = super.getLastCustomNonConfigurationInstance();
        if (lastNonConfigurationInstance_ != null) {
            NonConfigurationInstancesHolder holder_ = ((NonConfigurationInstancesHolder) lastNonConfigurationInstance_);
            errorDialog = holder_.errorDialog;
            ((ErrorDialog_) errorDialog).rebind(this);
            migrationTask = holder_.migrationTask;
            ((MigrationTask_) migrationTask).rebind(this);
        }
        if (errorDialog == null) {
            errorDialog = ErrorDialog_.getInstance_(this);
        }
        if (errorDialog == null) {
            errorDialog = ErrorDialog_.getInstance_(this);
        }
        if (migrationTask == null) {
            migrationTask = MigrationTask_.getInstance_(this);
        }
        if (migrationTask == null) {
            migrationTask = MigrationTask_.getInstance_(this);
        }
    }

    public static StartingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new StartingActivity_.IntentBuilder_(fragment);
    }

    public static StartingActivity_.IntentBuilder_ intent(Context context) {
        return new StartingActivity_.IntentBuilder_(context);
    }

    public static StartingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new StartingActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Hands callers, including superclass code, only the object the superclass itself retained, or
     * null when nothing was retained.
     */
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder holder = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (holder == null) {
            return null;
        } else {
            return holder.superNonConfigurationInstance;
        }
    }

    @Override
    @SuppressWarnings({
            "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends listeners registered during init_ to this instance's notifier. Restoring
        // the previous notifier after super.onCreate leaves the global one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means afterViews, reached through the notifier, runs only after
        // all injection is done.
        setContentView(R.layout.activity_launch);
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        // The framework calls this before a configuration change destroys the instance. The holder
        // keeps the superclass result next to both beans so each can be recovered.
        NonConfigurationInstancesHolder holder_ = new NonConfigurationInstancesHolder();
        Object superResult_ = super.onRetainCustomNonConfigurationInstance();
        holder_.superNonConfigurationInstance = superResult_;
        holder_.errorDialog = errorDialog;
        holder_.migrationTask = migrationTask;
        return holder_;
    }

    /**
     * The only view work is afterViews, since StartingActivity declares no view fields to bind.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Each setContentView variant notifies afterwards, so replacing the content view runs
     * afterViews, and with it the migration, again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Queues the superclass body on BackgroundExecutor with zero delay. Any Throwable is handed to
     * the default uncaught exception handler instead of being dropped on the worker thread.
     */
    @Override
    public void startHBService() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StartingActivity_.super.startHBService();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public ErrorDialog errorDialog;
        public MigrationTask migrationTask;

    }

    /**
     * Fluent builder for intents that open StartingActivity_. The fragment fields record an
     * optional host that should start it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<StartingActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StartingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StartingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StartingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in this order: support fragment, framework fragment, activity, plain
         * context. Options are passed only on JELLY_BEAN (API 16) and up, and never on the support
         * fragment path. With a non-activity context the requestCode is dropped, because a plain
         * start returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
