/*
 * Subclass of LoginFragment that supplies its dependencies and view references during the fragment
 * lifecycle. onCreate makes this fragment's own notifier current, injects the preferences and
 * sound task, registers the fragment as a view listener, and only then runs the parent's onCreate.
 * onCreateView keeps the parent's view or inflates fragment_auth_login, and onViewCreated fires
 * the notifier so onViewChanged binds the fields and calls afterViews. onDestroyView drops every
 * view reference, and sendDeviceTokenToServer is moved onto BackgroundExecutor.
 */
package com.syrano.homebridge.fragment.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.PlaySoundTask_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Called from onCreate while onViewChangedNotifier_ is the current notifier, so
     * registerOnViewChangedListener attaches this fragment to that instance rather than to another
     * screen's notifier.
     */
    private void init_(Bundle savedInstanceState) {
        syranoPrefs = new SyranoMobilePrefsFile_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playSoundTask = PlaySoundTask_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups made then
        // return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whichever notifier was current, and it is restored once
        // onCreate finishes, so the registration in init_ touches only this fragment. init_ runs
        // before super.onCreate so the parent already sees syranoPrefs and playSoundTask set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins when it returns one. The fallback inflates with attachToRoot
        // false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_auth_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The references are cleared after the parent's onDestroyView, so the parent can still use
        // them there, and the fragment holds no destroyed views afterwards.
        super.onDestroyView();
        contentView_ = null;
        usernameView = null;
        passwordView = null;
        messageView = null;
        forgotPasswBtn = null;
        createAccountBtn = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        usernameView = ((EditText) hasViews.internalFindViewById(R.id.username_view));
        passwordView = ((EditText) hasViews.internalFindViewById(R.id.password_view));
        messageView = ((TextView) hasViews.internalFindViewById(R.id.message_view));
        forgotPasswBtn = ((Button) hasViews.internalFindViewById(R.id.forgot_passw));
        createAccountBtn = ((Button) hasViews.internalFindViewById(R.id.create_account));
        // afterViews runs only after all five fields are assigned, so it may use any of them.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing this as the HasViews source makes each lookup search contentView_, which
        // onCreateView has set by now.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void sendDeviceTokenToServer(final MailAccount mailAccount) {
        // The caller returns at once while the parent's implementation runs on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginFragment_.super.sendDeviceTokenToServer(mailAccount);
                } catch (Throwable e) {
                    // A failure inside the executor would otherwise go unseen, so any Throwable is
                    // handed to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            // The builder creates LoginFragment_ rather than the parent, so the injection above
            // takes place, and the builder's args become the fragment's arguments.
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
