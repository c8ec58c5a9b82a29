/*
 * Covers the edit screen of the local account, opened from MainActivity_'s drawer once
 * Host.gateway holds a matching alice. A good save updates three places: the gateway record, the
 * native user read through NativeAccountJsonDAOImpl, and the stored MailAccount. It then ends the
 * screen with a toast. A confirmation that differs from the password shows a message and leaves
 * the gateway as it was, and leaving then asks whether to save. If the gateway has lost the
 * account, the save fails and neither the native user nor the account row changes.
 */
package com.syrano.homebridge.jobs;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.EditAccountActivity_;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.host.Gateway;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.util.SyranoPasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAccountJobTest {

    /** The own account's entry in the drawer opens its edit screen, filled in; the user name, which no save takes, is not editable. */
    private static EditAccountActivity_ openEdit(MailAccount account) {
        // The gateway record must exist first; its first name Test is what the opened screen is
        // expected to show.
        Host.gateway.add("alice", "secret1", "Test", "User");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        JobFixture.clickDrawer(main, account.toString());
        // startedActivity builds the screen that the drawer click started.
        EditAccountActivity_ edit = JobFixture.startedActivity(EditAccountActivity_.class);
        assertEquals("alice", edit.usernameView.getText().toString());
        assertFalse(edit.usernameView.isEnabled());
        assertEquals("Test", edit.firstNameView.getText().toString());
        return edit;
    }

    private static void fill(EditAccountActivity_ edit, String password, String confirmation) {
        edit.firstNameView.setText("Alicia");
        edit.lastNameView.setText("Smith");
        edit.emailView.setText("alicia@example.org");
        edit.passwordView.setText(password);
        edit.confirmPasswordView.setText(confirmation);
    }

    private static void save(EditAccountActivity_ edit) {
        // The save handler is called with the toolbar's item directly instead of a simulated
        // click.
        edit.onOptionsItemSelected(edit.mToolbar.getMenu().findItem(R.id.item_save));
    }

    @Test
    public void namesEmailAndPasswordAreChangedOnTheGatewayTheNativeUserAndTheAccount() {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        EditAccountActivity_ edit = openEdit(account);
        fill(edit, "newpass1", "newpass1");
        save(edit);
        // The save completes asynchronously, so the test waits until the screen is finishing
        // before reading the toast.
        JobFixture.until(edit::isFinishing);
        assertEquals("Account is successfully updated", ShadowToast.getTextOfLatestToast());

        Gateway.Account onGateway = Host.gateway.accounts.get("alice");
        assertEquals("Alicia Smith alicia@example.org", onGateway.firstName + " " + onGateway.lastName + " " + onGateway.email);
        // The gateway holds the password encoded by SyranoPasswordEncoder, while the native user
        // and the account row hold it as typed.
        assertEquals(SyranoPasswordEncoder.encode("newpass1"), onGateway.password);
        NativeAccount nativeUser = new NativeAccountJsonDAOImpl().getUser("alice");
        assertEquals("newpass1 Alicia Smith alicia@example.org", nativeUser.getPassword() + " " + nativeUser.getFirstName()
                + " " + nativeUser.getLastName() + " " + nativeUser.getEmail());
        MailAccount stored = SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession()
                .getMailAccountDao().load(account.getId());
        // The new password goes into both the in-server and the out-server password of the stored
        // account.
        assertEquals("newpass1 newpass1 Alicia Smith alicia@example.org", stored.getInServerPassword() + " "
                + stored.getOutServerPassword() + " " + stored.getFirstName() + " " + stored.getLastName() + " " + stored.getEmailAddress());
    }

    @Test
    public void mismatchedNewPasswordsAreRefusedAndLeavingAsksToSave() {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        EditAccountActivity_ edit = openEdit(account);
        fill(edit, "newpass1", "newpass2");
        save(edit);
        // A failed save shows messageView, and until polls until it becomes visible.
        JobFixture.until(() -> edit.messageView.getVisibility() == View.VISIBLE);
        assertEquals("Password doesn't match the Confirm Password", edit.messageView.getText().toString());
        assertFalse(edit.isFinishing());
        // The gateway still has the old first name and the encoded old password, so a refused save
        // writes nothing there.
        assertEquals("Test", Host.gateway.accounts.get("alice").firstName);
        assertEquals(SyranoPasswordEncoder.encode("secret1"), Host.gateway.accounts.get("alice").password);

        edit.onBackPressed();
        // Back with unsaved edits raises the settings_message dialog instead of closing at once.
        assertEquals(edit.getString(R.string.settings_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button leaves without saving. Idling the main looper lets the click's
        // effects run before isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aRefusalOfTheGatewayChangesNothing() {
        MailAccount account = JobFixture.localAccount("alice", "secret1");
        EditAccountActivity_ edit = openEdit(account);
        // alice is removed from the gateway after the screen has opened, so the check on opening
        // passes and the save fails.
        Host.gateway.accounts.remove("alice");
        fill(edit, "secret1", "secret1");
        save(edit);
        JobFixture.until(() -> edit.messageView.getVisibility() == View.VISIBLE);
        assertEquals("Failed to update account", edit.messageView.getText().toString());
        // The native user and the account row both keep Test, so nothing is written locally when
        // the gateway refuses.
        assertEquals("Test", new NativeAccountJsonDAOImpl().getUser("alice").getFirstName());
        assertEquals("Test", SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession()
                .getMailAccountDao().load(account.getId()).getFirstName());
    }
}
