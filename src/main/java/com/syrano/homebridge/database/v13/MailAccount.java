/*
 * Holds one mail account row as a plain mutable object with a getter and setter for each of its 20
 * columns. Every field is a reference type, so a NULL column can be held as null. MailAccountDao
 * fills it either through the full constructor, whose argument order follows the table's column
 * order, or through the setters, and writes back the id it gets on insert.
 */
package com.syrano.homebridge.database.v13;

/**
 * Entity mapped to table mailaccount.
 */
public class MailAccount {

    /**
     * When null, bindValues leaves the id parameter unbound, and after an insert
     * MailAccountDao.updateKeyAfterInsert stores the new row id here.
     */
    private Long id;
    private String emailAddress;
    /**
     * Stored as an INTEGER column and read back with getInt.
     */
    private Integer type;
    private String inServerUsername;
    private String inServerPassword;
    private String inServerName;
    /**
     * Ports may be null when the column is NULL; unboxing such a value into an int throws
     * NullPointerException.
     */
    private Integer inServerPort;
    /**
     * The Boolean fields are stored as 1 or 0 and read back as true for any nonzero value, so each
     * can be null, true or false.
     */
    private Boolean inServerSecure;
    private String outServerUsername;
    private String outServerPassword;
    private String outServerName;
    private Integer outServerPort;
    private Boolean outServerSecure;
    private String firstName;
    private String lastName;
    private Boolean local;
    private Boolean toServerSync;
    private Boolean toDeviceSync;
    private Boolean bypassTrash;
    /**
     * Last of the 20 columns; its position 19 makes it the final argument of the full constructor.
     */
    private Integer checkPeriod;

    /**
     * Leaves every field null, ready to be filled by the setters.
     */
    public MailAccount() {
    }

    /**
     * Sets only the key and leaves the other 19 fields null.
     */
    public MailAccount(Long id) {
        this.id = id;
    }

    /**
     * Argument order must stay in step with MailAccountDao.readEntity, which passes columns 0 to
     * 19 in this order; swapping two same-typed arguments, such as the in and out server names,
     * would still compile but mix the values.
     */
    public MailAccount(Long id, String emailAddress, Integer type, String inServerUsername, String inServerPassword, String inServerName, Integer inServerPort, Boolean inServerSecure, String outServerUsername, String outServerPassword, String outServerName, Integer outServerPort, Boolean outServerSecure, String firstName, String lastName, Boolean local, Boolean toServerSync, Boolean toDeviceSync, Boolean bypassTrash, Integer checkPeriod) {
        this.id = id;
        this.emailAddress = emailAddress;
        this.type = type;
        this.inServerUsername = inServerUsername;
        this.inServerPassword = inServerPassword;
        this.inServerName = inServerName;
        this.inServerPort = inServerPort;
        this.inServerSecure = inServerSecure;
        this.outServerUsername = outServerUsername;
        this.outServerPassword = outServerPassword;
        this.outServerName = outServerName;
        this.outServerPort = outServerPort;
        this.outServerSecure = outServerSecure;
        this.firstName = firstName;
        this.lastName = lastName;
        this.local = local;
        this.toServerSync = toServerSync;
        this.toDeviceSync = toDeviceSync;
        this.bypassTrash = bypassTrash;
        this.checkPeriod = checkPeriod;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by MailAccountDao.updateKeyAfterInsert with the row id after an insert.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getInServerUsername() {
        return inServerUsername;
    }

    public void setInServerUsername(String inServerUsername) {
        this.inServerUsername = inServerUsername;
    }

    public String getInServerPassword() {
        return inServerPassword;
    }

    public void setInServerPassword(String inServerPassword) {
        this.inServerPassword = inServerPassword;
    }

    public String getInServerName() {
        return inServerName;
    }

    public void setInServerName(String inServerName) {
        this.inServerName = inServerName;
    }

    public Integer getInServerPort() {
        return inServerPort;
    }

    public void setInServerPort(Integer inServerPort) {
        this.inServerPort = inServerPort;
    }

    public Boolean getInServerSecure() {
        return inServerSecure;
    }

    public void setInServerSecure(Boolean inServerSecure) {
        this.inServerSecure = inServerSecure;
    }

    public String getOutServerUsername() {
        return outServerUsername;
    }

    public void setOutServerUsername(String outServerUsername) {
        this.outServerUsername = outServerUsername;
    }

    public String getOutServerPassword() {
        return outServerPassword;
    }

    public void setOutServerPassword(String outServerPassword) {
        this.outServerPassword = outServerPassword;
    }

    public String getOutServerName() {
        return outServerName;
    }

    public void setOutServerName(String outServerName) {
        this.outServerName = outServerName;
    }

    public Integer getOutServerPort() {
        return outServerPort;
    }

    public void setOutServerPort(Integer outServerPort) {
        this.outServerPort = outServerPort;
    }

    public Boolean getOutServerSecure() {
        return outServerSecure;
    }

    public void setOutServerSecure(Boolean outServerSecure) {
        this.outServerSecure = outServerSecure;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns a Boolean, so a condition such as if (account.getLocal()) throws
     * NullPointerException when is_local was NULL.
     */
    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Boolean getToServerSync() {
        return toServerSync;
    }

    public void setToServerSync(Boolean toServerSync) {
        this.toServerSync = toServerSync;
    }

    public Boolean getToDeviceSync() {
        return toDeviceSync;
    }

    public void setToDeviceSync(Boolean toDeviceSync) {
        this.toDeviceSync = toDeviceSync;
    }

    public Boolean getBypassTrash() {
        return bypassTrash;
    }

    public void setBypassTrash(Boolean bypassTrash) {
        this.bypassTrash = bypassTrash;
    }

    public Integer getCheckPeriod() {
        return checkPeriod;
    }

    /**
     * Accepts any Integer, including null and negative values; no range is checked here.
     */
    public void setCheckPeriod(Integer checkPeriod) {
        this.checkPeriod = checkPeriod;
    }

}
