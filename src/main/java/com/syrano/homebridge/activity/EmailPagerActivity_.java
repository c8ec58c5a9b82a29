/*
 * Subclass of EmailPagerActivity that wires the activity up at runtime through the
 * AndroidAnnotations API. It copies intent extras into the parent's fields, supplies the report
 * dialog and the two task beans, binds the pager and toolbar once the layout is set, and runs
 * createPdf off the calling thread. Control runs onCreate, then init_ (beans, then extras), then
 * super.onCreate, then setContentView, whose notifier callback binds the views and then calls
 * afterViews. The three beans survive a configuration change inside a private holder that
 * onRetainCustomNonConfigurationInstance returns and init_ reads back. The nested IntentBuilder_
 * writes extras under the same keys that injectExtras_ reads.
 */
package com.syrano.homebridge.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.CustomEmailViewPager;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.ReportDialog_;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.execution.EmailActionsTask;
import com.syrano.homebridge.execution.EmailActionsTask_;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.PlaySoundTask_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailPagerActivity_
    extends EmailPagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by both sides: IntentBuilder_ writes values under these names and
     * injectExtras_ reads them back, so renaming a key on only one side leaves the matching field
     * unset without any error.
     */
    public static final String FOLDER_CODE_EXTRA = "folderCodeExtra";
    public static final String FOLDER_ID_EXTRA = "folderIdExtra";
    public static final String IS_SPAM_EXTRA = "isSpamExtra";
    public static final String IS_STARRED_EXTRA = "isStarredExtra";
    public static final String IS_TRASH_EXTRA = "isTrashExtra";
    public static final String LAST_NOTIFIED_EMAIL_ID_EXTRA = "lastNotifiedEmailId";
    public static final String MAIL_ACCOUNT_ID_EXTRA = "mailAccountIdExtra";
    public static final String SEARCH_QUERY_EXTRA = "searchQueryExtra";
    public static final String SELECTED_EMAIL_ID_EXTRA = "selectedEmailIdExtra";
    /**
     * Notifier owned by this activity: init_ registers the activity as its listener, and each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one so the registration made in init_
        // lands on it; the previous notifier is put back after super.onCreate, leaving the global
        // state as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so beans and extras are already in their fields when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, so views are bound and afterViews runs only
        // after super.onCreate has returned.
        setContentView(R.layout.activity_email_pager);
    }

    /**
     * Fills the bean fields: if a holder was retained across a configuration change, its earlier
     * instances are reused and rebound to this new activity; otherwise fresh instances are
     * obtained. Extras are injected last.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Calls the super method directly because this class's own override unwraps the holder and
        // would return only the parent's retained object.
        NonConfigurationInstancesHolder nonConfigurationInstances_ =
            ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances_!= null) {
            reportDialog = nonConfigurationInstances_.reportDialog;
            ((ReportDialog_) reportDialog).rebind(this);
            emailActionsTask = nonConfigurationInstances_.emailActionsTask;
            ((EmailActionsTask_) emailActionsTask).rebind(this);
            playSoundTask = nonConfigurationInstances_.playSoundTask;
            ((PlaySoundTask_) playSoundTask).rebind(this);
        }
        // Still null on a first launch, or when no holder was retained.
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (reportDialog == null) {
            reportDialog = ReportDialog_.getInstance_(this);
        }
        if (emailActionsTask == null) {
            emailActionsTask = EmailActionsTask_.getInstance_(this);
        }
        if (emailActionsTask == null) {
            emailActionsTask = EmailActionsTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        if (playSoundTask == null) {
            playSoundTask = PlaySoundTask_.getInstance_(this);
        }
        injectExtras_();
    }

    /**
     * Copies each present extra into its field. Absent keys leave the field untouched, an intent
     * with no extras changes nothing, and a key holding a value of another type fails its cast
     * with ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MAIL_ACCOUNT_ID_EXTRA)) {
                // For example, an intent built with mailAccountIdExtra(7L) carries a boxed Long 7,
                // which is cast back here.
                mailAccountIdExtra = ((Long) extras_.getSerializable(MAIL_ACCOUNT_ID_EXTRA));
            }
            if (extras_.containsKey(FOLDER_ID_EXTRA)) {
                folderIdExtra = ((Long) extras_.getSerializable(FOLDER_ID_EXTRA));
            }
            if (extras_.containsKey(FOLDER_CODE_EXTRA)) {
                folderCodeExtra = ((Integer) extras_.getSerializable(FOLDER_CODE_EXTRA));
            }
            if (extras_.containsKey(SEARCH_QUERY_EXTRA)) {
                // The search query is a plain String, so it is read with getString rather than
                // getSerializable.
                searchQueryExtra = extras_.getString(SEARCH_QUERY_EXTRA);
            }
            if (extras_.containsKey(SELECTED_EMAIL_ID_EXTRA)) {
                selectedEmailIdExtra = ((Long) extras_.getSerializable(SELECTED_EMAIL_ID_EXTRA));
            }
            if (extras_.containsKey(IS_TRASH_EXTRA)) {
                isTrashExtra = ((Boolean) extras_.getSerializable(IS_TRASH_EXTRA));
            }
            if (extras_.containsKey(IS_SPAM_EXTRA)) {
                isSpamExtra = ((Boolean) extras_.getSerializable(IS_SPAM_EXTRA));
            }
            if (extras_.containsKey(IS_STARRED_EXTRA)) {
                isStarredExtra = ((Boolean) extras_.getSerializable(IS_STARRED_EXTRA));
            }
            if (extras_.containsKey(LAST_NOTIFIED_EMAIL_ID_EXTRA)) {
                lastNotifiedEmailId = ((Long) extras_.getSerializable(LAST_NOTIFIED_EMAIL_ID_EXTRA));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks both views up in the layout that was just set; an id missing from that layout
        // leaves the field null.
        pager = ((CustomEmailViewPager) hasViews.internalFindViewById(R.id.pager));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // afterViews is called only after both fields are assigned, and it runs again on every
        // later setContentView call.
        afterViews();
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
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        EmailPagerActivity_.NonConfigurationInstancesHolder _holder = new EmailPagerActivity_.NonConfigurationInstancesHolder();
        _holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        _holder.reportDialog = reportDialog;
        _holder.emailActionsTask = emailActionsTask;
        _holder.playSoundTask = playSoundTask;
        return _holder;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        EmailPagerActivity_.NonConfigurationInstancesHolder _holder = ((EmailPagerActivity_.NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (_holder == null) {
            return null;
        }
        return _holder.superNonConfigurationInstance;
    }

    /**
     * Entry points that create an IntentBuilder_; the fragment variants let startForResult deliver
     * the result to that fragment.
     */
    public static IntentBuilder_ intent(Context context_) {
        return new IntentBuilder_(context_);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport_) {
        return new IntentBuilder_(fragmentSupport_);
    }

    public static IntentBuilder_ intent(Fragment fragment_) {
        return new IntentBuilder_(fragment_);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void createPdf(final Email email, final String path) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    EmailPagerActivity_.super.createPdf(email, path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Carries retained state across a configuration change; superNonConfigurationInstance keeps
     * the parent's own retained object alongside the beans.
     */
    private static class NonConfigurationInstancesHolder {

        public ReportDialog reportDialog;
        public EmailActionsTask emailActionsTask;
        public PlaySoundTask playSoundTask;
        public Object superNonConfigurationInstance;

    }

    /**
     * Fluent intent builder that remembers which kind of caller created it, so startForResult can
     * route the result back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EmailPagerActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EmailPagerActivity_.class);
        }

        /**
         * Takes the fragment's activity as its context, so the fragment must be attached for
         * getActivity() to return its host.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EmailPagerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EmailPagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat chooses the call that suits the running API level, so no
                        // version check is needed on this path.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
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
         * Each setter stores its value under the matching key constant and returns the builder so
         * calls can be chained.
         */
        public EmailPagerActivity_.IntentBuilder_ mailAccountIdExtra(Long mailAccountId) {
            return super.extra(MAIL_ACCOUNT_ID_EXTRA, mailAccountId);
        }

        public EmailPagerActivity_.IntentBuilder_ folderIdExtra(Long folderId) {
            return super.extra(FOLDER_ID_EXTRA, folderId);
        }

        public EmailPagerActivity_.IntentBuilder_ folderCodeExtra(Integer folderCode) {
            return super.extra(FOLDER_CODE_EXTRA, folderCode);
        }

        public EmailPagerActivity_.IntentBuilder_ searchQueryExtra(String searchQuery) {
            return super.extra(SEARCH_QUERY_EXTRA, searchQuery);
        }

        public EmailPagerActivity_.IntentBuilder_ selectedEmailIdExtra(Long selectedEmailId) {
            return super.extra(SELECTED_EMAIL_ID_EXTRA, selectedEmailId);
        }

        public EmailPagerActivity_.IntentBuilder_ isTrashExtra(Boolean isTrash) {
            return super.extra(IS_TRASH_EXTRA, isTrash);
        }

        public EmailPagerActivity_.IntentBuilder_ isSpamExtra(Boolean isSpam) {
            return super.extra(IS_SPAM_EXTRA, isSpam);
        }

        public EmailPagerActivity_.IntentBuilder_ isStarredExtra(Boolean isStarred) {
            return super.extra(IS_STARRED_EXTRA, isStarred);
        }

        /**
         * This key has no Extra suffix, unlike the others, and injectExtras_ reads it into
         * lastNotifiedEmailId.
         */
        public EmailPagerActivity_.IntentBuilder_ lastNotifiedEmailId(Long lastNotifiedEmailId) {
            return super.extra(LAST_NOTIFIED_EMAIL_ID_EXTRA, lastNotifiedEmailId);
        }

    }

}
