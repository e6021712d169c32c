/*
 * Stand-in for Qing's string helpers.
 */
package com.kingdee.bos.qing.util;

public class StringUtils
{
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
