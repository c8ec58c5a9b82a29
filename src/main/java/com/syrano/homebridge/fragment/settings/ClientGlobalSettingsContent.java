/*
 * Holds four notification on/off flags as a small value object. The copy constructor snapshots
 * another instance field by field, and hashCode folds the flags into one number, so a caller can
 * keep a starting copy and compare hashes to notice edits. No equals is defined here. With the
 * no-argument constructor every flag starts false.
 */
package com.syrano.homebridge.fragment.settings;

public class ClientGlobalSettingsContent {

    private boolean notifyIncoming;
    private boolean notifyIssues;
    private boolean notifyNewerVersion;
    private boolean notifyDelivery;

    /** Non initialized settings */
    public ClientGlobalSettingsContent()
    {

    }

    /** Copy of another content */
    public ClientGlobalSettingsContent(ClientGlobalSettingsContent clone)
    {
        this.notifyIncoming = clone.notifyIncoming;
        this.notifyIssues = clone.notifyIssues;
        this.notifyNewerVersion = clone.notifyNewerVersion;
        this.notifyDelivery = clone.notifyDelivery;
    }

    /**
     * Maps true to 1231 and false to 1237, the same values Boolean.hashCode returns.
     */
    private int getNum(boolean b) {
        return b ? 1231 : 1237;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Field order matters. With all four flags false, the result goes 1268, then 40545, then
        // 1258132, and 39003329 is returned.
        result = prime * result + (getNum(this.notifyIncoming));
        result = prime * result + (getNum(this.notifyIssues));
        result = prime * result + (getNum(this.notifyNewerVersion));
        return prime * result + (getNum(this.notifyDelivery));
    }

    public boolean isNotifyDelivery() {
        return notifyDelivery;
    }

    public boolean isNotifyIncoming() {
        return notifyIncoming;
    }

    public boolean isNotifyIssues() {
        return notifyIssues;
    }

    public boolean isNotifyNewerVersion() {
        return notifyNewerVersion;
    }

    public void setNotifyDelivery(boolean notifyDelivery) {
        this.notifyDelivery = notifyDelivery;
    }

    public void setNotifyIncoming(boolean notifyIncoming) {
        this.notifyIncoming = notifyIncoming;
    }

    public void setNotifyIssues(boolean notifyIssues) {
        this.notifyIssues = notifyIssues;
    }

    public void setNotifyNewerVersion(boolean notifyNewerVersion) {
        this.notifyNewerVersion = notifyNewerVersion;
    }

}
