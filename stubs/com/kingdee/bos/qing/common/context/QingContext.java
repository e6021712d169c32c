/*
 * Stand-in for the Qing context: the user a call is made for.
 */
package com.kingdee.bos.qing.common.context;

public class QingContext
{
    private final String userId;

    public QingContext(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
