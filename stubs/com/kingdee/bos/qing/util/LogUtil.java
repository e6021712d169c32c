/*
 * Stand-in for Qing's log, on java.util.logging: it writes to the server's standard error.
 */
package com.kingdee.bos.qing.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil
{
    private static final Logger LOG = Logger.getLogger("qing");

    public static void error(String message, Throwable e) {
        LOG.log(Level.SEVERE, message, e);
    }
}
