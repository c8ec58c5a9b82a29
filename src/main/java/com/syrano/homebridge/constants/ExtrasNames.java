/*
 * Defines the string keys that values are stored and looked up under, one public constant per key.
 * All keys are built when the class loads, from the package name, so they share the prefix
 * "com.syrano.homebridge.constants.". A sender and a receiver must use the same constant: the key
 * text is what matches, not the field name. Moving this class to another package changes every key
 * at once.
 */
package com.syrano.homebridge.constants;

/**
 * Each key is the package name plus a suffix, e.g.
 * "com.syrano.homebridge.constants.MAIL_ACCOUNT_ID". Suffixes must stay unique or two values
 * share one key.
 */
public class ExtrasNames {
    /**
     * Read from the class's own package at runtime, not written out. Static fields are set in
     * textual order, so this must stay above every key that reads it.
     */
    public static final String PACKAGE_NAME = ExtrasNames.class.getPackage().getName();
    public static final String MAIL_ACCOUNT_ID = PACKAGE_NAME + ".MAIL_ACCOUNT_ID";
    public static final String FOLDER_CODE = PACKAGE_NAME + ".FOLDER_CODE";
    /**
     * The suffix differs from the field name: this key ends in ".FOLDER_ID", not
     * ".MAIL_FOLDER_ID".
     */
    public static final String MAIL_FOLDER_ID = PACKAGE_NAME + ".FOLDER_ID";
    /**
     * The key ends in ".SELECTED_USERNAME", so anything matching on the literal key text must use
     * that suffix, not the field name.
     */
    public static final String SELECTED_ACCOUNT = PACKAGE_NAME + ".SELECTED_USERNAME";
    public static final String RECEIVING_ACCOUNT = PACKAGE_NAME + ".RECEIVING_ACCOUNT";
    public static final String SELECTED_IN_EMAIL = PACKAGE_NAME + ".SELECTED_IN_EMAIL";
    public static final String SELECTED_FOLDER = PACKAGE_NAME + ".SELECTED_FOLDER";
    public static final String SELECTED_FILE_PATH = PACKAGE_NAME + ".SELECTED_FILE_PATH";
    public static final String ATTACHMENTS = PACKAGE_NAME + ".ATTACHMENTS";
    public static final String ORIGINAL_EMAIL = PACKAGE_NAME + ".ORIGINAL_EMAIL";
    /**
     * This key and the next two use a ".PREPARING_OUT_" suffix rather than the "SENDING" in their
     * field names.
     */
    public static final String SENDING_EMAIL = PACKAGE_NAME + ".PREPARING_OUT_EMAIL";
    public static final String SENDING_ATTACHMENTS = PACKAGE_NAME + ".PREPARING_OUT_ATTACHMENTS";
    public static final String SENDING_INLINE_ATTACHMENTS = PACKAGE_NAME + ".PREPARING_OUT_INLINE_ATTACHMENTS";
    public static final String POSSIBLE_TO_RECIPIENTS = PACKAGE_NAME + ".POSSIBLE_TO_RECIPIENTS";
    public static final String POSSIBLE_CC_RECIPIENTS = PACKAGE_NAME + ".POSSIBLE_CC_RECIPIENTS";
    public static final String KEEP_ATTACHMENTS = PACKAGE_NAME + ".KEEP_ATTACHMENTS";
    public static final String CONTACT_ENTRIES = PACKAGE_NAME + ".CONTACT_ENTRIES";
    public static final String SELECTED_CONTACT_ENTRY = PACKAGE_NAME + ".SELECTED_CONTACT_ENTRY";
    public static final String ACCOUNTS_FIRST_STARTED = PACKAGE_NAME + ".ACCOUNTS_FIRST_STARTED";
    public static final String EXTERNAL_ACCOUNT = PACKAGE_NAME + ".EXTERNAL_ACCOUNT";
    public static final String ERROR_CODE = PACKAGE_NAME + ".ERROR_CODE";
    public static final String EMAIL_ID = PACKAGE_NAME + ".EMAIL_ID";
    public static final String SEARCH_QUERY = PACKAGE_NAME + ".SEARCH_QUERY";
    public static final String POSITION = PACKAGE_NAME + ".POSITION";
    public static final String SELECTED_CONTACT_NAME = PACKAGE_NAME + ".SELECTED_CONTACT_NAME";
    public static final String SELECTED_CONTACT_MAIL = PACKAGE_NAME + ".SELECTED_CONTACT_MAIL";
    public static final String MAIL_ACCOUNT_NAME = PACKAGE_NAME + ".MAIL_ACCOUNT_NAME";
    public static final String IS_KEY_SYNCED = PACKAGE_NAME + ".IS_KEY_SYNCED";
    public static final String STOP_HB_JAVA_SERVICE_ONLY = PACKAGE_NAME + ".STOP_HB_JAVA_SERVICE_ONLY";
    public static final String HB_START_RESULT = PACKAGE_NAME + ".HB_START_RESULT";
    public static final String HB_STOP_RESULT = PACKAGE_NAME + ".HB_STOP_RESULT";
    public static final String HB_RESTART = PACKAGE_NAME + ".HB_RESTART";
    public static final String HB_USER_NAME = PACKAGE_NAME + ".HB_USER_NAME";
    public static final String HB_ERROR_TEXT = PACKAGE_NAME + ".HB_ERROR_TEXT";
    public static final String SELECTED_EMAIL_POSITION = PACKAGE_NAME + ".SELECTED_EMAIL_POSITION";
    /**
     * A new key needs a suffix that none of the keys above uses.
     */
    public static final String RESET_OFFSET = PACKAGE_NAME + ".RESET_OFFSET";
}
