/*
 * Mutable holder for one group of mail and app settings, with ten private fields that each have a
 * getter and a setter reading or writing the field directly, with no checks or conversion.
 */
package com.syrano.homebridge.paramgroups;

public class SettingsGroup {
    /**
     * The int fields default to 0 until set.
     */
    private int automaticCheck;
    /**
     * The Boolean wrapper fields stay null until a setter runs, so a caller that unboxes a
     * getter's result into boolean gets a NullPointerException for any flag never set.
     */
    private Boolean deleteOnReceive;
    private Boolean deleteOnServer;
    private Boolean extEmailsPrivacy;
    private Boolean incomingMsgsNotification;
    private Boolean internetIssuesNotification;
    /**
     * Ports are kept as strings exactly as given and are never parsed or range-checked here.
     */
    private String pop3Port;
    private String smtpPort;
    private int sortBy;
    private Boolean useUPNP;

    public int getAutomaticCheck() {
        return this.automaticCheck;
    }

    public Boolean getDeleteOnReceive() {
        return this.deleteOnReceive;
    }

    public Boolean getDeleteOnServer() {
        return this.deleteOnServer;
    }

    public Boolean getExtEmailsPrivacy() {
        return this.extEmailsPrivacy;
    }

    public Boolean getIncomingMsgsNotification() {
        return this.incomingMsgsNotification;
    }

    public Boolean getInternetIssuesNotification() {
        return this.internetIssuesNotification;
    }

    public String getPop3Port() {
        return this.pop3Port;
    }

    public String getSmtpPort() {
        return this.smtpPort;
    }

    public int getSortBy() {
        return this.sortBy;
    }

    public Boolean getUseUPNP() {
        return this.useUPNP;
    }

    public void setAutomaticCheck(int automaticCheck) {
        this.automaticCheck = automaticCheck;
    }

    public void setDeleteOnReceive(Boolean deleteOnReceive) {
        this.deleteOnReceive = deleteOnReceive;
    }

    public void setDeleteOnServer(Boolean deleteOnServer) {
        this.deleteOnServer = deleteOnServer;
    }

    public void setExtEmailsPrivacy(Boolean extEmailsPrivacy) {
        this.extEmailsPrivacy = extEmailsPrivacy;
    }

    public void setIncomingMsgsNotification(Boolean incomingMsgsNotification) {
        this.incomingMsgsNotification = incomingMsgsNotification;
    }

    public void setInternetIssuesNotification(Boolean internetIssuesNotification) {
        this.internetIssuesNotification = internetIssuesNotification;
    }

    public void setPop3Port(String pop3Port) {
        this.pop3Port = pop3Port;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public void setUseUPNP(Boolean useUPNP) {
        this.useUPNP = useUPNP;
    }
}
