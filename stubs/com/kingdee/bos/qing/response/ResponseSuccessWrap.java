/*
 * Stand-in for Qing's success answer of a call: its data.
 */
package com.kingdee.bos.qing.response;

public class ResponseSuccessWrap extends AbstractResponseWrap
{
    private Object data;

    public ResponseSuccessWrap(Object data) {
        super(true);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
