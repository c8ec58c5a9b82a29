/*
 * Subclass of SettingsKeysTask that binds a Context to the inherited fields and routes each
 * overridden method onto a thread. Key work such as generating, importing, exporting, uploading,
 * downloading, syncing and checking keys runs on BackgroundExecutor workers, while the status and
 * date updates, toasts, key dialogs, isNeedShowKeyDialog and uploadKeyToServer are posted to the
 * main thread. Any call the inherited code makes to one of these methods also passes through this
 * dispatch, so a background method can call a UI method directly. Each overridden call returns
 * before its work runs.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.util.Log;

import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.activity.SettingsActivity;
import com.syrano.homebridge.database.MailAccount;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SettingsKeysTask_ extends SettingsKeysTask {

    /**
     * The Context last bound; init_ reads it to fill the sound task and the three root-context
     * fields.
     */
    private Context context_;

    private SettingsKeysTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call; instances do not share bound state.
     */
    public static SettingsKeysTask_ getInstance_(Context context) {
        return new SettingsKeysTask_(context);
    }

    private void init_() {
        // The sound task is assigned again on every init_, so rebind also takes it from the new
        // Context.
        playSoundTask = PlaySoundTask_.getInstance_(context_);
        // The three root-context checks are independent: one Context can fill several fields, and
        // a Context matching none leaves all three as they were (null on a fresh instance) and
        // logs three warnings.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("SettingsKeysTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
        if (context_ instanceof SettingsActivity) {
            settingsActivity = ((SettingsActivity) context_);
        } else {
            Log.w("SettingsKeysTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext SettingsActivity won't be populated");
        }
        if (context_ instanceof MainActivity) {
            mainActivity = ((MainActivity) context_);
        } else {
            Log.w("SettingsKeysTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext MainActivity won't be populated");
        }
    }

    /**
     * Rebinding reruns every check; a field the new Context does not match is not cleared and
     * keeps pointing at the earlier screen.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void changeKeyCreatedDateUI(final boolean value) {
        // Main-thread methods have no try/catch, so an exception from the inherited body is thrown
        // on the main thread itself.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.changeKeyCreatedDateUI(value);
            }
        }, 0L);
    }

    @Override
    public void changeKeyStatusUI(final String status) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.changeKeyStatusUI(status);
            }
        }, 0L);
    }

    @Override
    public void checkKeysMatch(final MailAccount mailAccount) {
        // Background methods queue with zero delay and wrap the inherited call so any Throwable
        // reaches the default uncaught-exception handler with the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.checkKeysMatch(mailAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadKeysFromServer(final MailAccount mailAccount, final String rsaKeystorePassword, final boolean isNewKey) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.downloadKeysFromServer(mailAccount, rsaKeystorePassword, isNewKey);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void exportKeys(final MailAccount mailAccount, final String rsaKeystorePassword) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.exportKeys(mailAccount, rsaKeystorePassword);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void generateKeys(final MailAccount mailAccount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.generateKeys(mailAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void importKeys(final MailAccount mailAccount, final String rsaKeystorePassword) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.importKeys(mailAccount, rsaKeystorePassword);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void isKeyExist(final MailAccount mailAccount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.isKeyExist(mailAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void isNeedShowKeyDialog(final String ret, final MailAccount mailAccount) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.isNeedShowKeyDialog(ret, mailAccount);
            }
        }, 0L);
    }

    @Override
    public void showNoExportedKeyKeyDialog(final BaseCEActivity activity) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.showNoExportedKeyKeyDialog(activity);
            }
        }, 0L);
    }

    @Override
    public void showSyncKeyDialog(final MailAccount mailAccount, final BaseCEActivity activity) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.showSyncKeyDialog(mailAccount, activity);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    public void syncKeyWithLocal(final MailAccount mailAccount, final String rsaKeystorePassword, final boolean isImport) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.syncKeyWithLocal(mailAccount, rsaKeystorePassword, isImport);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void uploadCurrentKey(final MailAccount mailAccount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.uploadCurrentKey(mailAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void uploadKeyToServer(final MailAccount mailAccount) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsKeysTask_.super.uploadKeyToServer(mailAccount);
            }
        }, 0L);
    }

    @Override
    public void uploadKeys(final MailAccount mailAccount, final String rsaKeystorePassword) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsKeysTask_.super.uploadKeys(mailAccount, rsaKeystorePassword);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
