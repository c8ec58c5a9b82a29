/*
 * Runtime companion of ErrorStateActivity built on the AndroidAnnotations API. Before the parent's
 * onCreate it looks up the notification service, restores or creates the report dialog, and copies
 * the error code from the intent; after the layout is set it binds three views and calls
 * afterViews. The menu is inflated here, and the report item is sent to itemSendReportClicked
 * while other items fall through to the parent. The report dialog survives configuration changes
 * in a private holder, and IntentBuilder_ writes the error code under the key that injectExtras_
 * reads.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorStateActivity_
    extends ErrorStateActivity
    implements HasViews, OnViewChangedListener
{

    public static final String ERROR_CODE_EXTRA = "errorCodeExtra";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ registers the listener, then restores the
        // old notifier once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so afterViews runs only after the parent's
        // onCreate is done.
        setContentView(R.layout.activity_error_state);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before afterViews, which cancels notifications through this field.
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // Bypasses this class's unwrapping override to get the holder itself.
        NonConfigurationInstancesHolder nonConfigurationInstances_ =
            ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_!= null) {
            // A dialog kept across a configuration change is rebound to the new activity instead
            // of being recreated.
            reportDialog = nonConfigurationInstances_.reportDialog;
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

    private void injectExtras_() {
        // A missing key leaves the field unchanged (0 on a first launch); a present key holding
        // another type makes Bundle.getInt return 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ERROR_CODE_EXTRA)) {
                errorCodeExtra = extras_.getInt(ERROR_CODE_EXTRA);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views must be bound before afterViews runs, because it writes to both text
        // views and the toolbar.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.descriptionView));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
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
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        ErrorStateActivity_.NonConfigurationInstancesHolder _holder = new ErrorStateActivity_.NonConfigurationInstancesHolder();
        _holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        _holder.reportDialog = reportDialog;
        return _holder;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        ErrorStateActivity_.NonConfigurationInstancesHolder _holder = ((ErrorStateActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (_holder == null) {
            return null;
        }
        return _holder.superNonConfigurationInstance;
    }

    public static IntentBuilder_ intent(Context context_) {
        return new IntentBuilder_(context_);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport_) {
        return new IntentBuilder_(fragmentSupport_);
    }

    public static IntentBuilder_ intent(Fragment fragment_) {
        return new IntentBuilder_(fragment_);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_error, menu);
        boolean retValue = super.onCreateOptionsMenu(menu);
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_send_report:
                {
                    itemSendReportClicked();
                    return true;
                }
        }
        boolean retValue = super.onOptionsItemSelected(item);
        return retValue;
    }

    /**
     * Holds the retained report dialog and the parent's own retained object.
     */
    private static class NonConfigurationInstancesHolder {

        public ReportDialog reportDialog;
        public Object superNonConfigurationInstance;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ErrorStateActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ErrorStateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ErrorStateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ErrorStateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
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
         * Stores a primitive int, which injectExtras_ reads back with getInt.
         */
        public ErrorStateActivity_.IntentBuilder_ errorCodeExtra(int errorCode) {
            return super.extra(ERROR_CODE_EXTRA, errorCode);
        }

    }

}
