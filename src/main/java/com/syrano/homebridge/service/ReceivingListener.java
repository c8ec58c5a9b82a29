package com.syrano.homebridge.service;

/**
 * Notified when receiving mail for an account starts and finishes.
 *
 */
public interface ReceivingListener {
    /**
     * Called from fireFinish, which runs on cancellation and after any fetch ends, whatever its
     * outcome.
     */
    void receivingFinished();

    void receivingStarted();

}
