/*
 * Callback that receives each Email passed to IncomingEmailNotifier.notifyIncomingEmail while it
 * is the registered listener.
 */
package com.syrano.homebridge.email;

import com.syrano.homebridge.database.Email;

public interface IncomingEmailListener {

    public void emailReceived(Email email);
}
