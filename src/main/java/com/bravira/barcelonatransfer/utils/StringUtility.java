/*
 * A null-tolerant emptiness check; a string of only spaces counts as not empty.
 */
package com.bravira.barcelonatransfer.utils;

public class StringUtility {

    /** True for null or empty. */
    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }
}
