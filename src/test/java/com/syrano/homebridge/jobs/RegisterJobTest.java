/*
 * Tests account registration from the login screen. registerScreen opens the register form, types
 * a user name and moves focus on, then waits for the name-availability message. fill then types
 * the remaining fields. A free name is stored on the gateway and locally, opens the welcome screen
 * and marks the app as registered. A password mismatch is reported before anything is sent, and a
 * taken name stores nothing locally and leaves the gateway's account unchanged.
 */
package com.syrano.homebridge.jobs;

import android.content.Intent;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.activity.WelcomeActivity;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.fragment.auth.LoginFragment;
import com.syrano.homebridge.fragment.auth.RegisterFragment;
import com.syrano.homebridge.host.Gateway;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.util.SyranoPasswordEncoder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /** The register screen, its name typed and left; returns once the availability answer shows. */
    private static RegisterFragment registerScreen(AuthActivity_ auth, String name, int answer) {
        ((LoginFragment) LoginJobTest.shown(auth)).createAccountBtn.performClick();
        RegisterFragment register = (RegisterFragment) LoginJobTest.shown(auth);
        register.usernameView.setText(name);
        // Focus moves away from the name field before the method waits for the availability text
        // passed in as answer.
        register.firstNameView.requestFocus();
        String message = register.getString(answer);
        LoginJobTest.serve(() -> JobFixture.shows(message));
        return register;
    }

    private static void fill(RegisterFragment register, String password, String confirm) {
        register.firstNameView.setText("New");
        register.lastNameView.setText("Comer");
        register.passwordView.setText(password);
        register.confirmPasswordView.setText(confirm);
        register.emailView.setText("new.comer@elsewhere.example");
    }

    @Test
    public void newNameIsRegisteredStoredLocallyAndWelcomed() throws Exception {
        AuthActivity_ auth = LoginJobTest.authScreen();
        RegisterFragment register = registerScreen(auth, "new.comer", R.string.user_name_not_registered);
        fill(register, "secret12", "secret12");
        LoginJobTest.tap(auth, R.id.item_register);
        Intent next = LoginJobTest.serveUntilStarted();
        // A successful registration starts the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        // The gateway keys the account as "newcomer" for the typed "new.comer". The outgoing
        // username keeps the dot, and the incoming username and the local settings file use the
        // form without it.
        Gateway.Account stored = Host.gateway.accounts.get("newcomer");
        assertEquals("New", stored.firstName);
        assertEquals("new.comer@elsewhere.example", stored.email);
        // The gateway keeps the encoded form of the password, compared here with
        // SyranoPasswordEncoder's output for the same text.
        assertEquals(SyranoPasswordEncoder.encode("secret12"), stored.password);
        assertEquals("Comer", new NativeAccountJsonDAOImpl().getUser("newcomer").getLastName());
        MailAccount account = LoginJobTest.accounts().get(0);
        assertEquals("new.comer", account.getOutServerUsername());
        assertEquals("newcomer", account.getInServerUsername());
        assertTrue(new File(ContextConstants.DATA_PATH, "hbserver/users/newcomer.settings").exists());
        assertTrue(account.getActive());
        assertTrue(account.getLocal());
        assertTrue(new SyranoMobilePrefsFile_(auth).isRegisteredAccount().get());
    }

    @Test
    public void differingPasswordsOrATakenNameStoreNothing() {
        AuthActivity_ auth = LoginJobTest.authScreen();
        RegisterFragment register = registerScreen(auth, "demo", R.string.user_already_exist);
        fill(register, "secret12", "secret13");
        LoginJobTest.tap(auth, R.id.item_register);
        // The mismatch is caught before any request: no service runs, and focus returns to the
        // password field.
        JobFixture.until(() -> JobFixture.shows("Password doesn't match the Confirm Password"));
        assertTrue(JobFixture.runServices().isEmpty());
        assertTrue(register.passwordView.isFocused());

        register.confirmPasswordView.setText("secret12");
        LoginJobTest.tap(auth, R.id.item_register);
        // The taken name is rejected by the server. The existing "Demo" record stays as it was,
        // and neither a mail account nor a native user is stored.
        LoginJobTest.serve(() -> JobFixture.shows("Account already exists"));
        assertEquals("Demo", Host.gateway.accounts.get("demo").firstName);
        assertTrue(LoginJobTest.accounts().isEmpty());
        assertNull(new NativeAccountJsonDAOImpl().getUser("demo"));
    }
}
