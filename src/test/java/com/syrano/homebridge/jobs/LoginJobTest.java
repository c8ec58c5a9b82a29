/*
 * Covers the login screen reached after the terms are agreed, against a local gateway served
 * through CommandExecutionService. A known native user, a wrong password and a pro account on the
 * mail host each get a test. The static helpers open the auth screen, fill in and submit the login
 * fragment, and serve the gateway requests until a condition holds or an activity starts. Each
 * test then checks the stored MailAccount rows and the native user record.
 */
package com.syrano.homebridge.jobs;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.activity.StartingSettingsActivity_;
import com.syrano.homebridge.activity.WelcomeActivity;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.execution.service.CommandExecutionService;
import com.syrano.homebridge.fragment.auth.LoginFragment;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** The login screen as StartingActivity opens it after the terms were agreed. */
    static AuthActivity_ authScreen() {
        SyranoMobileApplication app = JobFixture.start();
        // Marking the terms as agreed makes the launch go to the login screen; the next line
        // asserts that it does.
        new SyranoMobilePrefsFile_(app).edit().PREF_TOS_AGREED().put(true).apply();
        Intent auth = FirstStartJobTest.launch(app);
        assertEquals(AuthActivity_.class.getName(), auth.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity_.class, auth).setup().get();
    }

    /** The fragment the auth screen shows, once its pending transactions ran. */
    static Fragment shown(AuthActivity_ auth) {
        // The condition is true on its first check, so the wait returns at once; it is called only
        // so that the work its check triggers runs, which the method comment describes as the
        // pending transactions.
        JobFixture.until(() -> true);
        return auth.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the toolbar's menu item as a user does. */
    static void tap(AuthActivity_ auth, int item) {
        // The menu may be inflated later than the fragment, so the item is awaited before it is
        // tapped.
        JobFixture.until(() -> auth.mToolbar.getMenu().findItem(item) != null);
        // performIdentifierAction returns true only if some handler took the item, so a dead
        // button fails here.
        assertTrue(auth.mToolbar.getMenu().performIdentifierAction(item, 0));
    }

    /** Lets CommandExecutionService serve the app's gateway requests until the condition holds. */
    static void serve(BooleanSupplier condition) {
        JobFixture.until(() -> {
            // The service is run on every check, so each request the app queued gets served before
            // the condition is tested again.
            JobFixture.runServices(CommandExecutionService.class);
            return condition.getAsBoolean();
        });
    }

    /** Serves the requests until the app starts an activity; returns its intent. */
    static Intent serveUntilStarted() {
        Intent[] next = new Intent[1];
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // intent out; getNextStartedActivity also takes it off the queue.
        serve(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static List<MailAccount> accounts() {
        return SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession().getMailAccountDao().loadAll();
    }

    static LoginFragment logIn(String name, String password) {
        AuthActivity_ auth = authScreen();
        LoginFragment login = (LoginFragment) shown(auth);
        login.usernameView.setText(name);
        login.passwordView.setText(password);
        tap(auth, R.id.item_login);
        return login;
    }

    @Test
    public void existingAccountLogsInAndGoesOnThroughWelcomeToPrivacy() throws Exception {
        logIn("demo", "demo");
        Intent next = serveUntilStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        MailAccount account = accounts().get(0);
        assertEquals(1, accounts().size());
        assertEquals("demo", account.getInServerUsername());
        assertEquals("Demo", account.getFirstName());
        assertTrue(account.getActive());
        // The native user record must be marked active as well as the local account row.
        assertTrue(new JSONObject(HomeBridgeManager.hbGetUser("demo")).getBoolean("active"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.welcome_continue).performClick();
        Intent privacy = JobFixture.nextActivity();
        assertEquals(StartingSettingsActivity_.class.getName(), privacy.getComponent().getClassName());
        // The privacy step gets the username as an extra, so it knows which account it sets up.
        assertEquals("demo", privacy.getStringExtra("usernameExtra"));
    }

    @Test
    public void wrongPasswordShowsInvalidLoginAndStoresNothing() {
        LoginFragment login = logIn("demo", "wrong");
        String invalid = login.getString(R.string.validation_invalid_auth);
        // The invalid-login message must appear on screen, and afterwards nothing may be stored in
        // either place.
        serve(() -> JobFixture.shows(invalid));
        assertTrue(accounts().isEmpty());
        assertNull(new NativeAccountJsonDAOImpl().getUser("demo"));
    }

    @Test
    public void proAccountIsCheckedOnItsServersAndSaved() {
        JobFixture.start();
        // The pro account is put on the gateway before login; the final flag is passed as false.
        Host.gateway.addPro("ann@corp.example", "secret1", "Ann", "Pro", false);
        logIn("ann@corp.example", "secret1");
        Intent next = serveUntilStarted();
        assertEquals(StartingActivity_.class.getName(), next.getComponent().getClassName());

        MailAccount account = accounts().get(0);
        assertTrue(account.isProAccount());
        assertTrue(account.getActive());
        assertFalse(account.getLocal());
        assertEquals("ann@corp.example", account.getInServerUsername());
        // The stored incoming port must equal the POP3S port of the local mail host, so the
        // account points at the server it was checked on.
        assertEquals(Host.mail.getPop3s().getServerSetup().getPort(), (int) account.getInServerPort());
        // A pro login must not create a native user under the address's local part.
        assertNull(new NativeAccountJsonDAOImpl().getUser("ann"));
    }
}
