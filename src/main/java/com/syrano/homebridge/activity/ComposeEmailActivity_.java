/*
 * Extends ComposeEmailActivity with the wiring its fields depend on. onCreate fills the superclass
 * fields with bean instances, intent extras and saved state before super.onCreate runs. Each
 * setContentView call then binds the layout's views through onViewChanged, which ends by calling
 * afterViews. The five task and dialog beans are carried across configuration changes inside a
 * private holder, while the recipient, attachment and flag fields go through the saved-instance
 * Bundle. IntentBuilder_ builds the launching Intent with the same extra keys that injectExtras_
 * reads back, and saveEmailToDrafts moves the superclass's work onto a background thread.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.execution.EmailActionsTask_;
import com.syrano.homebridge.execution.PlaySoundTask_;
import com.syrano.homebridge.execution.SaveRecipientKeysTask_;
import com.syrano.homebridge.execution.SendEmailTask_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComposeEmailActivity_
    extends ComposeEmailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_ and written by the IntentBuilder_ setters. The setters repeat
     * these strings as literals, so renaming a key here without changing the matching setter stops
     * that extra from arriving.
     */
    public final static String IS_REPLY_EXTRA = "isReplyExtra";
    public final static String IS_REPLAY_TO_ALL_EXTRA = "isReplayToAllExtra";
    public final static String MAIL_ACCOUNT_NAME_EXTRA = "mailAccountName";
    public final static String MAIL_BODY_TEXT_EXTRA = "mailBodyText";
    public final static String IS_FORWARD_EXTRA = "isForwardExtra";
    public final static String IS_DRAFT_EXTRA = "isDraftExtra";
    public final static String FOLDER_CODE_EXTRA = "folderCodeExtra";
    public final static String MAIL_SUBJECT_TEXT_EXTRA = "mailSubjectText";
    public final static String MAIL_TO_ADDRESS_EXTRA = "mailToAddress";
    public final static String EMAIL_ID_EXTRA = "emailIdExtra";
    /**
     * Notifier owned by this instance. Every setContentView overload fires it, and this activity's
     * onViewChanged is registered on it during init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one during init_ and super.onCreate,
        // so listeners registered in that window, this activity included, attach here. The
        // previous notifier is put back afterwards so the swap does not outlast this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the beans, extras and restored state are already in
        // the fields when the superclass's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Calls the superclass's getter directly because this class overrides
        // getLastCustomNonConfigurationInstance to hand back only the superclass's own retained
        // object. The holder is null on a first launch.
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances!= null) {
            // Each retained bean is reused and rebound to this new activity instance, so it stops
            // referring to the destroyed one.
            this.emailActionsTask = nonConfigurationInstances.emailActionsTask;
            ((EmailActionsTask_) emailActionsTask).rebind(this);
            this.sendEmailTask = nonConfigurationInstances.sendEmailTask;
            ((SendEmailTask_) sendEmailTask).rebind(this);
            this.reportDialog = nonConfigurationInstances.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
            this.saveRecipientKeysTask = nonConfigurationInstances.saveRecipientKeysTask;
            ((SaveRecipientKeysTask_) saveRecipientKeysTask).rebind(this);
            this.playSoundTask = nonConfigurationInstances.playSoundTask;
            ((PlaySoundTask_) playSoundTask).rebind(this);
        }
        // Any bean not recovered from a retained holder is created fresh for this activity.
        if (emailActionsTask == null) {
            emailActionsTask = EmailActionsTask_.getInstance_(this);
        }
        if (emailActionsTask == null) {
            emailActionsTask = EmailActionsTask_.getInstance_(this);
        }
        if (sendEmailTask == null) {
            sendEmailTask = SendEmailTask_.getInstance_(this);
        }
        if (sendEmailTask == null) {
            sendEmailTask = SendEmailTask_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (saveRecipientKeysTask == null) {
            saveRecipientKeysTask = SaveRecipientKeysTask_.getInstance_(this);
        }
        if (saveRecipientKeysTask == null) {
            saveRecipientKeysTask = SaveRecipientKeysTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        // Extras are read before saved state. The two write different fields, so neither
        // overwrites the other.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * A field is set only when its key is present, so a missing key keeps the field's current
     * value instead of resetting it.
     */
    private void injectExtras_() {
        android.os.Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EMAIL_ID_EXTRA)) {
                // The id and folder code travel as Serializable Long and Integer values, so they
                // can stay null when absent, unlike the booleans read with getBoolean.
                emailIdExtra = ((Long) extras_.getSerializable(EMAIL_ID_EXTRA));
            }
            if (extras_.containsKey(FOLDER_CODE_EXTRA)) {
                folderCodeExtra = ((Integer) extras_.getSerializable(FOLDER_CODE_EXTRA));
            }
            if (extras_.containsKey(IS_REPLY_EXTRA)) {
                isReplyExtra = extras_.getBoolean(IS_REPLY_EXTRA);
            }
            if (extras_.containsKey(IS_REPLAY_TO_ALL_EXTRA)) {
                isReplayToAllExtra = extras_.getBoolean(IS_REPLAY_TO_ALL_EXTRA);
            }
            if (extras_.containsKey(IS_FORWARD_EXTRA)) {
                isForwardExtra = extras_.getBoolean(IS_FORWARD_EXTRA);
            }
            if (extras_.containsKey(IS_DRAFT_EXTRA)) {
                isDraftExtra = extras_.getBoolean(IS_DRAFT_EXTRA);
            }
            if (extras_.containsKey(MAIL_ACCOUNT_NAME_EXTRA)) {
                mailAccountName = extras_.getString(MAIL_ACCOUNT_NAME_EXTRA);
            }
            if (extras_.containsKey(MAIL_TO_ADDRESS_EXTRA)) {
                mailToAddress = extras_.getString(MAIL_TO_ADDRESS_EXTRA);
            }
            if (extras_.containsKey(MAIL_SUBJECT_TEXT_EXTRA)) {
                mailSubjectText = extras_.getString(MAIL_SUBJECT_TEXT_EXTRA);
            }
            if (extras_.containsKey(MAIL_BODY_TEXT_EXTRA)) {
                mailBodyText = extras_.getString(MAIL_BODY_TEXT_EXTRA);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArrayList("recipients", recipients);
        savedInstanceState.putStringArrayList("ccRecipients", ccRecipients);
        savedInstanceState.putSerializable("attachments", attachments);
        savedInstanceState.putBoolean("isExist", isExist);
        savedInstanceState.putBoolean("isAttached", isAttached);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 goes to the attachment handler and 2 to the contact handler. Any other
        // code is only passed to the superclass.
        switch (requestCode) {
            case  1:
                onAddAttachmentResult(data);
                break;
            case  2:
                onSelectContactResult(data);
                break;
        }
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder currentNonConfigurationInstance_ = new NonConfigurationInstancesHolder();
        currentNonConfigurationInstance_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        currentNonConfigurationInstance_.emailActionsTask = emailActionsTask;
        currentNonConfigurationInstance_.sendEmailTask = sendEmailTask;
        currentNonConfigurationInstance_.reportDialog = reportDialog;
        currentNonConfigurationInstance_.saveRecipientKeysTask = saveRecipientKeysTask;
        currentNonConfigurationInstance_.playSoundTask = playSoundTask;
        return currentNonConfigurationInstance_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        return (nonConfigurationInstances == null)?null:nonConfigurationInstances.superNonConfigurationInstance;
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no Bundle, and the fields keep their current values.
        if (savedInstanceState == null) {
            return ;
        }
        recipients = ((java.util.ArrayList<String> ) savedInstanceState.getStringArrayList("recipients"));
        ccRecipients = ((java.util.ArrayList<String> ) savedInstanceState.getStringArrayList("ccRecipients"));
        // Attachments come back through a raw ArrayList cast because they were stored as a
        // Serializable.
        attachments = ((ArrayList) savedInstanceState.getSerializable("attachments"));
        // A missing boolean key reads as false.
        isExist = savedInstanceState.getBoolean("isExist");
        isAttached = savedInstanceState.getBoolean("isAttached");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        accountsView = ((Spinner) hasViews.internalFindViewById(R.id.accountsView));
        recipientsView = ((LinearLayout) hasViews.internalFindViewById(R.id.recipientsView));
        ccRecipientsView = ((LinearLayout) hasViews.internalFindViewById(R.id.ccRecipientsView));
        attachmentsView = ((LinearLayout) hasViews.internalFindViewById(R.id.attachmentsView));
        subjectView = ((TextView) hasViews.internalFindViewById(R.id.subjectView));
        attachmentsLabelView = ((TextView) hasViews.internalFindViewById(R.id.attachmentsLabelView));
        textView = ((com.syrano.homebridge.components.richeditor.RichEditor) hasViews.internalFindViewById(R.id.textView));
        originalLabelView = ((TextView) hasViews.internalFindViewById(R.id.originalLabelView));
        originalTextView = ((EditText) hasViews.internalFindViewById(R.id.originalTextView));
        originalWebView = ((com.syrano.homebridge.components.SyranoWebView) hasViews.internalFindViewById(R.id.originalWebView));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        composeScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.compose_scroll_view));
        afterViews();
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        injectExtras_();
    }

    /**
     * Entry points for launching this activity with typed extras, from a Context, a platform
     * fragment or a support fragment.
     */
    public static ComposeEmailActivity_.IntentBuilder_ intent(Context context) {
        return new ComposeEmailActivity_.IntentBuilder_(context);
    }

    public static ComposeEmailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ComposeEmailActivity_.IntentBuilder_(fragment);
    }

    public static ComposeEmailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ComposeEmailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void saveEmailToDrafts(final Email email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {


            @Override
            public void execute() {
                try {
                    ComposeEmailActivity_
                            .super.saveEmailToDrafts(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Carrier for everything retained across a configuration change. superNonConfigurationInstance
     * keeps the superclass's own retained object so getLastCustomNonConfigurationInstance can
     * return it unchanged.
     */
    private static class NonConfigurationInstancesHolder {

        public com.syrano.homebridge.execution.EmailActionsTask emailActionsTask;
        public com.syrano.homebridge.execution.SendEmailTask sendEmailTask;
        public com.syrano.homebridge.components.ReportDialog reportDialog;
        public com.syrano.homebridge.execution.SaveRecipientKeysTask saveRecipientKeysTask;
        public com.syrano.homebridge.execution.PlaySoundTask playSoundTask;
        public Object superNonConfigurationInstance;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ComposeEmailActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the fragment constructors. startForResult uses it so the
         * result is delivered to that fragment.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ComposeEmailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Takes the fragment's current activity as the context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), ComposeEmailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ComposeEmailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the same literal that the matching constant holds, so
         * injectExtras_ picks it up on arrival.
         */
        public ComposeEmailActivity_.IntentBuilder_ mailToAddress(String mailToAddress) {
            return super.extra("mailToAddress", mailToAddress);
        }

        public ComposeEmailActivity_.IntentBuilder_ mailSubjectText(String mailSubjectText) {
            return super.extra("mailSubjectText", mailSubjectText);
        }

        /**
         * The Integer and Long parameters are boxed, so a null can be put here and read back as
         * null.
         */
        public ComposeEmailActivity_.IntentBuilder_ folderCodeExtra(Integer folderCodeExtra) {
            return super.extra("folderCodeExtra", folderCodeExtra);
        }

        public ComposeEmailActivity_.IntentBuilder_ emailIdExtra(Long emailIdExtra) {
            return super.extra("emailIdExtra", emailIdExtra);
        }

        public ComposeEmailActivity_.IntentBuilder_ isReplyExtra(boolean isReplyExtra) {
            return super.extra("isReplyExtra", isReplyExtra);
        }

        public ComposeEmailActivity_.IntentBuilder_ isReplayToAllExtra(boolean isReplayToAllExtra) {
            return super.extra("isReplayToAllExtra", isReplayToAllExtra);
        }

        public ComposeEmailActivity_.IntentBuilder_ isForwardExtra(boolean isForwardExtra) {
            return super.extra("isForwardExtra", isForwardExtra);
        }

        public ComposeEmailActivity_.IntentBuilder_ isDraftExtra(boolean isDraftExtra) {
            return super.extra("isDraftExtra", isDraftExtra);
        }

        public ComposeEmailActivity_.IntentBuilder_ mailAccountName(String mailAccountName) {
            return super.extra("mailAccountName", mailAccountName);
        }

        public ComposeEmailActivity_.IntentBuilder_ mailBodyText(String mailBodyText) {
            return super.extra("mailBodyText", mailBodyText);
        }

    }

}
