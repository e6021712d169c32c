/*
 * Stand-in for Qing's error answer of a call: an error code and message.
 */
package com.kingdee.bos.qing.response;

public class ResponseErrorWrap extends AbstractResponseWrap
{
    private int errorCode;
    private String errorMessage;

    public ResponseErrorWrap(int errorCode, String errorMessage) {
        super(false);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
