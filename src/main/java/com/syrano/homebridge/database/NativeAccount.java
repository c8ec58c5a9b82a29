/*
 * Plain mutable holder for one account row: a nullable id, five strings for login and name
 * details, and two Boolean flags. The single eight-argument constructor fills every field at once,
 * and the setters change them one at a time.
 */
package com.syrano.homebridge.database;

/**
 * A row of the "user" table: an account of the on-device bridge.
 */
public class NativeAccount {

    private Long id;
    private String username;
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Boxed Boolean, so it may be null; unboxing a null value into a boolean throws
     * NullPointerException.
     */
    private Boolean externalEmailAuth;
    /**
     * Also a nullable Boolean, so callers must treat null separately from false.
     */
    private Boolean active;

    /**
     * This is the only constructor, so each instance needs all eight values, and any of them may
     * be null.
     */
    public NativeAccount(Long id, String username, String password, String firstName, String lastName, String email, Boolean externalEmailAuth, Boolean active) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.externalEmailAuth = externalEmailAuth;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getExternalEmailAuth() {
        return externalEmailAuth;
    }

    public void setExternalEmailAuth(Boolean externalEmailAuth) {
        this.externalEmailAuth = externalEmailAuth;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

}
