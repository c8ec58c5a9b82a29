/*
 * Subclass that fills in the annotated fields of SettingsActivity and drives its afterViews hook.
 * onCreate runs init_ before the parent's onCreate; init_ takes back the beans retained through a
 * configuration change or creates new ones, and reads the intent extra. Setting the layout then
 * fires the view notifier, whose onViewChanged binds the toolbar and content frame and calls
 * afterViews. onRetainCustomNonConfigurationInstance wraps the beans together with the parent's
 * own retained object, and getLastCustomNonConfigurationInstance unwraps it again. The static
 * intent methods return a builder that carries the hasCreateLabelExtra flag and starts the
 * activity.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ErrorDialog;
import com.syrano.homebridge.components.ErrorDialog_;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.execution.BackupTask;
import com.syrano.homebridge.execution.BackupTask_;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.PlaySoundTask_;
import com.syrano.homebridge.execution.SettingsTask;
import com.syrano.homebridge.execution.SettingsTask_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra key shared by the builder's hasCreateLabelExtra method and injectExtras_, equal to the
     * field name in SettingsActivity.
     */
    public static final String HAS_CREATE_LABEL_EXTRA = "hasCreateLabelExtra";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the listener registration inside init_ go to
        // onViewChangedNotifier_. The previous notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and afterViews run only after the parent's
        // onCreate has finished.
        setContentView(R.layout.activity_custom_settings);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        // Calls the parent's getter because this class's override returns only the wrapped parent
        // object. A non-null holder means the activity is being recreated, and each retained bean
        // is rebound to the new instance.
        NonConfigurationInstancesHolder nonConfigurationInstances_ = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_!= null) {
            settingsTask = nonConfigurationInstances_.settingsTask;
            ((SettingsTask_) settingsTask).rebind(this);
            backupTask = nonConfigurationInstances_.backupTask;
            ((BackupTask_) backupTask).rebind(this);
            errorDialog = nonConfigurationInstances_.errorDialog;
            ((ErrorDialog_) errorDialog).rebind(this);
            playSoundTask = nonConfigurationInstances_.playSoundTask;
            ((PlaySoundTask_) playSoundTask).rebind(this);
            reportDialog = nonConfigurationInstances_.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
        }
        // Any bean that is still null, as on a first launch, gets a fresh instance tied to this
        // activity.
        if (settingsTask == null) {
            settingsTask = SettingsTask_.getInstance_(this);
        }
        if (settingsTask == null) {
            settingsTask = SettingsTask_.getInstance_(this);
        }
        if (backupTask == null) {
            backupTask = BackupTask_.getInstance_(this);
        }
        if (backupTask == null) {
            backupTask = BackupTask_.getInstance_(this);
        }
        if (errorDialog == null) {
            errorDialog = ErrorDialog_.getInstance_(this);
        }
        if (errorDialog == null) {
            errorDialog = ErrorDialog_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        injectExtras_();
    }

    /**
     * Only an extra that is actually present overwrites the field. With no extras bundle or no
     * such key, hasCreateLabelExtra keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(HAS_CREATE_LABEL_EXTRA)) {
                hasCreateLabelExtra = extras_.getBoolean(HAS_CREATE_LABEL_EXTRA);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        contentView = ((FrameLayout) hasViews.internalFindViewById(R.id.content));
        afterViews();
    }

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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder nonConfigurationInstances_ = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_ == null) {
            return null;
        }
        return nonConfigurationInstances_.superNonConfigurationInstance;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder holder = new NonConfigurationInstancesHolder();
        holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.settingsTask = settingsTask;
        holder.backupTask = backupTask;
        holder.errorDialog = errorDialog;
        holder.playSoundTask = playSoundTask;
        holder.reportDialog = reportDialog;
        return holder;
    }

    private static class NonConfigurationInstancesHolder {

        public BackupTask backupTask;
        public ErrorDialog errorDialog;
        public PlaySoundTask playSoundTask;
        public ReportDialog reportDialog;
        public SettingsTask settingsTask;
        public Object superNonConfigurationInstance;
    }

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Each builder keeps one launch source: a platform fragment, a support fragment, or only the
     * context given to the parent builder. startForResult uses it to decide which object starts
     * the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Stores the flag under HAS_CREATE_LABEL_EXTRA. For example,
         * intent(context).hasCreateLabelExtra(true) opens the screen with the label fragment
         * stacked over the general one.
         */
        public SettingsActivity_.IntentBuilder_ hasCreateLabelExtra(boolean hasCreateLabelExtra) {
            return super.extra(HAS_CREATE_LABEL_EXTRA, hasCreateLabelExtra);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
