/*
 * Concrete subclass of PlaySoundTask that callers obtain through getInstance_ with a Context.
 * init_ fills in the injected fields. It rebuilds the shared static prefs object, takes the
 * AudioManager from the application context, and sets activity only when the context is a
 * BaseCEActivity. Each play* override wraps the inherited method in a BackgroundExecutor task.
 * Callers therefore return at once, while the inherited body, including play and the MediaPlayer
 * setup, runs on a worker thread. rebind repeats init_ with a new context on the same instance.
 */
package com.syrano.homebridge.execution;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.BaseCEActivity;

import org.androidannotations.api.BackgroundExecutor;

public final class PlaySoundTask_ extends PlaySoundTask {

    /**
     * The context every field is derived from; rebind replaces it.
     */
    private Context context_;

    private PlaySoundTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call, so nothing is cached here. The static syranoPrefs is
     * still shared across all instances.
     */
    public static PlaySoundTask_ getInstance_(Context context) {
        return new PlaySoundTask_(context);
    }

    private void init_() {
        // Replaces the static syranoPrefs that every PlaySoundTask instance reads.
        syranoPrefs = new SyranoMobilePrefsFile_(context_);
        audioManager = ((AudioManager) context_.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        // If the context is not a BaseCEActivity, activity keeps whatever it held before: null on
        // a fresh instance, or the earlier activity after rebind.
        if (context_ instanceof BaseCEActivity) {
            activity = ((BaseCEActivity) context_);
        } else {
            Log.w("PlaySoundTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext BaseCEActivity won't be populated");
        }
    }

    /**
     * Tasks already queued read these fields only when they run, so they may use the values set
     * here rather than those in place when they were queued.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void playDeleteEmailSound() {
        // Queues a task with zero delay and returns at once. The delete sound is resolved and
        // played later on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call runs PlaySoundTask's body; calling this override
                    // instead would only queue another task.
                    PlaySoundTask_.super.playDeleteEmailSound();
                } catch (Throwable e) {
                    // Any Throwable, such as a NullPointerException when activity was never set,
                    // goes to the default uncaught-exception handler together with the worker
                    // thread instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playEmptyTrashSound() {
        // Same dispatch as playDeleteEmailSound, for the sound_empty_trash key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playEmptyTrashSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playLogoutSound() {
        // Same dispatch, for the sound_logout key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playLogoutSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playMarkSpamSound() {
        // Same dispatch, for the sound_mark_spam key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playMarkSpamSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playNewMsgSound() {
        // SaveAccountTask.showToast calls this on the UI thread; queuing keeps the MediaPlayer
        // setup off that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playNewMsgSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playOtherSound() {
        // SaveAccountTask calls this after a failed validation; because it only queues, the error
        // is shown without waiting for the sound.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playOtherSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playSaveSettingsSound() {
        // Same dispatch, for the sound_save_settings key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playSaveSettingsSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playSendEmailSound() {
        // Same dispatch, for the sound_send_email key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playSendEmailSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playStartServiceSound() {
        // Same dispatch, for the sound_start_service key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playStartServiceSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void playStopServiceSound() {
        // Same dispatch, for the sound_stop_service key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PlaySoundTask_.super.playStopServiceSound();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
