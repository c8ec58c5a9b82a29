/*
 * Subclass of AboutActivity that carries out the wiring its annotations declare. onCreate gets the
 * report dialog first, reusing the retained one or creating a new one, then runs the base
 * onCreate, then sets the layout. Each setContentView overload notifies this activity, which binds
 * textView and mToolbar and calls afterViews. The retained dialog travels in a private holder
 * returned from onRetainCustomNonConfigurationInstance, and getLastCustomNonConfigurationInstance
 * unwraps it so base classes still get their own retained object. The static intent methods return
 * a builder that starts this activity from a context, a framework fragment or a support fragment.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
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

public final class AboutActivity_
    extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is installed as the current notifier; in the code
     * shown that is this activity, registered from init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the static current one so the registration in init_ lands here. The
        // previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the report dialog already exists during base-class setup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView fires this activity's own notifier, which binds the views
        // and then calls afterViews.
        setContentView(R.layout.activity_about);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses super's method to get the raw holder; this class's override would return only the
        // base class's wrapped object.
        NonConfigurationInstancesHolder nonConfigurationInstances_ = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_!= null) {
            reportDialog = nonConfigurationInstances_.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
        }
        // Nothing was retained, as on a first launch, so a new dialog instance is obtained.
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify after the content is set, so the views are bound from the new
        // layout and afterViews runs again on every call.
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

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    public static AboutActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AboutActivity_.IntentBuilder_(fragment);
    }

    public static AboutActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the view type the caller expects must match the real view, or the
        // assignment throws ClassCastException.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookup by id; if the layout has no such id the field is null, and afterViews then fails
        // when it dereferences it.
        textView = ((TextView) hasViews.internalFindViewById(R.id.textViewAbout));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Returns what the base class retained, or null when nothing was retained at all.
        NonConfigurationInstancesHolder nonConfigurationInstances_ = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_ == null) {
            return null;
        }
        return nonConfigurationInstances_.superNonConfigurationInstance;
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder holder = new NonConfigurationInstancesHolder();
        // The base class's retained object is stored next to the dialog so both survive the
        // change.
        holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.reportDialog = reportDialog;
        return holder;
    }

    /**
     * Builds the start intent. The fragment constructors call fragment.getActivity(), so the
     * fragment must be attached when the builder is created.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses how to start in this order: support fragment, framework fragment, Activity
         * context, plain context. The options bundle goes along except on the support-fragment
         * path and on the pre-Jelly Bean branches.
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
                    // Only an Activity can receive a result; for any other context requestCode is
                    // dropped and a plain startActivity is used.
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
     * Carries the base class's retained object plus the dialog across a configuration change.
     */
    private static class NonConfigurationInstancesHolder {

        public Object superNonConfigurationInstance;
        public ReportDialog reportDialog;
    }

}
