/*
 * Wires MainActivity at runtime. onCreate installs a per-activity view-change notifier, then init_
 * fills the task and dialog fields, reusing any retained across a configuration change, and copies
 * intent extras and restored state into the folder fields, all before the superclass onCreate
 * runs. Setting the content view afterwards fires onViewChanged, which binds the frame, drawer,
 * drawer list and toolbar and then calls afterViews. The retained holder passes between instances
 * through onRetainCustomNonConfigurationInstance and init_, and IntentBuilder_ builds intents
 * carrying the two folder extras.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.InviteContactsDialog;
import com.syrano.homebridge.components.InviteContactsDialog_;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.BackupTask_;
import com.syrano.homebridge.execution.EmailActionsTask;
import com.syrano.homebridge.execution.EmailActionsTask_;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.PlaySoundTask_;
import com.syrano.homebridge.execution.SaveAccountTask;
import com.syrano.homebridge.execution.SaveAccountTask_;
import com.syrano.homebridge.execution.SaveProAccountTask;
import com.syrano.homebridge.execution.SaveProAccountTask_;
import com.syrano.homebridge.execution.SendEmailTask;
import com.syrano.homebridge.execution.SendEmailTask_;
import com.syrano.homebridge.execution.SettingsKeysTask;
import com.syrano.homebridge.execution.SettingsKeysTask_;
import com.syrano.homebridge.execution.SettingsTask;
import com.syrano.homebridge.execution.SettingsTask_;
import com.syrano.homebridge.execution.UpdateAppTask;
import com.syrano.homebridge.execution.UpdateAppTask_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key of the folder code in both the launch intent extras and the saved instance state bundle.
     */
    public final static String FOLDER_CODE_EXTRA = "folderCodeExtra";
    /**
     * Key of the folder id extra; it is only read from the intent, never written to saved state.
     */
    public final static String FOLDER_ID_EXTRA = "folderIdExtra";
    /**
     * Notifier owned by this instance; listeners registered while it is installed are called each
     * time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the listener registrations done in init_, including
        // this activity's own, land on onViewChangedNotifier_ rather than on whatever notifier was
        // current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate so the superclass onCreate can already use the
        // tasks, dialogs and folder values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations elsewhere from attaching to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields stay null during the
        // superclass onCreate unless it sets a content view itself; this call fires onViewChanged
        // and so afterViews.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content view change reruns view binding, so afterViews runs once per
        // setContentView call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, which makes onViewChanged fire when
        // the layout is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        // Goes through super because the override in this class unwraps the holder and would
        // return only the superclass's own retained object.
        NonConfigurationInstancesHolder holder = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        // After a configuration change the old instances are reused and rebound so they refer to
        // this new activity instead of the destroyed one.
        if (holder != null) {
            reportDialog = holder.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
            emailActionsTask = holder.emailActionsTask;
            ((EmailActionsTask_) emailActionsTask).rebind(this);
            saveAccountTask = holder.saveAccountTask;
            ((SaveAccountTask_) saveAccountTask).rebind(this);
            saveProAccountTask = holder.saveProAccountTask;
            ((SaveProAccountTask_) saveProAccountTask).rebind(this);
            inviteContactsDialog = holder.inviteContactsDialog;
            ((InviteContactsDialog_) inviteContactsDialog).rebind(this);
            settingsKeysTask = holder.settingsKeysTask;
            ((SettingsKeysTask_) settingsKeysTask).rebind(this);
            settingsTask = holder.settingsTask;
            ((SettingsTask_) settingsTask).rebind(this);
            playSoundTask = holder.playSoundTask;
            ((PlaySoundTask_) playSoundTask).rebind(this);
            updateAppTask = holder.updateAppTask;
            ((UpdateAppTask_) updateAppTask).rebind(this);
            sendEmailTask = holder.sendEmailTask;
            ((SendEmailTask_) sendEmailTask).rebind(this);
        }
        // Anything not restored from the holder, which on a first launch is every field, gets a
        // fresh instance bound to this activity.
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (emailActionsTask == null) {
            emailActionsTask = EmailActionsTask_.getInstance_(this);
        }
        if (emailActionsTask == null) {
            emailActionsTask = EmailActionsTask_.getInstance_(this);
        }
        if (saveAccountTask == null) {
            saveAccountTask = SaveAccountTask_.getInstance_(this);
        }
        if (saveAccountTask == null) {
            saveAccountTask = SaveAccountTask_.getInstance_(this);
        }
        if (saveProAccountTask == null) {
            saveProAccountTask = SaveProAccountTask_.getInstance_(this);
        }
        if (saveProAccountTask == null) {
            saveProAccountTask = SaveProAccountTask_.getInstance_(this);
        }
        // backupTask is not kept in the holder, so each activity instance gets a new one.
        backupTask = BackupTask_.getInstance_(this);
        if (inviteContactsDialog == null) {
            inviteContactsDialog = InviteContactsDialog_.getInstance_(this);
        }
        if (inviteContactsDialog == null) {
            inviteContactsDialog = InviteContactsDialog_.getInstance_(this);
        }
        if (settingsKeysTask == null) {
            settingsKeysTask = SettingsKeysTask_.getInstance_(this);
        }
        if (settingsKeysTask == null) {
            settingsKeysTask = SettingsKeysTask_.getInstance_(this);
        }
        if (settingsTask == null) {
            settingsTask = SettingsTask_.getInstance_(this);
        }
        if (settingsTask == null) {
            settingsTask = SettingsTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (updateAppTask == null) {
            updateAppTask = UpdateAppTask_.getInstance_(this);
        }
        if (updateAppTask == null) {
            updateAppTask = UpdateAppTask_.getInstance_(this);
        }
        if (sendEmailTask == null) {
            sendEmailTask = SendEmailTask_.getInstance_(this);
        }
        if (sendEmailTask == null) {
            sendEmailTask = SendEmailTask_.getInstance_(this);
        }
        // Extras are read before saved state, so a restored folder code wins: with 3 in the intent
        // extra and 5 in the saved bundle the field ends as 5.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent rereads its extras so the folder fields follow the newest intent;
        // keys absent from it leave the current values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each field is set only when its key is present, so a missing extra keeps the field's
            // previous value.
            if (extras_.containsKey(FOLDER_CODE_EXTRA)) {
                folderCodeExtra = extras_.getInt(FOLDER_CODE_EXTRA);
            }
            if (extras_.containsKey(FOLDER_ID_EXTRA)) {
                // IntentBuilder_.folderIdExtra stores the value as a Serializable, so it is read
                // back the same way and is null if a null Long was put.
                folderIdExtra = ((Long) extras_.getSerializable(FOLDER_ID_EXTRA));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected view type must match the view with that id, or a
        // ClassCastException occurs where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout just set; an id missing from it leaves the field null.
        frame = ((FrameLayout) hasViews.internalFindViewById(R.id.frame));
        drawerList = ((ExpandableListView) hasViews.internalFindViewById(R.id.drawer_list));
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // afterViews runs after all four fields above are bound, so it can use each of them.
        afterViews();
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        // Wraps the superclass's retained object together with the tasks and dialogs so both
        // survive the configuration change in a single object.
        MainActivity_.NonConfigurationInstancesHolder holder_ = new MainActivity_.NonConfigurationInstancesHolder();
        holder_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder_.reportDialog = reportDialog;
        holder_.emailActionsTask = emailActionsTask;
        holder_.saveAccountTask = saveAccountTask;
        holder_.saveProAccountTask = saveProAccountTask;
        holder_.inviteContactsDialog = inviteContactsDialog;
        holder_.settingsKeysTask = settingsKeysTask;
        holder_.settingsTask = settingsTask;
        holder_.playSoundTask = playSoundTask;
        holder_.updateAppTask = updateAppTask;
        holder_.sendEmailTask = sendEmailTask;
        return holder_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Superclass code calling this gets back only what it retained itself; a null holder means
        // nothing was retained, as on a first launch.
        MainActivity_.NonConfigurationInstancesHolder holder_ = ((MainActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (holder_ == null) {
            return null;
        }
        return holder_.superNonConfigurationInstance;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the folder code is saved; the folder id is read again from the intent extras when
        // the activity is recreated.
        savedInstanceState.putInt(FOLDER_CODE_EXTRA, folderCodeExtra);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // No saved state on a fresh start, so the values taken from the intent extras stand.
        if (savedInstanceState == null) {
            return;
        }
        // Bundle.getInt gives 0 for a missing key, but bundles written by onSaveInstanceState here
        // always contain it.
        folderCodeExtra = savedInstanceState.getInt(FOLDER_CODE_EXTRA);
    }

    @Override
    public void checkKeyResponse(final String keyPEM, final MailAccount mailAccount) {
        // The superclass handling is handed to the main-thread executor with no delay, so callers
        // on other threads can report a key result while the UI work happens on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.checkKeyResponse(keyPEM, mailAccount);
            }

        }
        , 0);
    }

    /**
     * Entry points for starting this activity; the fragment variants let startForResult deliver
     * results to that fragment.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    /**
     * Retained across a configuration change: the fields mirror the activity's bean fields, and
     * superNonConfigurationInstance carries the superclass's own retained object.
     */
    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public ReportDialog reportDialog;
        public EmailActionsTask emailActionsTask;
        public SaveAccountTask saveAccountTask;
        public SaveProAccountTask saveProAccountTask;
        public InviteContactsDialog inviteContactsDialog;
        public SettingsKeysTask settingsKeysTask;
        public SettingsTask settingsTask;
        public PlaySoundTask playSoundTask;
        public UpdateAppTask updateAppTask;
        public SendEmailTask sendEmailTask;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The fragment must be attached, because its host activity becomes the builder's context.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public MainActivity_.IntentBuilder_ folderCodeExtra(int folderCodeExtra) {
            return super.extra(FOLDER_CODE_EXTRA, folderCodeExtra);
        }

        /**
         * The boxed Long is stored as a Serializable, matching how injectExtras_ reads it back.
         */
        public MainActivity_.IntentBuilder_ folderIdExtra(Long folderIdExtra) {
            return super.extra(FOLDER_ID_EXTRA, folderIdExtra);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The target is chosen in order: support fragment, framework fragment, Activity
            // context, then any other Context. The support fragment path ignores lastOptions, and
            // the framework fragment and plain Context paths use them only from JELLY_BEAN on.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A context that is not an Activity cannot receive a result, so it is started
                    // without the request code.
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
