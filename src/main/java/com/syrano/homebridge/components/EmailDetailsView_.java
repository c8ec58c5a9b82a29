/*
 * Binds EmailDetailsView's fields to its layout and fixes the startup order. Construction
 * registers this view as the listener of its own notifier. onFinishInflate then inflates the
 * layout into the view once and notifies; this runs onViewChanged, which looks up each child by id
 * into the public fields and finally calls afterViews. Views built in code go through build, which
 * triggers the same step by calling onFinishInflate itself.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailDetailsView_ extends EmailDetailsView implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation to a single pass even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EmailDetailsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created outside XML inflation would not get onFinishInflate, so this calls it to
     * inflate the layout and bind the fields before returning.
     */
    public static EmailDetailsView build(Context context, AttributeSet attrs) {
        EmailDetailsView_ instance = new EmailDetailsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one so the registration lands on it,
        // then restores the previous notifier so outer registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of another type surfaces as a ClassCastException at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_email_view_details, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        collapsedView = (RelativeLayout) hasViews.internalFindViewById(R.id.collapsedView);
        expandedView = (GridLayout) hasViews.internalFindViewById(R.id.expandedView);
        iconView = (ImageView) hasViews.internalFindViewById(R.id.iconView);
        toView = (TextView) hasViews.internalFindViewById(R.id.toView);
        fromViewExpanded = (LinearLayout) hasViews.internalFindViewById(R.id.fromViewExpanded);
        toViewExpanded = (LinearLayout) hasViews.internalFindViewById(R.id.toViewExpanded);
        ccViewExpanded = (LinearLayout) hasViews.internalFindViewById(R.id.ccViewExpanded);
        ccViewLabelExpanded = (TextView) hasViews.internalFindViewById(R.id.ccViewLabelExpanded);
        dateViewExpanded = (TextView) hasViews.internalFindViewById(R.id.dateViewExpanded);
        // Runs only after every field above is assigned, since the click handler it installs uses
        // them.
        afterViews();
    }
}
