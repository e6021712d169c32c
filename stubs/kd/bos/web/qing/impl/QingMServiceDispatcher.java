/*
 * Stand-in for the dispatcher of Qing's microservices: calls the static method of that name on the backend stand-in
 * service of that name in this package (QingLicenseService, QingRptService).
 */
package kd.bos.web.qing.impl;

import java.lang.reflect.Method;

public class QingMServiceDispatcher
{
    public static Object dispatch(String appID, String serviceName, String methodName, Object[] params) {
        try {
            for (Method method : Class.forName("kd.bos.web.qing.impl." + serviceName).getMethods()) {
                if (method.getName().equals(methodName)) {
                    return method.invoke(null, params);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("dispatch to " + serviceName + "." + methodName + " failed", e);
        }
        throw new IllegalArgumentException("no method " + methodName + " in service " + serviceName);
    }
}
