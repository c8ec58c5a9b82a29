package com.syrano.homebridge.validator;

import java.util.regex.Pattern;

/**
 * Whether a file name has an image extension the mail page can show inline.
 */
public class ImageValidator {

    private static final Pattern IMAGE_PATTERN = Pattern.compile(".+\\.(jpe?g|png|gif|bmp|webp)$", Pattern.CASE_INSENSITIVE);

    public static boolean validate(String fileName) {
        return IMAGE_PATTERN.matcher(fileName).matches();
    }
}
