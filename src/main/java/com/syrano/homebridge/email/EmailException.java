/*
 * Checked exception for mail fetching failures; its constructors are protected, so classes outside
 * this package and its subclasses cannot create it.
 */
package com.syrano.homebridge.email;

public class EmailException extends Exception {

    protected EmailException() {
    }

    protected EmailException(String detailMessage) {
        super(detailMessage);
    }

    protected EmailException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    protected EmailException(Throwable throwable) {
        super(throwable);
    }
}
