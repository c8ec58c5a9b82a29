/*
 * Checks what the forgot-password screen shows for four entries: an unknown username, a known
 * username, an unknown address, and the known account's address typed in a different letter case.
 * Each request is sent from the toolbar's send item, and the test waits for the reply text.
 */
package com.syrano.homebridge.jobs;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.fragment.auth.ForgotPasswordFragment;
import com.syrano.homebridge.fragment.auth.LoginFragment;
import com.syrano.homebridge.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    /**
     * This is the exact text shown after a successful reset request.
     */
    private static final String SENT = "We've sent an email to you. Please, follow instructions "
            + "described in that email to reset your password.";

    private static void ask(AuthActivity_ auth, ForgotPasswordFragment forgot, String name, String answer) {
        forgot.usernameView.setText(name);
        LoginJobTest.tap(auth, R.id.item_send);
        LoginJobTest.serve(() -> JobFixture.shows(answer));
    }

    @Test
    public void byNameByEmailAndUnknownNameTheGatewaysAnswerIsShown() {
        AuthActivity_ auth = LoginJobTest.authScreen();
        // The account gets an address here so that the lookups by address have something to match.
        Host.gateway.accounts.get("demo").email = "demo.user@elsewhere.example";
        ((LoginFragment) LoginJobTest.shown(auth)).forgotPasswBtn.performClick();
        ForgotPasswordFragment forgot = (ForgotPasswordFragment) LoginJobTest.shown(auth);

        ask(auth, forgot, "nobody", "Couldn't find specified username");
        ask(auth, forgot, "demo", SENT);
        ask(auth, forgot, "nobody@elsewhere.example", "Couldn't find specified username");
        // This differs from the stored address only in letter case and still succeeds, so the
        // lookup by address is expected to ignore case.
        ask(auth, forgot, "Demo.User@elsewhere.example", SENT);
    }
}
