/*
 * Immutable per-user settings holding one flag, whether external email authentication is on.
 * Values come only through the nested Builder, whose flag stays false unless externalEmailAuth is
 * called before build.
 */
package com.syrano.homebridge.database.homebridge;

public class NativeAccountSettings {

    private final boolean externalEmailAuth;

    private NativeAccountSettings(Builder pBuilder) {
        externalEmailAuth = pBuilder.externalEmailAuth;
    }

    public static class Builder {

        private boolean externalEmailAuth;

        public NativeAccountSettings build() {
            return new NativeAccountSettings(this);
        }

        public Builder externalEmailAuth(boolean pValue) {
            externalEmailAuth = pValue;
            return this;
        }

    }

    public boolean isExternalEmailAuth() {
        return externalEmailAuth;
    }
}
