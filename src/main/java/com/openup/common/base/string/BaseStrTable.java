/*
 * Holds the charset name UTF-8 as one shared string constant.
 */
package com.openup.common.base.string;

public class BaseStrTable {
    public static final String Base_Param_NAME_UTF8 = "UTF-8";
}
