/*
 * Stand-in for Qing's server request invoke context: the places a call can run in.
 */
package com.kingdee.bos.qing.common.framework.server.task;

public class ServerRequestInvokeContext
{
    public enum CheckerName
    {
        Web, MService
    }
}
