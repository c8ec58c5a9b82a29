/*
 * Subclass that injects StartingSettingsActivity's prefs, retained report dialog, username extra
 * and views. onCreate installs this instance's notifier around init_ and super.onCreate, then sets
 * the layout. Setting the layout triggers onViewChanged, which binds the three view fields before
 * calling afterViews. The report dialog is carried across configuration changes in
 * NonConfigurationInstancesHolder. The username extra is read in init_ and again whenever
 * setIntent replaces the intent.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartingSettingsActivity_ extends StartingSettingsActivity implements HasViews, OnViewChangedListener {

    /**
     * Key shared by the builder and injectExtras_, so the value written by usernameExtra(...) is
     * the one read back.
     */
    public static final String USERNAME_EXTRA = "usernameExtra";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so the prefs, the dialog and the extra are set before superclass
     * code can use them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        syranoPrefs = new SyranoMobilePrefsFile_(this);
        // Calls through super to get the whole holder. On a first launch it is null and
        // getInstance_ makes a new dialog; otherwise the restored dialog is rebound to this
        // activity.
        Object lastNonConfigurationInstance_ = super.getLastCustomNonConfigurationInstance();
        if (lastNonConfigurationInstance_ != null) {
            NonConfigurationInstancesHolder holder_ = ((NonConfigurationInstancesHolder) lastNonConfigurationInstance_);
            reportDialog = holder_.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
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
     * A missing bundle or key leaves usernameExtra unchanged. On a first create that value is
     * null, and the report dialog then receives null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(USERNAME_EXTRA)) {
                usernameExtra = extras_.getString(USERNAME_EXTRA);
            }
        }
    }

    public static StartingSettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new StartingSettingsActivity_.IntentBuilder_(fragment);
    }

    public static StartingSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new StartingSettingsActivity_.IntentBuilder_(context);
    }

    public static StartingSettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new StartingSettingsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns only the superclass's own retained object from the holder, or null when nothing was
     * retained.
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
        // Listeners registered during init_ attach to this instance's notifier. The previous
        // global notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_starting_settings);
    }

    /**
     * Pairs the superclass result with the report dialog so both reach the next instance.
     */
    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder holder_ = new NonConfigurationInstancesHolder();
        Object superResult_ = super.onRetainCustomNonConfigurationInstance();
        holder_.superNonConfigurationInstance = superResult_;
        holder_.reportDialog = reportDialog;
        return holder_;
    }

    /**
     * The views are looked up first because afterViews dereferences the group, the button and the
     * toolbar.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        radioOffExternalEmailPrivacy = ((RadioButton) hasViews.internalFindViewById(R.id.radioOffExternalEmailPrivacy));
        radiogroup = ((RadioGroup) hasViews.internalFindViewById(R.id.externalEmailRadioGroup));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    /**
     * Every setContentView variant notifies afterwards. Replacing the content therefore rebinds
     * the views and reruns afterViews, which checks the "off" button again.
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
     * Re-reading the extras keeps usernameExtra in step with the new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public ReportDialog reportDialog;

    }

    /**
     * Fluent builder for StartingSettingsActivity_ intents. The fragment fields record an optional
     * host that should start it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<StartingSettingsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StartingSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StartingSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StartingSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order is support fragment, framework fragment, activity, then plain context.
         * Options are passed only on JELLY_BEAN (API 16) and up, and never on the support fragment
         * path. With a non-activity context the requestCode is dropped, because a plain start
         * returns no result.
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

        /**
         * Stores the name under USERNAME_EXTRA, where injectExtras_ reads it back.
         */
        public StartingSettingsActivity_.IntentBuilder_ usernameExtra(String usernameExtra) {
            return super.extra(USERNAME_EXTRA, usernameExtra);
        }

    }

}
