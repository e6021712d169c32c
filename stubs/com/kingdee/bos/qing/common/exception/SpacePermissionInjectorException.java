/*
 * Stand-in for the Qing space permission exception: the signed-in user may not work in the space asked for.
 */
package com.kingdee.bos.qing.common.exception;

public class SpacePermissionInjectorException extends AbstractQingException
{
    /** Thrown when the space service gives no answer that names a result. */
    public static final SpacePermissionInjectorException CHECK_SPACE_PERMISSION_EXCEPTION = new SpacePermissionInjectorException(
            "check space permission failed", 3371001);

    public SpacePermissionInjectorException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * The message for a refused space, naming the code, the user's default space and the space asked for.
     */
    public static String getExceptionMsg(int code, String defaultSpaceName, String currentSpaceName) {
        return "no permission for space " + currentSpaceName + " (" + code + "), default space " + defaultSpaceName;
    }
}
