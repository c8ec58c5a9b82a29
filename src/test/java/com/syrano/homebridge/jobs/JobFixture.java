package com.syrano.homebridge.jobs;

import android.os.Looper;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-ins, the app's start-up, a logged-in account, waiting. */
public final class JobFixture {

    private JobFixture() {
    }

    /** Starts the stand-ins and waits for the app's start-up work (SyranoMobileApplication.initialize). */
    public static SyranoMobileApplication start() {
        Host.start();
        until(() -> SyranoMobileApplication.isInitializeError
                || (HomeBridgeManager.isHBLibraryLoaded() && new File(ContextConstants.DATA_PATH, "config.cfg").exists()));
        return (SyranoMobileApplication) RuntimeEnvironment.getApplication();
    }

    /** A HomeBridge account stored as LoginFragment.authenticate stores it; terms and privacy agreed. */
    public static MailAccount localAccount(String username, String password) {
        SyranoMobileApplication app = start();
        NativeAccount nativeAccount = new NativeAccount.Builder().username(username).displayUsername(username)
                .password(password).firstName("Test").lastName("User").email("").build();
        new NativeAccountJsonDAOImpl().insertUser(nativeAccount);
        MailAccount account = MailAccount.fromNative(nativeAccount);
        app.getDaoSession().getMailAccountDao().insert(account);
        SyranoMobilePrefsFile_ prefs = new SyranoMobilePrefsFile_(app);
        prefs.edit().PREF_TOS_AGREED().put(true).isPrivacyAgreed().put(true).apply();
        return account;
    }

    /** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }
}
