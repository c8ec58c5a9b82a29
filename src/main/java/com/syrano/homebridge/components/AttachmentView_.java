/*
 * Subclass of AttachmentView that inflates its layout into itself and binds the view fields.
 * Construction registers the instance with its own change notifier. The first onFinishInflate
 * inflates the layout and fires that notifier, which calls onViewChanged to look up each child by
 * id. The static build methods create the view in code and trigger that first inflation straight
 * away.
 */
package com.syrano.homebridge.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrano.homebridge.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentView_
    extends AttachmentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so a later call skips inflation and only reaches
     * super.onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AttachmentView_(Context context) {
        super(context);
        init_();
    }

    public AttachmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AttachmentView build(Context context) {
        AttachmentView_ instance = new AttachmentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AttachmentView build(Context context, AttributeSet attrs) {
        AttachmentView_ instance = new AttachmentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier is swapped in only for the registration and then restored, so the globally
        // current notifier is left as it was.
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
        // Without this guard, a second call would inflate the layout again into the same view and
        // rebind the fields to the new children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_email_view_attachment, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches this view's children; an id missing from the layout leaves its
        // field null.
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.iconView));
        nameView = ((TextView) hasViews.internalFindViewById(R.id.nameView));
        sizeView = ((TextView) hasViews.internalFindViewById(R.id.sizeView));
        typeView = ((TextView) hasViews.internalFindViewById(R.id.typeView));
        deleteView = ((ImageView) hasViews.internalFindViewById(R.id.deleteView));
    }
}
