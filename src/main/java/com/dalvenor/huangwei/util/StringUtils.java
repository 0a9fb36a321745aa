/*
 * Static helper that searches a string for characters; its private constructor prevents instances.
 */
package com.dalvenor.huangwei.util;

import android.text.TextUtils;

public class StringUtils {
	private StringUtils(){}
	/**
     * Returns true if {@code s} contains any of the chars, false otherwise.
     */
    public static boolean containsAny(CharSequence s, char[] chars) {
        // A null or empty s, or no chars, gives false.
        if( TextUtils.isEmpty(s) || chars.length == 0) {
            return false;
        }
        final int len = s.length();
        final int charsLen = chars.length;
        final int lenSur = len - 1;
        final int charsLenSur = charsLen - 1;
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            for (int j = 0; j < charsLen; ++j) {
                if (chars[j] == c) {
                    if (Character.isHighSurrogate(c)) {
                        if (j == charsLenSur) {
                            return true;
                        }
                        if (i < lenSur &&
                            chars[j + 1] == s.charAt(i + 1)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;    	
    }

}
