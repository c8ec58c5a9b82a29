package com.syrano.homebridge.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HtmlLinkWrapper {

    /**
     * These entity forms of space and carriage return end a URL in findEnd, just like literal
     * whitespace.
     */
    private static final String CARRIAGE_RETURN = "&#13;";
    private static final String SPACE = "&#32;";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String replacementTagBegin = "<a href=\"";
    private static final String replacementTagMiddle = "\">";
    private static final String replacementTagEnd = "</a>";

    public HtmlLinkWrapper() {
    }

    public String wrapLinks(String message) {

        if(message == null) {
            return message;
        }

        if(message.isEmpty()) {
            return message;
        }

        List firsBeginList = findBegin(message.toLowerCase(), HTTP);
        firsBeginList.addAll(findBegin(message.toLowerCase(), HTTPS));

        // Sorting is needed because the http and https starts are appended as two separate runs,
        // and replaceUrl expects starts in text order.
        List links = bubbleSort(firsBeginList);

        return replaceUrl(message, links);
    }

    /**
     * Plain ascending bubble sort: n passes, each over n-1 adjacent pairs. It returns a fixed-size
     * list backed by the array.
     */
    private List<Integer> bubbleSort(List<Integer> list) {
        Integer[] integers = new Integer[list.size()];
        for (int i = 0; i < integers.length; i++) {
            integers[i] = list.get(i);
        }
        for (int i = 0; i < integers.length; i++) {
            for (int i2 = 0; i2 < integers.length - 1; i2++) {
                if (integers[i2] > integers[i2 + 1]) {
                    int tmp = integers[i2];
                    integers[i2] = integers[i2 + 1];
                    integers[i2 + 1] = tmp;
                }
            }
        }
        return Arrays.asList(integers);
    }

    private List<Integer> findBegin(String source_str, String key_word) {
        List<Integer> beginList = new ArrayList<>();

        if (source_str == null || source_str.isEmpty()) {
            throw new IllegalArgumentException("Text is Empty...");
        }

        if (key_word == null || key_word.isEmpty()) {
            throw new IllegalArgumentException("Key should contain at least 1 symbol...");
        }

        int len_source_str = source_str.length();
        int len_key_word = key_word.length();

        if (len_source_str <= len_key_word) {
            return beginList;
        }

        char[] f = source_str.toCharArray();
        char[] s = key_word.toCharArray();

        int k = 0;

        for (int i = 0; i < f.length; i++) {
            k = 0;
            if (f[i] == s[0]) {
                k = i + 1;
                for (int i2 = 1; i2 < s.length; i2++, k++) {
                    if (k >= f.length || s[i2] != f[k]) {
                        i = -1;
                        break;
                    }
                }
                if (i != -1) {
                    beginList.add(i);
                }
                // continue scanning after the matched characters
                i = k - 1;
            }
        }
        return beginList;
    }

    private int findEnd(String source, int begin) {
        char[] sourceArr = source.toCharArray();
        int cursor = begin + HTTP.length();
        boolean flag = false;
        for (int i = cursor; i < source.length(); i++) {
            if (sourceArr[i] == 'h') {
                // flag is returned on the same iteration it becomes true, so the next URL starts
                // exactly at the returned end.
                flag = flag | isNextKey(i, source, HTTP) | isNextKey(i, source, HTTPS);
            }
            if (sourceArr[i] == '&') {
                flag = flag | isNextKey(i, source, SPACE) | isNextKey(i, source, CARRIAGE_RETURN);
            }
            if (sourceArr[i] == ' ' || sourceArr[i] == '\n' || sourceArr[i] == '\r' || sourceArr[i] == '<') {
                return i;
            }
            if (flag) {
                return i;
            }
        }

        //if we couldn't find end of url make end of string as end of url
        return source.length();
    }

    /**
     * True only when the whole key appears starting at begin; a text that ends partway through the
     * key gives false.
     */
    private boolean isNextKey(int begin, String source, String key) {
        char[] keyArr = key.toCharArray();
        int cursorKey = 0;

        for (int i = begin; i < source.length(); i++) {
            if (source.charAt(i) == keyArr[cursorKey]) {
                if ((keyArr.length - 1) == cursorKey) {
                    return true;
                }
                cursorKey++;
            } else return false;
        }
        return false;
    }

    /**
     * Returns the characters in [begin, end), end exclusive.
     */
    private String pullUrl(String source_URL, int begin, int end) {
        if (source_URL == null || source_URL.isEmpty()) {
            throw new IllegalArgumentException("Text shouldn't be empty...");
        }

        if (begin >= end) {
            throw new IndexOutOfBoundsException("start index is more or equal then end index");
        }

        StringBuilder url = new StringBuilder();
        for (int i = begin; i < end; i++) {
            url.append(source_URL.charAt(i));
        }
        return url.toString();
    }

    /**
     * position is the next index of the original text not yet copied; each anchor advances it to
     * that URL's end.
     */
    private String replaceUrl(String source_str, List<Integer> begins) {
        if (source_str == null || source_str.isEmpty()) {
            throw new IllegalArgumentException("Text content is empty...");
        }

        StringBuilder modifiedMessage = new StringBuilder();
        int begin = 0;
        int end = 0;
        int position = 0;

        for (Integer beginUrl : begins) {
            begin = beginUrl;
            end = findEnd(source_str, begin);
            String url = pullUrl(source_str, begin, end);

            for (int i = position; i < source_str.length(); i++) {
                if (i == beginUrl) {
                    modifiedMessage.append(replacementTagBegin);
                    modifiedMessage.append(url);
                    modifiedMessage.append(replacementTagMiddle);
                    modifiedMessage.append(url);
                    modifiedMessage.append(replacementTagEnd);
                    position = end;
                    break;
                }
                modifiedMessage.append(source_str.charAt(i));
            }
        }

        // Copies the tail after the last URL; when no URLs were found position is 0 and the whole
        // message is copied unchanged.
        if(position < source_str.length()) {
            modifiedMessage.append(source_str.substring(position));
        }

        return modifiedMessage.toString();
    }
}
