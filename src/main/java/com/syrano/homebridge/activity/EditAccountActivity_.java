/*
 * Subclass of EditAccountActivity that supplies its wiring. onCreate installs a notifier, restores
 * or creates the save, report and sound beans, reads the account id extra and the saved settings
 * hash, and only then sets the layout. Setting the content view fires onViewChanged, which looks
 * up every view field and then calls afterViews, so the views exist before the parent's logic
 * reads them. Across configuration changes the three beans travel in a holder returned by
 * onRetainCustomNonConfigurationInstance and are rebound to the new instance. IntentBuilder_
 * builds the launching intent with the optional account id and starts it from a context, a
 * framework fragment or a support fragment.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.PlaySoundTask_;
import com.syrano.homebridge.execution.SaveAccountTask;
import com.syrano.homebridge.execution.SaveAccountTask_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditAccountActivity_
    extends EditAccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra key shared by injectExtras_ and IntentBuilder_.mailAccountIdExtra; both sides
     * must use this same string.
     */
    public final static String MAIL_ACCOUNT_ID_EXTRA = "mailAccountIdExtra";
    /**
     * Notifier owned by this activity; listeners registered while it is the current notifier are
     * told each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registerOnViewChangedListener call in
        // init_ attach to onViewChangedNotifier_; the previous notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and afterViews run only once beans, extras and
        // saved state are in place.
        setContentView(R.layout.activity_account_edit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the raw holder through super, because the override of
        // getLastCustomNonConfigurationInstance below returns only the parent's own retained
        // object.
        EditAccountActivity_.NonConfigurationInstancesHolder lastNonConfigurationInstance = ((EditAccountActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        // Non-null only when the activity is recreated after a configuration change; the old beans
        // are then reused and each is given this new instance through rebind.
        if (lastNonConfigurationInstance!= null) {
            saveAccountTask = lastNonConfigurationInstance.saveAccountTask;
            ((SaveAccountTask_) saveAccountTask).rebind(this);
            reportDialog = lastNonConfigurationInstance.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
            playSoundTask = lastNonConfigurationInstance.playSoundTask;
            ((PlaySoundTask_) playSoundTask).rebind(this);
        }
        // A fresh bean is fetched only where none was carried over from a previous instance.
        if (saveAccountTask == null) {
            saveAccountTask = SaveAccountTask_.getInstance_(this);
        }
        if (saveAccountTask == null) {
            saveAccountTask = SaveAccountTask_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        // Extras are read before saved state, and both before the layout, so afterViews already
        // sees mailAccountIdExtra and oldSettingsHash.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the view lookups run whichever overload the
        // parent uses.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are resolved by id from the current layout; an id absent from the layout leaves
        // its field null.
        usernameView = hasViews.internalFindViewById(R.id.username_view);
        passwordView = hasViews.internalFindViewById(R.id.password_view);
        confirmPasswordView = hasViews.internalFindViewById(R.id.confirm_password_view);
        firstNameView = hasViews.internalFindViewById(R.id.first_name_view);
        lastNameView = hasViews.internalFindViewById(R.id.last_name_view);
        emailView = hasViews.internalFindViewById(R.id.email_view);
        messageView = hasViews.internalFindViewById(R.id.message_view);
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // afterViews runs only after every view field above is assigned.
        afterViews();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent brings new extras, so the id is read again; if the new intent lacks
        // the key the previous value stays.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MAIL_ACCOUNT_ID_EXTRA)) {
                // The id is read with getSerializable and cast to Long.
                mailAccountIdExtra = ((Long) extras_.getSerializable(MAIL_ACCOUNT_ID_EXTRA));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // oldSettingsHash is written under the same key that restoreSavedInstanceState_ reads
        // back.
        outState.putInt("oldSettingsHash", oldSettingsHash);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no bundle, so oldSettingsHash keeps its field default.
        if (savedInstanceState == null) {
            return ;
        }
        oldSettingsHash = savedInstanceState.getInt("oldSettingsHash");
    }

    public static EditAccountActivity_ .IntentBuilder_ intent(Context context) {
        return new EditAccountActivity_ .IntentBuilder_(context);
    }

    public static EditAccountActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new EditAccountActivity_ .IntentBuilder_(fragment);
    }

    public static EditAccountActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditAccountActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public EditAccountActivity_ .NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        EditAccountActivity_ .NonConfigurationInstancesHolder holder = new EditAccountActivity_ .NonConfigurationInstancesHolder();
        // The parent's own retained object is wrapped alongside the beans so
        // getLastCustomNonConfigurationInstance can hand it back unchanged.
        holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.saveAccountTask = saveAccountTask;
        holder.reportDialog = reportDialog;
        holder.playSoundTask = playSoundTask;
        return holder;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Unwraps the holder so callers see only what the parent retained; null when nothing was
        // retained.
        EditAccountActivity_ .NonConfigurationInstancesHolder holder = ((EditAccountActivity_ .NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (holder == null) {
            return null;
        }
        return holder.superNonConfigurationInstance;
    }

    @Override
    public <T extends View >T internalFindViewById(int id) {
        // Unchecked cast to the type the caller expects; a mismatch fails with ClassCastException
        // where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the save, report and home ids to the parent's handlers; home returns whatever
        // onHomePressed reports, and other ids fall through to the framework.
        int id = item.getItemId();
        if (id == R.id.item_save) {
            itemSaveClicked();
            return true;
        }
        if (id == R.id.item_send_report) {
            itemSendReportClicked();
            return true;
        }
        if (id == android.R.id.home) {
            return onHomePressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Carries the beans and the parent's retained object from the old activity instance to the new
     * one across a configuration change.
     */
    private static class NonConfigurationInstancesHolder {

        public SaveAccountTask saveAccountTask;
        public ReportDialog reportDialog;
        public PlaySoundTask playSoundTask;
        public Object superNonConfigurationInstance;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditAccountActivity_ .IntentBuilder_>
    {

        /**
         * At most one fragment field is set, by whichever constructor was used; startForResult
         * prefers the support fragment, then the framework fragment, then the context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditAccountActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditAccountActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditAccountActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // Launch options are passed only on API 16 and above, where the overloads
                    // taking a Bundle exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A non-activity context cannot receive a result, so the request code is
                    // dropped and a plain start is done.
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

        /**
         * Stores the id under MAIL_ACCOUNT_ID_EXTRA, the key injectExtras_ reads.
         */
        public EditAccountActivity_ .IntentBuilder_ mailAccountIdExtra(Long mailAccountIdExtra) {
            return super.extra(EditAccountActivity_ .MAIL_ACCOUNT_ID_EXTRA, mailAccountIdExtra);
        }

    }

}
