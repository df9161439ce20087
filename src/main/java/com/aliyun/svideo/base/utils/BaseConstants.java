/*
 * Shared request code value 101, kept in one static field.
 */
package com.aliyun.svideo.base.utils;

public class BaseConstants {
    public static int REQUEST_CODE_REMOVE_VIDEO = 101;
}
