/*
 * Subclass of SaveFileDialogActivity that fills its view fields and its SettingsKeysTask field,
 * and offers builders for starting it. onCreate installs its own OnViewChangedNotifier, runs init_
 * and the parent onCreate, and then restores the previous notifier. Each setContentView override
 * fires that notifier, which calls onViewChanged to look up pathView, saveButton and
 * givenFileName. The parent calls setContentView before it uses saveButton, so the fields are set
 * in time. settingsKeysTask survives configuration changes inside a
 * NonConfigurationInstancesHolder, together with whatever the parent keeps.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.execution.SettingsKeysTask;
import com.syrano.homebridge.execution.SettingsKeysTask_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SaveFileDialogActivity_
    extends SaveFileDialogActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; setContentView fires it so that onViewChanged runs after each layout
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current while init_ registers the listener and the parent onCreate
        // runs; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Calls the parent's method directly to get the whole holder, because this class's
        // override returns only the wrapped parent object.
        NonConfigurationInstancesHolder holder = ((NonConfigurationInstancesHolder) super.getLastNonConfigurationInstance());
        if (holder!= (null)) {
            // A kept task is taken over and rebound to this new activity instance instead of a
            // fresh one being created.
            settingsKeysTask = holder.settingsKeysTask;
            ((SettingsKeysTask_) settingsKeysTask).rebind(this);
        }
        // Falls back to a new instance when nothing was kept across the configuration change.
        if ((settingsKeysTask) == null) {
            settingsKeysTask = SettingsKeysTask_.getInstance_(this);
        }
        if ((settingsKeysTask) == null) {
            settingsKeysTask = SettingsKeysTask_.getInstance_(this);
        }
    }

    /**
     * Each overload picks the object that will receive the result when the activity is started for
     * a result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        Object object = super.getLastNonConfigurationInstance();
        if (object == null) {
            return null;
        }
        return ((SaveFileDialogActivity_.NonConfigurationInstancesHolder) object).superNonConfigurationInstance;
    }

    @Override
    public NonConfigurationInstancesHolder onRetainNonConfigurationInstance() {
        // Packs the task with the parent's kept object so that both come back after a
        // configuration change.
        SaveFileDialogActivity_.NonConfigurationInstancesHolder holder = new SaveFileDialogActivity_.NonConfigurationInstancesHolder();
        holder.superNonConfigurationInstance = super.onRetainNonConfigurationInstance();
        holder.settingsKeysTask = settingsKeysTask;
        return holder;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after each setContentView and finds all three views in the newly set content.
        pathView = ((TextView) hasViews.internalFindViewById(R.id.path));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.saveBtn));
        givenFileName = ((EditText) hasViews.internalFindViewById(R.id.file_name));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after the parent call means the views can already be found.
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
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view's real class, or a
        // ClassCastException is thrown where the result is used.
        return ((T) findViewById(id));
    }

    /**
     * At most one of the two fragment fields is set, which tells startForResult who receives the
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SaveFileDialogActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, SaveFileDialogActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), SaveFileDialogActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SaveFileDialogActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment, then an activity context,
            // then a plain context. Launch options are passed from Jelly Bean on, except on the
            // support fragment path, where none are passed. A plain context uses startActivity, so
            // no result comes back to it.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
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

    /**
     * Holds the data kept across a configuration change: the task and the parent's own kept
     * object.
     */
    private static class NonConfigurationInstancesHolder {

        public SettingsKeysTask settingsKeysTask;
        public Object superNonConfigurationInstance;

    }

}
