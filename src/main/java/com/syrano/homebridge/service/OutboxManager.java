/*
 * Process-wide synchronized set of email ids; SendEmailService removes an id once that email has
 * been sent.
 */
package com.syrano.homebridge.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OutboxManager {
    private static final Set<Long> OUTBOX_SET = Collections.synchronizedSet(new HashSet<Long>());

    public static Set<Long> getOutBoxSet() {
        return OUTBOX_SET;
    }
}
