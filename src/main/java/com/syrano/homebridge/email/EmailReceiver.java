/*
 * Contract for fetching an account's mail, with a cooperative interrupt flag the fetch checks.
 */
package com.syrano.homebridge.email;

import com.syrano.homebridge.database.MailAccount;

/**
 * Email receiver interface.
 *
 */
public interface EmailReceiver {

    boolean getInterruptStatus();

    void requestInterrupt();

    void runFetchingMessages(MailAccount mailAccount) throws EmailException;
}
