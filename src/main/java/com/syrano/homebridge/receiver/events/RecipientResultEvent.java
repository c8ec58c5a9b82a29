/*
 * Mutable holder for a recipient string, an integer view id and a local flag. The fields start as
 * null, 0 and false and change only through the setters, which do no checking.
 */
package com.syrano.homebridge.receiver.events;

public class RecipientResultEvent {
    private boolean isLocal;
    private String recipient;
    private int viewId;

    public String getRecipient() {
        return recipient;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
