/*
 * Immutable value object for a bridge user, filled through its Builder and compared by value. The
 * private constructor copies every Builder field, so later Builder calls do not change an account
 * already built. equals and hashCode use the same five fields, which keeps them consistent for
 * hash sets and maps.
 */
package com.syrano.homebridge.database.homebridge;

/**
 * Immutable user record of the bridge. Two records are equal when the fields the bridge stores
 * (username, password, names, email) match.
 */
public class NativeAccount {

    private final String username;
    private final String displayUsername;
    private final String password;
    private final String firstName;
    private final String lastName;
    private final String email;
    /**
     * Not part of equals or hashCode: two accounts that differ only here, or only in
     * displayUsername, are equal.
     */
    private final boolean active;

    private NativeAccount(Builder pBuilder) {
        username = pBuilder.username;
        displayUsername = pBuilder.displayUsername;
        password = pBuilder.password;
        firstName = pBuilder.firstName;
        lastName = pBuilder.lastName;
        email = pBuilder.email;
        active = pBuilder.active;
    }

    public static class Builder {

        private String username;
        private String displayUsername;
        private String password;
        private String firstName;
        private String lastName;
        private String email;
        /**
         * Stays false when active is never called; the String fields stay null when their setters
         * are not called.
         */
        private boolean active;

        public NativeAccount build() {
            // The Builder can be reused: each build takes the fields as they are at that moment.
            return new NativeAccount(this);
        }

        public Builder username(String pValue) {
            username = pValue;
            return this;
        }

        public Builder displayUsername(String pValue) {
            displayUsername = pValue;
            return this;
        }

        public Builder password(String pValue) {
            password = pValue;
            return this;
        }

        public Builder firstName(String pValue) {
            firstName = pValue;
            return this;
        }

        public Builder lastName(String pValue) {
            lastName = pValue;
            return this;
        }

        public Builder email(String pValue) {
            email = pValue;
            return this;
        }

        public Builder active(boolean pValue) {
            active = pValue;
            return this;
        }

    }

    public String getUsername() {
        return username;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public boolean equals(Object pOther) {
        // Same instance gives true at once; a null argument fails the instanceof check below and
        // gives false.
        if (this == pOther) {
            return true;
        }
        if (!(pOther instanceof NativeAccount)) {
            return false;
        }
        NativeAccount other = (NativeAccount) pOther;
        // Objects.equals treats two nulls as equal, so accounts built without an email still match
        // on the other fields.
        return java.util.Objects.equals(username, other.username)
                && java.util.Objects.equals(password, other.password)
                && java.util.Objects.equals(firstName, other.firstName)
                && java.util.Objects.equals(lastName, other.lastName)
                && java.util.Objects.equals(email, other.email);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal accounts get equal hashes; null
        // fields are allowed.
        return java.util.Objects.hash(username, password, firstName, lastName, email);
    }
}
