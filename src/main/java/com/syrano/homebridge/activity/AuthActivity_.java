/*
 * Subclass of AuthActivity that carries out its annotation wiring. onCreate first restores or
 * creates the report dialog, the update task and the save task, then runs the base onCreate, then
 * sets the layout. Setting the content binds pager, fragmentContainer and mToolbar and then calls
 * afterViews, so the three beans are ready before the version check in afterViews uses them. All
 * three beans are retained through a private holder across configuration changes. The static
 * intent methods return a builder that starts this activity from a context or a fragment.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.execution.SaveProAccountTask;
import com.syrano.homebridge.execution.SaveProAccountTask_;
import com.syrano.homebridge.execution.UpdateAppTask;
import com.syrano.homebridge.execution.UpdateAppTask_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthActivity_
    extends AuthActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration from init_ while it is the installed current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that init_ registers with it. The previous notifier
        // is restored after super.onCreate so it is not left pointing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before setContentView: afterViews calls updateAppTask, which has to be
        // assigned by then.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers view binding and afterViews through the overridden setContentView below.
        setContentView(R.layout.activity_auth);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the raw holder through super, because this class's override hands back only the
        // base class's object.
        NonConfigurationInstancesHolder nonConfigurationInstances_ = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_!= null) {
            // Each retained bean is rebound to this new activity, since the instance it was
            // attached to has been destroyed.
            reportDialog = nonConfigurationInstances_.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
            updateAppTask = nonConfigurationInstances_.updateAppTask;
            ((UpdateAppTask_) updateAppTask).rebind(this);
            saveProAccountTask = nonConfigurationInstances_.saveProAccountTask;
            ((SaveProAccountTask_) saveProAccountTask).rebind(this);
        }
        // Without a retained holder, as on first creation, each bean is obtained new.
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (updateAppTask == null) {
            updateAppTask = UpdateAppTask_.getInstance_(this);
        }
        if (updateAppTask == null) {
            updateAppTask = UpdateAppTask_.getInstance_(this);
        }
        if (saveProAccountTask == null) {
            saveProAccountTask = SaveProAccountTask_.getInstance_(this);
        }
        if (saveProAccountTask == null) {
            saveProAccountTask = SaveProAccountTask_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after setting content, so afterViews, and with it the version
        // check, runs once per call.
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

    public static AuthActivity_.IntentBuilder_ intent(Context context) {
        return new AuthActivity_.IntentBuilder_(context);
    }

    public static AuthActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AuthActivity_.IntentBuilder_(fragment);
    }

    public static AuthActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AuthActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a type mismatch with the caller's field shows up as ClassCastException.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null; fragmentContainer is the field that afterViews checks before
        // use.
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragment_container));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Gives callers only the base class's retained object, or null if nothing was retained.
        NonConfigurationInstancesHolder nonConfigurationInstances_ = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_ == null) {
            return null;
        }
        return nonConfigurationInstances_.superNonConfigurationInstance;
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder holder = new NonConfigurationInstancesHolder();
        // The base object and all three beans go into one holder, and init_ reads them back after
        // the change.
        holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.reportDialog = reportDialog;
        holder.updateAppTask = updateAppTask;
        holder.saveProAccountTask = saveProAccountTask;
        return holder;
    }

    /**
     * Intent builder for this activity; the fragment constructors need an attached fragment,
     * because they take its activity as the context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuthActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AuthActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AuthActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AuthActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of preference: support fragment, framework fragment, Activity, then any other
         * context. Only the first three can deliver a result for requestCode.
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
                        // Options are forwarded only on Jelly Bean and later; older versions start
                        // without them.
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
     * Holder for the base class's retained object and the three beans, filled in
     * onRetainCustomNonConfigurationInstance.
     */
    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public ReportDialog reportDialog;
        public UpdateAppTask updateAppTask;
        public SaveProAccountTask saveProAccountTask;
    }

}
