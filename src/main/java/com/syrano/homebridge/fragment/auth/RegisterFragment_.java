/*
 * Subclass of RegisterFragment that injects the preferences and sound task before the parent's
 * onCreate and binds the eight view fields once the view exists. onCreate scopes listener
 * registration to this fragment's own notifier. onCreateView keeps the parent's view or inflates
 * fragment_auth_register, and onViewCreated then fires onViewChanged, which fills the fields and
 * calls afterViews. onDestroyView clears every view reference, and the nested builder produces
 * this subclass.
 */
package com.syrano.homebridge.fragment.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.execution.PlaySoundTask_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterFragment_
    extends RegisterFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate so syranoPrefs and playSoundTask are set by then.
     */
    private void init_(Bundle savedInstanceState) {
        syranoPrefs = new SyranoMobilePrefsFile_(getActivity());
        // Because onCreate made onViewChangedNotifier_ current, this registers the fragment only
        // with its own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playSoundTask = PlaySoundTask_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a view, as before onCreateView or after onDestroyView, lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored when onCreate ends, so registration does not
        // leak into other fragments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one. Otherwise the layout is inflated without
        // attaching, because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_auth_register, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing after the parent's onDestroyView lets the parent still use the views there, and
        // then stops them being held once destroyed.
        super.onDestroyView();
        contentView_ = null;
        usernameView = null;
        passwordView = null;
        confirmPasswordView = null;
        firstNameView = null;
        lastNameView = null;
        emailView = null;
        messageView = null;
        mainScrollView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        usernameView = ((EditText) hasViews.internalFindViewById(R.id.username_view));
        passwordView = ((EditText) hasViews.internalFindViewById(R.id.password_view));
        confirmPasswordView = ((EditText) hasViews.internalFindViewById(R.id.confirm_password_view));
        firstNameView = ((EditText) hasViews.internalFindViewById(R.id.first_name_view));
        lastNameView = ((EditText) hasViews.internalFindViewById(R.id.last_name_view));
        emailView = ((EditText) hasViews.internalFindViewById(R.id.email_view));
        messageView = ((TextView) hasViews.internalFindViewById(R.id.message_view));
        mainScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.register_scroll_view));
        // afterViews needs usernameView already bound, since it requests focus and sets the
        // listener on it.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier calls onViewChanged with this as the source, so each lookup searches
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterFragment>
    {


        @Override
        public RegisterFragment build() {
            // Building the subclass rather than RegisterFragment ensures the injection and binding
            // run, and the builder's args become the fragment's arguments.
            RegisterFragment_ fragment_ = new RegisterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
