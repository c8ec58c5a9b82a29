/*
 * Subclass produced by the AndroidAnnotations processor that wires up the annotated members of
 * ForgotPasswordFragment. During onCreate it injects the sound task and registers itself with its
 * own view-change notifier, and onCreateView keeps the inflated root. onViewCreated then fires the
 * notifier, which looks up both views and calls afterViews. onDestroyView drops the view
 * references so they are bound again on the next view creation, and the nested builder creates
 * instances that carry an arguments bundle.
 */
package com.syrano.homebridge.fragment.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.execution.PlaySoundTask_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgotPasswordFragment_ extends ForgotPasswordFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playSoundTask = PlaySoundTask_.getInstance_(getActivity());
    }

    @Override
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T)contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the static registration attaches this
        // fragment to this instance's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass returns no view, this falls back to inflating the layout named in
        // the class annotation.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_auth_forgot_password, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        usernameView = null;
        messageView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        usernameView = ((EditText) hasViews.internalFindViewById(R.id.username_view));
        messageView = ((TextView) hasViews.internalFindViewById(R.id.message_view));
        // Runs only after both views are bound, so afterViews can use them.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ForgotPasswordFragment> {

        @Override
        public ForgotPasswordFragment build() {
            ForgotPasswordFragment_ fragment_ = new ForgotPasswordFragment_();
            // args is the bundle collected by the builder base class.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
