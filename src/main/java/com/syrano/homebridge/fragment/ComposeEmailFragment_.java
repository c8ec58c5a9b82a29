/*
 * Extends ComposeEmailFragment to wire its annotations at runtime. onCreate registers the fragment
 * with its own view-changed notifier, onCreateView inflates the compose layout, and onViewCreated
 * fires the notifier so that onViewChanged binds the account spinner and runs afterViews.
 * onDestroyView drops the view references, and FragmentBuilder_ creates instances that carry
 * arguments.
 */
package com.syrano.homebridge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.syrano.homebridge.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComposeEmailFragment_ extends ComposeEmailFragment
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
        // Returns null before the view is created and after it is destroyed.
        return (T)((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the static registration in init_ lands on it, then
        // restores the previous one so that other classes are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the annotated layout when the parent class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_email_compose, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the destroyed view hierarchy is not held after onDestroyView.
        contentView_ = null;
        accountsView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        accountsView = ((Spinner) hasViews.internalFindViewById(R.id.accountsView));
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so afterViews runs after each view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ComposeEmailFragment>
    {


        @Override
        public ComposeEmailFragment build() {
            ComposeEmailFragment_ fragment_ = new ComposeEmailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
