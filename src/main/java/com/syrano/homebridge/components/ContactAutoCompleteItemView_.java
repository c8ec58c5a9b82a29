/*
 * Subclass of ContactAutoCompleteItemView that inflates its layout into itself, binds both
 * completion fields and the expand icon, then runs afterViews. Each constructor registers the
 * instance with a private notifier. The first onFinishInflate inflates the layout and fires that
 * notifier, which calls onViewChanged. Code that creates the view directly should use build, which
 * performs that first inflation at once.
 */
package com.syrano.homebridge.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.autocompletetoken.ContactsCompletionView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactAutoCompleteItemView_
    extends ContactAutoCompleteItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so later calls skip both the inflation and the EventBus
     * registration reached through afterViews.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactAutoCompleteItemView_(Context context) {
        super(context);
        init_();
    }

    public ContactAutoCompleteItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ContactAutoCompleteItemView build(Context context) {
        ContactAutoCompleteItemView_ instance = new ContactAutoCompleteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactAutoCompleteItemView build(Context context, AttributeSet attrs) {
        ContactAutoCompleteItemView_ instance = new ContactAutoCompleteItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier is swapped only around the registration and then restored, so the notifier
        // that was current before construction stays current.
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
            inflate(getContext(), R.layout.component_contact_auto_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(HasViews hasViews) {
        searchView = ((ContactsCompletionView) hasViews.internalFindViewById(R.id.searchView));
        ccSearchView = ((ContactsCompletionView) hasViews.internalFindViewById(R.id.ccSearchView));
        rightNavExpandView = ((ImageView) hasViews.internalFindViewById(R.id.right_nav_expand));
        // Runs after the fields are assigned, because afterViews configures searchView and
        // ccSearchView and would fail on null fields.
        afterViews();
    }
}
