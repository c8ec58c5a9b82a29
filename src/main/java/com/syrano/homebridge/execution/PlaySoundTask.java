/*
 * Plays short sounds for app events through MediaPlayer, and skips playback when the ringer is
 * silent or vibrate, when the chosen source is blank, or when the sound_control preference is off.
 * Each play* method reads a sound URI from the shared syranoPrefs store under its own key and
 * passes it to play. When the key is absent, it falls back to an android.resource URI built from
 * the activity's package name and a fixed number. play only starts asynchronous preparation, and
 * the listener callbacks on this object start the player and release it. getProperSoundPath is a
 * standalone static resolver over the app's default SharedPreferences.
 */
package com.syrano.homebridge.execution;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.BaseCEActivity;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements all three MediaPlayer listener interfaces, so one instance is the callback target for
 * every player it creates. It keeps no per-player state, so concurrent sounds share these
 * callbacks.
 */
@EBean
public class PlaySoundTask implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Static, so every instance reads the same prefs object, and whichever instance was
     * initialised last decides which store that is.
     */
    @Pref
    protected static SyranoMobilePrefsFile_ syranoPrefs;

    /**
     * Serves as the Context for setDataSource and supplies the package name in every play* default
     * URI, so the play* methods need it to be non-null.
     */
    @RootContext
    BaseCEActivity activity;

    /**
     * Queried on each play call for the current ringer mode.
     */
    @SystemService
    public AudioManager audioManager;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(PlaySoundTask.class);


    public static Uri getProperSoundPath(String defaultUrl, String prefKey) {
        SharedPreferences shPrefs = PreferenceManager
                .getDefaultSharedPreferences(SyranoMobileApplication
                        .getAppContext());

        String targetPath = shPrefs.getString(prefKey, defaultUrl);

        // check for 'Default' check up
        String sourceUri = targetPath.equals(defaultUrl) ? "android.resource://"
                + SyranoMobileApplication.getAppContext().getPackageName()
                + "/" + targetPath
                : targetPath;

        return Uri.parse(sourceUri);
    }

    /**
     * Runs on the caller's thread only up to prepareAsync and returns without waiting; playback
     * starts later in onPrepared.
     */
    private void play(String sourceUri) {


        int ringerMode = audioManager.getRingerMode();
        // Only RINGER_MODE_NORMAL, or any mode not listed, reaches playback; silent and vibrate
        // return before any player is created.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                break;
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
        }

        // sourceUri must be non-null. A value made only of whitespace stops here, so a preference
        // saved as blank mutes just that event.
        if (sourceUri.trim().isEmpty())
            return;

        //sound check up
        boolean soundIsOn = syranoPrefs.getSharedPreferences().getBoolean("sound_control", true);

        // sound_control is one switch for every event; a missing key counts as true, so sounds
        // play unless it is set to false.
        if (!soundIsOn)
            return;

        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // setDataSource may throw IOException for a source it cannot open.
            mp.setDataSource(activity, Uri.parse(sourceUri));
            mp.setOnPreparedListener(this);
            mp.prepareAsync();
            mp.setOnErrorListener(this);
            mp.setOnCompletionListener(this);
        } catch (IOException e) {
            // Releases the partly configured player so its native resources are not held after a
            // failed setup.
            if (mp != null)
                mp.release();
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the player's life; after play returns, only these callbacks ever see the player.
        mp.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LOGGER.error("MediaPlayer Error " + mp.toString());
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which releases the player.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once asynchronous preparation finishes; playback starts only here.
        mp.start();
    }

    @Background
    public void playSaveSettingsSound() {
        String savePrefPath = syranoPrefs.getSharedPreferences().getString(
                "sound_save_settings",
                "android.resource://" + activity.getPackageName() + "/2131623960");

        play(savePrefPath);
    }

    @Background
    public void playNewMsgSound() {
        String newMsgPrefPath = syranoPrefs.getSharedPreferences().getString(
                "sound_compose",
                "android.resource://" + activity.getPackageName() + "/2131623936");
        // Same flow as playSaveSettingsSound, keyed by sound_compose.
        play(newMsgPrefPath);
    }

    @Background
    public void playSendEmailSound() {
        String newMsgPrefPath = syranoPrefs.getSharedPreferences().getString(
                "sound_send_email",
                "android.resource://" + activity.getPackageName() + "/2131623964");
        play(newMsgPrefPath);
    }

    @Background
    public void playDeleteEmailSound() {
        String deleteMsgPrefPath = syranoPrefs.getSharedPreferences()
                .getString(
                        "sound_delete",
                        "android.resource://" + activity.getPackageName() + "/2131623940");
        // Same flow, keyed by sound_delete.
        play(deleteMsgPrefPath);
    }

    @Background
    public void playLogoutSound() {
        String logoutPrefPath = syranoPrefs.getSharedPreferences().getString(
                "sound_logout",
                "android.resource://" + activity.getPackageName() + "/2131623952");
        play(logoutPrefPath);
    }

    @Background
    public void playStartServiceSound() {
        String logoutPrefPath = syranoPrefs.getSharedPreferences().getString(
                "sound_start_service",
                "android.resource://" + activity.getPackageName() + "/2131623972");
        play(logoutPrefPath);
    }

    @Background
    public void playStopServiceSound() {
        String logoutPrefPath = syranoPrefs.getSharedPreferences().getString(
                "sound_stop_service",
                "android.resource://" + activity.getPackageName() + "/2131623976");
        play(logoutPrefPath);
    }

    @Background
    public void playMarkSpamSound() {
        String markSpamSoundPath = syranoPrefs.getSharedPreferences()
                .getString(
                        "sound_mark_spam",
                        "android.resource://" + activity.getPackageName() + "/2131623968");

        play(markSpamSoundPath);
    }

    @Background
    public void playEmptyTrashSound() {

        String emptyTrashSound = syranoPrefs.getSharedPreferences().getString("sound_empty_trash",
                "android.resource://" + activity.getPackageName() + "/2131623944");
        // Same flow, keyed by sound_empty_trash.
        play(emptyTrashSound);

    }

    @Background
    public void playOtherSound() {

        String otherSound = syranoPrefs.getSharedPreferences().getString("sound_other_ntf",
                "android.resource://" + activity.getPackageName() + "/2131623956");
        // Same flow, keyed by sound_other_ntf.
        play(otherSound);
    }
}
