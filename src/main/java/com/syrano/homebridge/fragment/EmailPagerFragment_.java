/*
 * Supplies the view lifecycle for EmailPagerFragment: it inflates the pager layout, binds the
 * pager field by id once the view exists, and then runs afterViews. onCreate registers this
 * fragment with its own view-change notifier, and onViewCreated fires that notifier. onDestroyView
 * drops the view references. Instances are created through the nested builder, which attaches the
 * collected arguments.
 */
package com.syrano.homebridge.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrano.homebridge.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailPagerFragment_ extends EmailPagerFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static EmailPagerFragment_.FragmentBuilder_ builder() {
        return new EmailPagerFragment_.FragmentBuilder_();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Returns null before onCreateView or after onDestroyView, when no content view is
            // held.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in as the current one only around init_, so the registration
        // made there lands on this fragment's notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the annotated layout when the superclass supplies no view, inflating
            // it without attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_email_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        pager = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // afterViews must run only after pager is assigned, because it calls setAdapter on it at
        // once.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EmailPagerFragment_.FragmentBuilder_, EmailPagerFragment>
    {


        @Override
        public EmailPagerFragment build() {
            EmailPagerFragment_ fragment_ = new EmailPagerFragment_();
            fragment_.setArguments(args);
            // Arguments collected by the builder are set before the fragment is attached, which
            // afterViews needs when it reads them.
            return fragment_;
        }

    }

}
