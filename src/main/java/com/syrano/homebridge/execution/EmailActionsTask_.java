/*
 * Subclass that puts EmailActionsTask's annotated methods on their threads: each background method
 * wraps its super call in a BackgroundExecutor task, and finishAction posts its super call through
 * UiThreadExecutor. Because the base methods call finishAction on this, a list action started
 * through this class goes back to the UI thread for its ending. init_ wires the bean and root
 * context fields from the context given to getInstance_ or rebind.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.adapter.EmailListAdapter;
import com.syrano.homebridge.database.Email;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class EmailActionsTask_ extends EmailActionsTask {

    /**
     * Context the fields are taken from; replaced by rebind.
     */
    private Context context_;

    private EmailActionsTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call gives a separate instance with its own fields.
     */
    public static EmailActionsTask_ getInstance_(Context context) {
        return new EmailActionsTask_(context);
    }

    private void init_() {
        // A new PlaySoundTask_ is made on every init_, rebind included.
        playSoundTask = PlaySoundTask_.getInstance_(context_);
        // A context that is not a BaseCEActivity only logs a warning: activity stays null on a new
        // instance and keeps its previous value after rebind.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("EmailActionsTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
    }

    /**
     * Points the instance at another context and wires the fields again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void deleteEmail(final Long emailId) {
        // Returns at once; the super call runs later on an executor thread, so the caller gets no
        // result and sees no exception.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.deleteEmail(emailId);
                } catch (Throwable e) {
                    // Any throwable from the work goes to the default uncaught handler of the
                    // executor thread instead of ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishAction(final EmailListAdapter adapter, final ActionMode mode, final List<Email> removed, final String message) {
        // Posted to the main thread, where the base method touches the adapter, the action mode,
        // the dialog and the toast.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmailActionsTask_.super.finishAction(adapter, mode, removed, message);
            }
        }, 0L);
    }

    @Override
    public void itemAddStar(final boolean isMarkStarred, final EmailListAdapter adapter, final ActionMode mode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.itemAddStar(isMarkStarred, adapter, mode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The delete sound and the call to finishAction both run inside this background task;
     * finishAction then posts itself to the UI thread.
     */
    @Override
    public void itemDelete(final boolean isForever, final EmailListAdapter adapter, final ActionMode mode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.itemDelete(isForever, adapter, mode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void itemMarkAsSpam(final EmailListAdapter adapter, final ActionMode mode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.itemMarkAsSpam(adapter, mode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void itemMarkNotSpam(final EmailListAdapter adapter, final ActionMode mode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.itemMarkNotSpam(adapter, mode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void itemMarkReadOrUnread(final boolean isMarkRead, final EmailListAdapter adapter, final ActionMode mode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.itemMarkReadOrUnread(isMarkRead, adapter, mode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void itemRestore(final EmailListAdapter adapter, final ActionMode mode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EmailActionsTask_.super.itemRestore(adapter, mode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
