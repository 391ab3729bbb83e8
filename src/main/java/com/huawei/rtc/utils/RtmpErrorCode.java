/*
 * Holds a single compile-time int error code constant, PARAM_ERROR, equal to 105.
 */
package com.huawei.rtc.utils;

public class RtmpErrorCode {
    public static final int PARAM_ERROR = 105;
}
