/*
 * Splits text typed into a multi-autocomplete field into tokens at any of a set of separator
 * characters. findTokenStart and findTokenEnd find the bounds of the token under the cursor, and
 * terminateToken appends a separator and a space when the text does not already end with one.
 */
package com.syrano.homebridge.components.autocompletetoken;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

/**
 * Tokenizer that splits tokens on any of the given characters.
 */
public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * Separator characters, kept in the order given; terminateToken picks its separator from the
     * first two.
     */
    ArrayList<Character> splitChar;

    CharacterTokenizer(char[] chars) {
        splitChar = new ArrayList<>(chars.length);
        for (char c : chars) {
            splitChar.add(c);
        }
    }

    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // Walks back to just after the nearest separator; with ',' as the only separator, "a, bo"
        // and cursor 5 stops at index 2.
        while (i > 0 && !splitChar.contains(text.charAt(i-1))) {
            i--;
        }
        // Skips leading spaces but not past the cursor, so the example above returns 3, the start
        // of "bo".
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    /**
     * Returns the index of the next separator at or after the cursor, or the text length if there
     * is none.
     */
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        while (i < len) {
            if (splitChar.contains(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }
        return len;
    }

    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0 && text.charAt(i-1) == ' ') {
            i--;
        }
        // Trailing spaces are ignored, so "bob, " already ends in a separator and is returned
        // unchanged.
        if (i > 0 && splitChar.contains(text.charAt(i - 1))) {
            return text;
        } else {
            // Use the first split character that is not a space, if there is one
            char separator = splitChar.size() > 1 && splitChar.get(0) == ' ' ? splitChar.get(1) : splitChar.get(0);
            String separatorPlusSpace = separator + " ";
            if (text instanceof Spanned) {
                // Keeps the spans of styled text by copying them onto the lengthened copy.
                SpannableString sp = new SpannableString(text + separatorPlusSpace);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + separatorPlusSpace;
            }
        }
    }
}
