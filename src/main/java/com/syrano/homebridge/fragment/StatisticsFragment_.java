/*
 * Subclass of StatisticsFragment that calls afterViews once the view exists and moves updateData
 * onto the main thread. In onCreate it installs a private OnViewChangedNotifier, with init_
 * registering this fragment on it, and onViewCreated fires it. onViewChanged only calls
 * afterViews, because there are no annotated views to look up.
 */
package com.syrano.homebridge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unused")
public final class StatisticsFragment_
    extends StatisticsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // There is no layout fallback: the view is whatever ListFragment builds, and that view
        // supplies the list the adapter is set on.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void updateData() {
        // The superclass update is posted to the main thread with zero delay, so a notification
        // from any thread updates the adapter there; this call returns before the update runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches StatisticsFragment.updateData directly,
                // skipping this override, so the update is not posted again.
                StatisticsFragment_.super.updateData();
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StatisticsFragment>
    {


        @Override
        public StatisticsFragment build() {
            // build returns this subclass, so the wiring above is in place, with the builder's
            // args attached.
            StatisticsFragment_ fragment_ = new StatisticsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
