/*
 * Subclasses SendEmailTask so that each email operation called on it runs the inherited
 * implementation off the caller's thread. The draft, send, update and welcome operations are
 * queued on the AndroidAnnotations BackgroundExecutor, while sendAndFinishActivity is posted to
 * the UI thread. Instances come only from getInstance_, which stores the context and runs init_;
 * rebind swaps in a new context and repeats init_. Every public override returns at once, so a
 * caller cannot assume the work has finished, or see its exceptions, when the call returns.
 */
package com.syrano.homebridge.execution;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SendEmailTask_
    extends SendEmailTask
{

    /**
     * Context given at creation or by the latest rebind; init_ is rerun after each change.
     */
    private Context context_;

    private SendEmailTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call and caches nothing, so two calls with the same context
     * give two independent objects.
     */
    public static SendEmailTask_ getInstance_(Context context) {
        return new SendEmailTask_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Queued with zero delay; the arguments are captured as finals, so reassigning the caller's
     * variables does not affect the task, but the Email objects and file list themselves are
     * shared with it.
     */
    public void saveEmailToDrafts(final Context context, final com.syrano.homebridge.database.Email email, final com.syrano.homebridge.database.Email originalEmail, final List<java.io.File> encFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SendEmailTask_.super.saveEmailToDrafts(context, email, originalEmail, encFiles);
                } catch (Throwable e) {
                    // Any Throwable from the inherited method, errors included, is handed to the
                    // process-wide default handler along with the worker thread, so it is not
                    // swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void sendAndFinishActivity(final Context context, final Long emailId) {
        // Runs on the main thread with zero delay and without a try/catch, so an exception from
        // the inherited method is thrown on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SendEmailTask_.super.sendAndFinishActivity(context, emailId);
            }

        }
        , 0L);
    }

    /**
     * Same background pattern as saveEmailToDrafts; the ArrayList parameter type matches the
     * inherited method it calls.
     */
    public void sendDraftEmail(final Context context, final com.syrano.homebridge.database.Email email, final com.syrano.homebridge.database.Email originalEmail, final ArrayList<java.io.File> encFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SendEmailTask_.super.sendDraftEmail(context, email, originalEmail, encFiles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void sendEmail(final Context context, final com.syrano.homebridge.database.Email email, final com.syrano.homebridge.database.Email originalEmail, final List<java.io.File> encFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SendEmailTask_.super.sendEmail(context, email, originalEmail, encFiles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The account and version code are passed unchanged to the inherited method on a worker
     * thread.
     */
    public void sendUpdateEmail2Himself(final Context context, final com.syrano.homebridge.database.MailAccount selectedAccount, final int lastVersionCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SendEmailTask_.super.sendUpdateEmail2Himself(context, selectedAccount, lastVersionCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void sendWelcomeEmail(final Context context, final com.syrano.homebridge.database.MailAccount mailAccount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SendEmailTask_.super.sendWelcomeEmail(context, mailAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void updateEmailInDrafts(final Context context, final com.syrano.homebridge.database.Email email, final com.syrano.homebridge.database.Email originalEmail, final ArrayList<java.io.File> encFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SendEmailTask_.super.updateEmailInDrafts(context, email, originalEmail, encFiles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
