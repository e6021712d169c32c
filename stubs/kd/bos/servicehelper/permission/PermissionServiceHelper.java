/*
 * Stand-in for the web platform's permission service: there is no permission server here, so the signed-in user
 * is granted every app and every permission item.
 */
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper
{
    public static boolean checkUserBizApp(Long userId, String appId) {
        return true;
    }

    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }
}
