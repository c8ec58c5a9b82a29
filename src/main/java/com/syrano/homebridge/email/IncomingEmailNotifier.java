/*
 * Static holder for a single incoming-email listener and the last email delivered to it. All state
 * is class-wide, and setListener replaces any earlier listener, so one listener serves the whole
 * process.
 */
package com.syrano.homebridge.email;

import android.util.Log;

import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;

import org.slf4j.LoggerFactory;

public class IncomingEmailNotifier {

    private static Email last;
    private static volatile boolean accountsScreenInvisible;

    private static MailAccount visibleInboxAccount;

    private IncomingEmailNotifier() {

    }

    private static IncomingEmailListener listener;

    public static synchronized Email getLastNotifiedEmail() {

        Log.i("CHECKING", "IncomingEmailNOtifier Last email: " + last);
        if (last != null) {
            Log.i("CHECKING", "IncomingEmailNOtifier Last email Id: " + (last != null ? last.getId() : "null"));
        }
        return last;
    }

    public static synchronized void setListener(final IncomingEmailListener listener) {

        IncomingEmailNotifier.listener = listener;
    }

    /**
     * With no listener set, the email is dropped: it is neither recorded as last nor delivered.
     * The callback runs on the calling thread while the class lock is held, so
     * getLastNotifiedEmail and setListener block until it returns.
     */
    public static synchronized void notifyIncomingEmail(final Email email) {

        if (listener != null) {
            LoggerFactory.getLogger(IncomingEmailNotifier.class).info("Notifying incoming email, id: " + email.getId());
            IncomingEmailNotifier.last = email;
            listener.emailReceived(email);
        }
    }

    public static void setAccountsScreenInvisible(boolean accountsScreenInvisible) {
        IncomingEmailNotifier.accountsScreenInvisible = accountsScreenInvisible;
    }

    public static void setVisibleInboxAccount(MailAccount visibleInboxAccount) {
        IncomingEmailNotifier.visibleInboxAccount = visibleInboxAccount;
    }
}
