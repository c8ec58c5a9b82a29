/*
 * Subclass of ContactAutoCompleteListView that inflates its layout into itself, binds itemsView
 * and labelView, then calls afterViews, so the first entry row exists as soon as inflation
 * finishes. It offers only the (Context, AttributeSet) constructor and a matching build, which
 * constructs the view and runs that first inflation immediately.
 */
package com.syrano.homebridge.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactAutoCompleteListView_
    extends ContactAutoCompleteListView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating the layout and adding a first row more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactAutoCompleteListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ContactAutoCompleteListView build(Context context, AttributeSet attrs) {
        ContactAutoCompleteListView_ instance = new ContactAutoCompleteListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier is swapped in only for the registration and then restored, leaving the
        // global one unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.component_contact_auto_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(HasViews hasViews) {
        itemsView = ((LinearLayout) hasViews.internalFindViewById(R.id.itemsView));
        labelView = ((TextView) hasViews.internalFindViewById(R.id.labelView));
        // Called last because addItemView adds rows to itemsView, which must already be bound.
        afterViews();
    }

}
