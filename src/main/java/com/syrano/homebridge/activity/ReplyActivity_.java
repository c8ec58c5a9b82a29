/*
 * Prepares ReplyActivity before its onCreate runs. init_ supplies saveRecipientKeysTask and
 * sendEmailTask, rebinding the instances retained from a previous configuration or else creating
 * new ones. The pair reaches the next instance inside NonConfigurationInstancesHolder via
 * onRetainCustomNonConfigurationInstance, while getLastCustomNonConfigurationInstance shows
 * superclass code only its own retained object. Each setContentView override notifies view-change
 * listeners, and IntentBuilder_ starts the activity from a context or fragment.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.syrano.homebridge.execution.SaveRecipientKeysTask;
import com.syrano.homebridge.execution.SaveRecipientKeysTask_;
import com.syrano.homebridge.execution.SendEmailTask;
import com.syrano.homebridge.execution.SendEmailTask_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReplyActivity_ extends ReplyActivity
    implements HasViews
{

    /**
     * Notifier installed during onCreate, so listeners registered while the tasks are set up
     * attach to this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Tasks are in place before the superclass onCreate runs, so its code never sees null task
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // ReplyActivity.onCreate calls setContentView, so the view-change notification fires while
        // this activity's notifier is still installed, before it is swapped back here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners on this activity's notifier run after each content view change.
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
        // Read through super since the override below returns only the superclass's part of the
        // holder.
        NonConfigurationInstancesHolder holder = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        // After a configuration change the retained tasks are rebound so they refer to this
        // activity rather than the destroyed one.
        if (holder != null) {
            saveRecipientKeysTask = holder.saveRecipientKeysTask;
            ((SaveRecipientKeysTask_) saveRecipientKeysTask).rebind(this);
            sendEmailTask = holder.sendEmailTask;
            ((SendEmailTask_) sendEmailTask).rebind(this);
        }
        // With no retained instance, as on a first launch, fresh tasks bound to this activity are
        // created.
        if (saveRecipientKeysTask == null) {
            saveRecipientKeysTask = SaveRecipientKeysTask_.getInstance_(this);
        }
        if (saveRecipientKeysTask == null) {
            saveRecipientKeysTask = SaveRecipientKeysTask_.getInstance_(this);
        }
        if (sendEmailTask == null) {
            sendEmailTask = SendEmailTask_.getInstance_(this);
        }
        if (sendEmailTask == null) {
            sendEmailTask = SendEmailTask_.getInstance_(this);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the requested type must match the view with that id, or a
        // ClassCastException occurs where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        // Both tasks and the superclass's own retained object go into one holder that survives the
        // configuration change.
        ReplyActivity_.NonConfigurationInstancesHolder holder_ = new ReplyActivity_.NonConfigurationInstancesHolder();
        holder_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder_.saveRecipientKeysTask = saveRecipientKeysTask;
        holder_.sendEmailTask = sendEmailTask;
        return holder_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        ReplyActivity_.NonConfigurationInstancesHolder holder_ = ((ReplyActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        // Null when nothing was retained, as on a first launch.
        if (holder_ == null) {
            return null;
        }
        return holder_.superNonConfigurationInstance;
    }

    /**
     * Factories for IntentBuilder_; the fragment variants route results back to that fragment.
     */
    public static ReplyActivity_.IntentBuilder_ intent(Context context) {
        return new ReplyActivity_.IntentBuilder_(context);
    }

    public static ReplyActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ReplyActivity_.IntentBuilder_(supportFragment);
    }

    public static ReplyActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ReplyActivity_.IntentBuilder_(fragment);
    }

    /**
     * Holds the retained tasks; superNonConfigurationInstance keeps whatever the superclass
     * retained.
     */
    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public SaveRecipientKeysTask saveRecipientKeysTask;
        public SendEmailTask sendEmailTask;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReplyActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReplyActivity_.class);
        }

        /**
         * The fragment must be attached, since its activity becomes the builder's context.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReplyActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ReplyActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in order: support fragment, framework fragment,
            // Activity, then any other Context; results reach the caller only on the first three
            // paths.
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
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Launch options are passed on this path only from JELLY_BEAN on.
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
