/*
 * Stand-in for Qing's multi-language texts: only the default language is here, so every text is its default.
 */
package com.kingdee.bos.qing.common.i18n;

import com.kingdee.bos.qing.common.context.QingContext;

public class Messages
{
    /** The projects whose texts are asked for. */
    public enum ProjectName
    {
        EXTREPORT_WEBACTIONS, QING_SHARED_WEBACTIONS
    }

    public static String getMLS(QingContext context, String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }
}
