/*
 * Extends the account-editing activity with the setup its base class relies on. On creation it
 * reuses a save task and report dialog kept across a configuration change, or creates new ones. It
 * then reads the account id and advanced-options flag from the launching intent and restores two
 * saved fields. Each setContentView variant notifies the view listener, which binds the form views
 * and then calls afterViews. Menu selections go to the base class's click handlers, and a nested
 * builder assembles the launching intent and starts it from a fragment, support fragment or
 * context.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.execution.SaveExtAccountTask;
import com.syrano.homebridge.execution.SaveExtAccountTask_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditExternalAccountActivity_ extends EditExternalAccountActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are read by injectExtras_, but the builder's setters write the same string
     * literals separately, so renaming only one side would stop the value from arriving.
     */
    public static final String SHOW_ADVANCED_OPTIONS_EXTRA = "showAdvancedOptionsExtra";
    public static final String MAIL_ACCOUNT_ID_EXTRA = "mailAccountIdExtra";
    /**
     * Private notifier that setContentView fires, so that onViewChanged runs on this activity once
     * a layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // This registers on whichever notifier is current, and onCreate installs
        // onViewChangedNotifier_ just before calling init_, so the listener lands on this
        // activity's own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // After a configuration change, the holder built by onRetainCustomNonConfigurationInstance
        // comes back here. The super call is needed because this class's override returns only the
        // inner object, not the holder.
        NonConfigurationInstancesHolder nonConfigurationInstances = (EditExternalAccountActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance();
        if (nonConfigurationInstances!= null) {
            // The kept task and dialog are reused rather than recreated, and each gets
            // rebind(this) with the new activity instance.
            saveExtAccountTask = nonConfigurationInstances.saveExtAccountTask;
            ((SaveExtAccountTask_) saveExtAccountTask).rebind(this);
            reportDialog = nonConfigurationInstances.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
        }
        // On a first launch, or when nothing was kept, fresh instances come from getInstance_.
        if (saveExtAccountTask == null) {
            saveExtAccountTask = (SaveExtAccountTask_.getInstance_(this));
        }
        if (saveExtAccountTask == null) {
            saveExtAccountTask = (SaveExtAccountTask_.getInstance_(this));
        }
        if (reportDialog == null) {
            reportDialog = (ReportDialog_.getInstance_(this));
        }
        if (reportDialog == null) {
            reportDialog = (ReportDialog_.getInstance_(this));
        }
        // Both steps run before super.onCreate, so the base class's onCreate already sees the
        // extras and restored fields.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with a key absent, the field keeps whatever value it already holds.
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_ADVANCED_OPTIONS_EXTRA)) {
                // The value must be stored as a Boolean (or a Long for the id), as the builder's
                // setters do. Any other type throws ClassCastException here.
                showAdvancedOptionsExtra = ((Boolean) extras_.getSerializable(SHOW_ADVANCED_OPTIONS_EXTRA));
            }
            if (extras_.containsKey(MAIL_ACCOUNT_ID_EXTRA)) {
                mailAccountIdExtra = ((Long) extras_.getSerializable(MAIL_ACCOUNT_ID_EXTRA));
            }
        }
    }

    /**
     * Each overload picks the builder constructor that decides how startForResult launches: from a
     * framework fragment, a support fragment or a plain context.
     */
    public static EditExternalAccountActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new EditExternalAccountActivity_ .IntentBuilder_(fragment);
    }

    public static EditExternalAccountActivity_ .IntentBuilder_ intent(Context context) {
        return new EditExternalAccountActivity_ .IntentBuilder_(context);
    }

    public static EditExternalAccountActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditExternalAccountActivity_ .IntentBuilder_(supportFragment);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on first creation, so the fields keep their defaults.
        if (savedInstanceState == null) {
            return ;
        }
        advSettingsShown = ((Boolean) savedInstanceState.getSerializable("advSettingsShown"));
        // getInt yields 0 when the key is missing.
        oldSettingsHash = savedInstanceState.getInt("oldSettingsHash");
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // The holder is unwrapped so that callers see only what the superclass retained, never the
        // task and dialog kept alongside it.
        NonConfigurationInstancesHolder nonConfigurationInstances = (EditExternalAccountActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance();
        if (nonConfigurationInstances == null) {
            return null;
        }
        return nonConfigurationInstances.superNonConfigurationInstance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails only when the caller assigns
        // the result.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that listeners registering during init_ and super.onCreate
        // attach to this activity's notifier. The previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged and then afterViews, after the injected fields
        // and restored state are already in place.
        setContentView(R.layout.activity_ext_account_edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids are checked in order. Home returns whatever onHomePressed reports, and unknown ids
        // fall through to the superclass.
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.item_save) {
            itemSaveClicked();
            return true;
        } else {
            if (itemId_ == R.id.item_delete) {
                itemDeleteClicked();
                return true;
            } else {
                if (itemId_ == R.id.item_send_report) {
                    itemSendReportClicked();
                    return true;
                } else {
                    if (itemId_ == android.R.id.home) {
                        return onHomePressed();
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public EditExternalAccountActivity_.NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        // The task and dialog travel next to the superclass's own retained object, which
        // getLastCustomNonConfigurationInstance later unwraps.
        EditExternalAccountActivity_.NonConfigurationInstancesHolder holder = new EditExternalAccountActivity_.NonConfigurationInstancesHolder();
        holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.saveExtAccountTask = saveExtAccountTask;
        holder.reportDialog = reportDialog;
        return holder;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that restoreSavedInstanceState_ reads back after recreation.
        outState.putSerializable("advSettingsShown", advSettingsShown);
        outState.putInt("oldSettingsHash", oldSettingsHash);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the current layout. An id absent from the layout leaves
        // that field null.
        messageView = ((TextView) hasViews.internalFindViewById(R.id.message_view));
        emailView = ((EditText) hasViews.internalFindViewById(R.id.emailView));
        passwordView = ((EditText) hasViews.internalFindViewById(R.id.passwordView));
        firstNameView = ((EditText) hasViews.internalFindViewById(R.id.firstNameView));
        lastNameView = ((EditText) hasViews.internalFindViewById(R.id.lastNameView));
        incomingServerTitle = ((TextView) hasViews.internalFindViewById(R.id.incomingServerTitle));
        incomingUsernameView = ((EditText) hasViews.internalFindViewById(R.id.incomingUsernameView));
        incomingPasswordView = ((EditText) hasViews.internalFindViewById(R.id.incomingPasswordView));
        incomingAddressView = ((EditText) hasViews.internalFindViewById(R.id.incomingAddressView));
        incomingPortView = ((EditText) hasViews.internalFindViewById(R.id.incomingPortView));
        incomingSSLView = ((CheckBox) hasViews.internalFindViewById(R.id.incomingSSLView));
        outgoingUsernameView = ((EditText) hasViews.internalFindViewById(R.id.outgoingUsernameView));
        outgoingPasswordView = ((EditText) hasViews.internalFindViewById(R.id.outgoingPasswordView));
        outgoingAddressView = ((EditText) hasViews.internalFindViewById(R.id.outgoingAddressView));
        outgoingPortView = ((EditText) hasViews.internalFindViewById(R.id.outgoingPortView));
        outgoingSSLView = ((CheckBox) hasViews.internalFindViewById(R.id.outgoingSSLView));
        advancedSettingsView = ((LinearLayout) hasViews.internalFindViewById(R.id.advancedSettingsView));
        // afterViews runs only after every view field has been assigned.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify, so view binding happens however the layout is
        // supplied.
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
        // Extras are re-read from the replacing intent. Keys it lacks keep the values from the
        // earlier intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * This holder carries objects across a configuration change in one retained instance.
     */
    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public SaveExtAccountTask saveExtAccountTask;
        public ReportDialog reportDialog;

    }

    /**
     * Fluent builder: the extra setters fill the intent, and startForResult launches it from the
     * source given to the constructor.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, EditExternalAccountActivity_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment itself is kept so that
         * startForResult launches from it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditExternalAccountActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditExternalAccountActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Stores the value under the key that injectExtras_ reads as a Long.
         */
        public EditExternalAccountActivity_.IntentBuilder_ mailAccountIdExtra(Long mailAccountIdExtra) {
            return super.extra("mailAccountIdExtra", mailAccountIdExtra);
        }

        public EditExternalAccountActivity_.IntentBuilder_ showAdvancedOptionsExtra(Boolean showAdvancedOptionsExtra) {
            return super.extra("showAdvancedOptionsExtra", showAdvancedOptionsExtra);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The precedence is support fragment, then framework fragment, then Activity context.
            // A non-Activity context falls back to startActivity, which ignores requestCode, so no
            // result comes back.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload that takes an options bundle exists only from Jelly Bean on, so
                    // older releases launch without lastOptions.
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
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
