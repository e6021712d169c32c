/*
 * Stand-in for Qing's model of an asynchronous call: which backend service and method to call with which
 * parameters, and the clientID and callID that the call's result is later polled by.
 */
package com.kingdee.bos.qing.common.framework.model;

public class QingServiceAsyncDispatcherModel
{
    private String serviceType;
    private String clientID;
    private String callID;
    private String appID;
    private String methodName;
    private Object[] parameters;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }
}
