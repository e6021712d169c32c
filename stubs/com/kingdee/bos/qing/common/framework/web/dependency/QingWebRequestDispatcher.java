/*
 * Stand-in for Qing's web request dispatcher. The report runtime (/qing_rpt/runtime.do) and the Hessian services
 * are not rebuilt: in their place answer initExtReport and invoke below, which compute plain answers from their
 * arguments.
 */
package com.kingdee.bos.qing.common.framework.web.dependency;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.framework.manage.ClientCallManager;
import com.kingdee.bos.qing.common.framework.model.QingServiceAsyncDispatcherModel;
import com.kingdee.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.kingdee.bos.qing.response.ResponseErrorWrap;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class QingWebRequestDispatcher
{
    /** initExtReport's error code when no report is named. */
    private static final int NO_EXT_REPORT = 3001;
    /** invoke's error code: there are no Hessian objects here. */
    private static final int NO_HESSIAN_OBJECT = 3002;

    /** Calls the backend's method at that path and returns its answer's bytes. */
    public static Object syncDispatcher(QingContext context, String appID, String path, String method, Object[] params) {
        return call(path, method, params).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Runs the call, marked as working meanwhile, and returns the UTF-8 JSON of its message. The backend here
     * answers at once, so the call never still runs when this returns, and null is not returned.
     */
    public static Object asyncDispatcher(QingContext context, String appID, QingServiceAsyncDispatcherModel model) {
        ClientCallManager.setCallWorking(model.getClientID(), model.getCallID(), true);
        try {
            ServerRemoteCallMessage message = new ServerRemoteCallMessage();
            message.setData(call(model.getServiceType(), model.getMethodName(), model.getParameters()));
            return JsonUtil.encodeToString(message).getBytes(StandardCharsets.UTF_8);
        } finally {
            ClientCallManager.setCallWorking(model.getClientID(), model.getCallID(), false);
        }
    }

    /** The backend's answer, as JSON, of its method at that path. */
    private static String call(String path, String method, Object[] params) {
        if ("/qing_rpt/runtime.do".equals(path) && "initExtReport".equals(method)) {
            return initExtReport((Map<?, ?>) params[0]);
        } else if ("Hessian".equals(path) && "invoke".equals(method)) {
            return invoke((String) params[0], (byte[]) params[1]);
        }
        throw new IllegalArgumentException("no backend method " + method + " at " + path);
    }

    /** The report runtime stand-in: an error code when no report is named, else an empty answer. */
    private static String initExtReport(Map<?, ?> parameters) {
        if (StringUtils.isEmpty((String) parameters.get("extReportId"))) {
            return "{\"errorCode\":" + NO_EXT_REPORT + "}";
        }
        return "{}";
    }

    /** The Hessian services stand-in: no object is known here. */
    private static String invoke(String objectId, byte[] requestBytes) {
        return JsonUtil.encodeToString(new ResponseErrorWrap(NO_HESSIAN_OBJECT, "unknown Hessian object " + objectId));
    }
}
