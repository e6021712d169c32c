/*
 * Entry points for the report web pages. Each *Entrance method runs the license check and builds a
 * QingIntegratedContext, then for most pages checks app membership or a permission item and
 * rejects a replicated login. It then redirects the browser to a safety URL for one HTML page,
 * with request values appended as URL parameters. Any Throwable is routed to handlerException.
 * doHession buffers a Hessian request body and dispatches it to the backend, synchronously or
 * asynchronously, and doHessionPolling fetches pending asynchronous results. Both write either a
 * Hessian fault or an exported file through handleHessianResult, and every dispatch and permission
 * lookup shares the static appID.
 */
package kd.bos.web.extreport;

import com.caucho.hessian.io.Hessian2Output;
import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.exception.SpacePermissionInjectorException;
import com.kingdee.bos.qing.common.framework.manage.ClientCallManager;
import com.kingdee.bos.qing.common.framework.model.QingServiceAsyncDispatcherModel;
import com.kingdee.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.bos.qing.common.framework.web.AbstractQingAction;
import com.kingdee.bos.qing.common.framework.web.ServerFileAccesser;
import com.kingdee.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.kingdee.bos.qing.common.i18n.Messages;
import com.kingdee.bos.qing.common.i18n.Messages.ProjectName;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.response.AbstractResponseWrap;
import com.kingdee.bos.qing.response.ResponseErrorWrap;
import com.kingdee.bos.qing.response.ResponseSuccessWrap;
import com.kingdee.bos.qing.util.IOUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.login.LoginUtil;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.web.qing.QingSharedAction;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * 轻量报表的Action类,useage:
 * <li>doExtReportManageEntrance --获取轻量报表管理页的安全URL
 * <li>doDataSetDesignerEntrance --获取数据集设计器的安全URL
 * <li>doPreviewExtReportEntrance --运行态页面
 * <li>upload --前端上传文件用的接口
 */
public class ExtReportAction extends QingSharedAction
{
    /** QingContext使用的appID,也就是轻量报表使用哪个应用的资源*/
    private static String appID = "qing_rpt";

    /**
     * Permission object numbers passed to PermissionServiceHelper.checkPermission, each paired
     * with one of the permit item ids below: the home page, the snap center and the hand-over page
     * each use their own pair.
     */
    private static final String QING_RPT_HOME = "qing_rpt_apphome";
    private static final String QING_RPT_SNAPCENTER = "qing_rpt_snapcenter";
    private static final String EDIT_PUBLIC_SNAP_GROUP_PERMITEMID = "2JN0/YXOJ8+C";
    private static final String QING_RPT_HANDOVER = "qing_rpt_handover";
    private static final String QUERY_HANDOVER_PERMITEMID = "47150e89000000ac";
    private static final String QUERY_PUBLIC_SNAP_GROUP_PERMITEMID = "47150e89000000ac";
    private static final String QUERY_QING_RPT_HOME_PERMITEMID = "47150e89000000ac";
    /**
     * Request header names read by doHession. The space header triggers checkSpacePermission only
     * when it is non-empty. The flag header goes through Boolean.parseBoolean, so a missing header
     * counts as false.
     */
    private static final String SPACE_ID = "spaceFacadeSpaceId";
    private static final String USER_DEFAULT_SPACE_CANNOT_BE_PRESET = "userDefaultSpaceCannotBePreset";

    /**
     * Returns the same static appID used by every dispatch and permission lookup in this class, so
     * inherited helpers such as createSafetyURL resolve against the same app.
     */
    @Override
    protected String getAppID() {
        return appID;
    }

    /**
     * 返回轻报表管理页的安全URL
     */
    public void doExtReportManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        // The whole method, including the license check, sits in one try; any Throwable, errors
        // included, ends in handlerException instead of reaching the servlet container.
        try {
            // The license is checked before any context or permission lookup, so an unlicensed
            // call fails without touching the permission service.
            checkQingReportLicense();
            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
            // A null AppInfo short-circuits the condition and lands in the generic noPermission
            // branch, the same as a user who is not granted the app.
            AppInfo app = AppMetadataCache.getAppInfo(appID);
            // Two gates in order: the user must be granted the app, then hold the specific home
            // permission item. The user id string goes through Long.valueOf, so a non-numeric id
            // throws and is handled by the catch.
            if(app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(qingIntegratedContext.getUserId()), app.getId(), QING_RPT_HOME, QUERY_QING_RPT_HOME_PERMITEMID);
                if(hasPermission) {
                    // Here the replicated-login check runs only after both permission checks pass,
                    // so a user without permission gets a permission error rather than a login
                    // error.
                    LoginUtil.checkReplicatedLogin(qingIntegratedContext);
                    String title = Messages.getMLS(qingIntegratedContext, "qingRptPageTitle", "\u8f7b\u62a5\u8868", ProjectName.EXTREPORT_WEBACTIONS);
                    AbstractQingAction.ISafetyURL url = createSafetyURL(request, title, "extreport-manage.html");
                    // The global session id is appended as access_token so the opened page carries
                    // the current session.
                    url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
                    url.sendRedirect(response);
                } else {
                    // A missing home permission gets its own error code and a localized message,
                    // which lets the page tell it apart from the app-level noPermission case.
                    this.handlerError(request, response, "noQingRptHomePermission", Messages.getMLS(qingIntegratedContext, "qingRptHomePageError",
                            "\u6b22\u8fce\u4f7f\u7528\u3010\u8f7b\u62a5\u8868\u3011\uff0c\u5982\u60a8\u9700\u8981\u8bbe\u8ba1\u62a5\u8868\uff0c\u8bf7\u4e0e\u7cfb\u7edf\u7ba1\u7406\u5458\u8054\u7cfb\u3002", ProjectName.EXTREPORT_WEBACTIONS));
                }
            } else {
                this.handlerError(request, response, "noPermission", "");
            }
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 返回QingIntegrated的DataSet设计器的安全URL
     */
    public void doDataSetDesignerEntrance(HttpServletRequest request, HttpServletResponse response) {
        // The designer page needs only a valid license and a non-replicated login; no app
        // membership or permission item is checked here.
        try {
            checkQingReportLicense();
            QingContext qingContext = new QingIntegratedContext();
            LoginUtil.checkReplicatedLogin(qingContext);
            String dataSetType = request.getParameter("dataSetType");
            String dataSetId = request.getParameter("dataSetId");
            String dataSetName = request.getParameter("dataSetName");
            // The title is the localized prefix plus dataSetName. Java string concatenation turns
            // an absent parameter into the literal text null.
            String title = Messages.getMLS(qingContext, "datasetDesignerPageTitle", "\u6570\u636e\u96c6\u8bbe\u8ba1\u5668-", ProjectName.EXTREPORT_WEBACTIONS)
                    + dataSetName;
            AbstractQingAction.ISafetyURL url = createSafetyURL(request, title, "dataset-designer.html");
            // The data set and space values are copied unchanged from this request to the designer
            // URL, one parameter each.
            url.appendParamToUrl("dataSetType", dataSetType);
            url.appendParamToUrl("dataSetId", dataSetId);
            url.appendParamToUrl("dataSetName", dataSetName);
            url.appendParamToUrl("isPreset", request.getParameter("isPreset"));
            url.appendParamToUrl("isPresetGroupPerm", request.getParameter("isPresetGroupPerm"));
            url.appendParamToUrl("spaceId", request.getParameter("spaceId"));
            url.appendParamToUrl("spaceType", request.getParameter("spaceType"));
            url.appendParamToUrl("spaceCreatorId", request.getParameter("spaceCreatorId"));
            url.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 返回QingIntegrated的运行态(预览)页面的安全URL
     */
    public void doPreviewExtReportEntrance(HttpServletRequest request, HttpServletResponse response) {
        // Before redirecting, the report is initialized on the backend so that an error code can
        // be shown instead of the runtime page.
        try {
            checkQingReportLicense();
            QingContext qingContext = new QingIntegratedContext();
            LoginUtil.checkReplicatedLogin(qingContext);
            String extReportName = request.getParameter("extReportName");
            String extReportId = request.getParameter("extReportId");
            String paramCacheId = request.getParameter("paramCacheId");
            // These parameters go as a single argument to initExtReport. The preview path sends
            // checkPermission "true", whereas the hyperlink entrance sends "false" and adds
            // isHyperlink.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("extReportId", extReportId);
            parameters.put("paramCacheId", paramCacheId);
            parameters.put("checkPermission", "true");
            // The synchronous dispatch returns raw bytes, which are read as UTF-8 JSON below. A
            // null or empty result skips the error check and goes straight to the redirect.
            byte[] data = (byte[]) QingWebRequestDispatcher.syncDispatcher(qingContext, appID, "/qing_rpt/runtime.do",
                    "initExtReport", new Object[] { parameters });
            if (data != null && data.length > 0) {
                String res = new String(data, "UTF-8");
                // errorCode counts as an error only when it decoded to a Double. It is truncated
                // with intValue, so 3001.0 becomes "3001". Any other type, or no errorCode at all,
                // falls through to the redirect.
                Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
                Object errCodeObj = resultMap.get("errorCode");
                if (errCodeObj instanceof Double) {
                    String errorCode = String.valueOf(((Double) errCodeObj).intValue());
                    this.handlerError(request, response, errorCode);
                    // The return keeps the redirect below from also being written after
                    // handlerError has answered.
                    return;
                }
            }

            AbstractQingAction.ISafetyURL url = createSafetyURL(request, extReportName, "extreport-runtime.html");
            url.appendParamToUrl("extReportId", extReportId);
            url.appendParamToUrl("paramCacheId", paramCacheId);
            url.appendParamToUrl("isPreview", String.valueOf(true));
            // An absent isPreset parameter is sent as "false", so the page always receives a
            // value.
            url.appendParamToUrl("isPreset", request.getParameter("isPreset") == null ? "false" : request.getParameter("isPreset"));
            String isGuiPreview = request.getParameter("isGuiPreview");
            // Boolean.parseBoolean accepts only "true" in any letter case, so the three
            // GUI-preview parameters are added only then; any other value omits them all.
            if (Boolean.parseBoolean(isGuiPreview)) {
                String dataName = request.getParameter("dataName");
                url.appendParamToUrl("isGuiPreview", isGuiPreview);
                url.appendParamToUrl("dataName", dataName);
                url.appendParamToUrl("extReportName", extReportName);
            }
            url.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 返回QingIntegrated的运行态(普通)页面的安全URL
     */
    public void doHyperLinkExtReportEntrance(HttpServletRequest request, HttpServletResponse response) {
        // Same initialize-then-redirect flow as the preview entrance, but for a report opened
        // through a hyperlink.
        try {
            checkQingReportLicense();
            QingContext qingContext = new QingIntegratedContext();
            LoginUtil.checkReplicatedLogin(qingContext);
            String extReportName = request.getParameter("extReportName");
            String extReportId = request.getParameter("extReportId");
            String paramCacheId = request.getParameter("paramCacheId");
            String isPreview = request.getParameter("isPreview");
            Map<String, String> parameters = new HashMap<>();
            parameters.put("extReportId", extReportId);
            parameters.put("isHyperlink", "true");
            parameters.put("paramCacheId", paramCacheId);
            // The backend is asked not to check permission on this path, and the report is marked
            // as opened through a hyperlink.
            parameters.put("checkPermission", "false");
            byte[] data = (byte[]) QingWebRequestDispatcher.syncDispatcher(qingContext, appID, "/qing_rpt/runtime.do",
                    "initExtReport", new Object[] { parameters });
            if (data != null && data.length > 0) {
                String res = new String(data, "UTF-8");
                Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
                Object errCodeObj = resultMap.get("errorCode");
                if (errCodeObj instanceof Double) {
                    String errorCode = String.valueOf(((Double) errCodeObj).intValue());
                    this.handlerError(request, response, errorCode);
                    return;
                }
            }

            AbstractQingAction.ISafetyURL url = createSafetyURL(request, extReportName, "extreport-runtime.html");
            // isPreview is forwarded only when it parses as true. Otherwise the parameter is left
            // out entirely rather than sent as false.
            if (Boolean.parseBoolean(isPreview)) {
                url.appendParamToUrl("isPreview", isPreview);
            }

            url.appendParamToUrl("isHyperlink", "true");
            url.appendParamToUrl("extReportId", extReportId);
            url.appendParamToUrl("paramCacheId", paramCacheId);
            url.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 返回轻报表移交页面的安全URL
     */
    public void doExtReportHandOverEntrance(HttpServletRequest request, HttpServletResponse response) {
        // Hand-over page: license first, then app membership, then a replicated-login check, then
        // the hand-over permission item.
        try {
            this.checkQingReportLicense();
            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
            AppInfo app = AppMetadataCache.getAppInfo(appID);
            if(app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                LoginUtil.checkReplicatedLogin(qingIntegratedContext);
                // Throws QingReportLicenseException when the permission item is missing. The catch
                // below passes that to handlerException, so this case does not use the
                // noPermission error path.
                this.checkQingReportHandOverPermission();
                String title = Messages.getMLS(qingIntegratedContext, "qingRptHandOverTitle", "\u8f7b\u62a5\u8868\u7ba1\u7406-\u79fb\u4ea4", ProjectName.EXTREPORT_WEBACTIONS);
                AbstractQingAction.ISafetyURL url = this.createSafetyURL(request, title, "extreport-hand-over.html");
                url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
                url.sendRedirect(response);
            } else {
                this.handlerError(request, response, "noPermission", "");
            }
        } catch (Throwable e) {
            this.handlerException(request, response, e);
        }

    }

    /**
     * Data set preview needs only a license and a non-replicated login. It builds the URL with the
     * data set name as its title and forwards identifying parameters to dataset-preview.html.
     */
    public void doPreviewDataSetEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            checkQingReportLicense();
            QingContext qingContext = new QingIntegratedContext();
            LoginUtil.checkReplicatedLogin(qingContext);
            String isInDialog = request.getParameter("isInDialog");
            String dataSetName = request.getParameter("dataSetName");
            String dataSetId = request.getParameter("dataSetId");
            String cacheId = request.getParameter("cacheId");
            String spaceId = request.getParameter("spaceId");
            String hideSchemaList = request.getParameter("hideSchemaList");
            AbstractQingAction.ISafetyURL url = createSafetyURL(request, dataSetName, "dataset-preview.html");
            // isInDialog and hideSchemaList are appended only when non-empty. The id, cache id,
            // name and space id are always appended, even when absent.
            if (StringUtils.isNotEmpty(isInDialog)) {
                url.appendParamToUrl("isInDialog", isInDialog);
            }
            if (StringUtils.isNotEmpty(hideSchemaList)) {
                url.appendParamToUrl("hideSchemaList", hideSchemaList);
            }
            url.appendParamToUrl("cacheId", cacheId);
            url.appendParamToUrl("dataSetId", dataSetId);
            url.appendParamToUrl("dataSetName", dataSetName);
            // Same default as the report preview: a missing isPreset becomes "false".
            url.appendParamToUrl("isPreset",
                    request.getParameter("isPreset") == null ? "false" : request.getParameter("isPreset"));
            url.appendParamToUrl("spaceId", spaceId);
            url.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 返回QingIntegrated的快照运行态预览页面的安全URL
     */
    public void doPreviewSnapEntrance(HttpServletRequest request, HttpServletResponse response) {
        // Snapshot preview checks the license and then the snap center module; that check also
        // requires the snap-center permission item. No replicated-login check is made on this
        // path.
        try {
            checkQingReportLicense();
            checkQingReportSnapCenterModule();
            String extReportId = request.getParameter("extReportId");
            String snapId = request.getParameter("snapId");
            String snapName = request.getParameter("snapName");
            String snapGroupType = request.getParameter("snapGroupType");
            String spaceId = request.getParameter("spaceId");
            // The runtime page is reused for snapshots. The snapshot name is the window title, and
            // the snapshot fields are forwarded with the session token.
            AbstractQingAction.ISafetyURL url = createSafetyURL(request, snapName, "extreport-runtime.html");
            url.appendParamToUrl("extReportId", extReportId);
            url.appendParamToUrl("snapId", snapId);
            url.appendParamToUrl("snapName", snapName);
            url.appendParamToUrl("snapGroupType", snapGroupType);
            url.appendParamToUrl("spaceId", spaceId);
            url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
            url.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * upload一个文件
     */
    public void upload(HttpServletRequest request, HttpServletResponse response) throws IOException,
            FileUploadException {
        // Only IOException and FileUploadException are turned into a JSON error response here;
        // other exceptions leave the method.
        try
        {
            QingContext qingContext = new QingIntegratedContext();
            List<FileItem> fileItems = getFileItem(request);
            // With no file items the method returns without writing anything to the response.
            if (fileItems.isEmpty()) {
                return;
            }
            // Only the first uploaded item is handled; any further items in the same request are
            // ignored.
            FileItem fileItem = fileItems.get(0);
            QingSharedAction.protectedUpload(qingContext, appID, fileItem, request, response);
            return;
        } catch (IOException e) {
            writeErrorJsonResponse(e, response);
        }
        catch (FileUploadException e) {
            writeErrorJsonResponse(e, response);
        }
    }

    /**
     * 处理hessian请求
     */
    public void doHession(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Only POST is accepted. Any other method gets handlerError with an empty code, and
        // nothing is dispatched.
        if (!request.getMethod().equals("POST")) {
            handlerError(request, response, "");
            return;
        }

        QingContext qingContext = new QingIntegratedContext();
        String objectId = request.getParameter("id");
        String clientID = request.getParameter("clientID");
        String callID = request.getParameter("callID");
        String isSync = request.getParameter("isSync");
        // Header values are read before the body so the space check below can run before any
        // dispatch.
        String spaceId = request.getHeader(SPACE_ID);
        boolean userDefaultSpaceCannotBePreset = Boolean.parseBoolean(request.getHeader(USER_DEFAULT_SPACE_CANNOT_BE_PRESET));

        // The Hessian content type is set up front, so every later path answers as Hessian:
        // faults, file content or an empty body.
        response.setContentType("x-application/hessian");
        InputStream in = request.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole body is buffered into a byte array because it travels as a dispatch parameter,
        // next to the object id, in both the sync and the async call.
        IOUtil.copy(in, byteArrayOutputStream);
        byte[] requestBytes = byteArrayOutputStream.toByteArray();

        try {
            checkQingReportLicense();
            // The space permission is checked only when the space header is present and non-empty.
            // A failure throws SpacePermissionInjectorException, which is written as a Hessian
            // fault below.
            if(StringUtils.isNotEmpty(spaceId)) {
                checkSpacePermission(appID, spaceId, userDefaultSpaceCannotBePreset);
            }

            byte[] result = null;
            // Boolean.parseBoolean treats a missing or non-"true" isSync as false, so the
            // asynchronous path is the default.
            if (Boolean.parseBoolean(isSync)) {
                result = (byte[]) QingWebRequestDispatcher.syncDispatcher(qingContext, appID, "Hessian", "invoke",
                        new Object[] { objectId, requestBytes });
                // In the synchronous path the returned bytes decode into a response wrapper that
                // handleHessianResult turns into a fault or a file download.
                AbstractResponseWrap data = AbstractResponseWrap.decodeFromBytes(result);
                handleHessianResult(response, qingContext, data);
            } else {
                // The async model carries clientID and callID so the call can later be matched by
                // doHessionPolling, which looks results up by the same pair.
                QingServiceAsyncDispatcherModel model = new QingServiceAsyncDispatcherModel();
                model.setServiceType("Hessian");
                model.setClientID(clientID);
                model.setCallID(callID);
                model.setAppID(appID);
                model.setMethodName("invoke");
                model.setParameters(new Object[] { objectId, requestBytes });
                result = (byte[]) QingWebRequestDispatcher.asyncDispatcher(qingContext, appID, model);
                // A null async result leaves the response body empty; the client then fetches the
                // outcome through doHessionPolling.
                if (result != null) {
                    ServerRemoteCallMessage serverMessage = new ServerRemoteCallMessage()
                            .fromJson(new String(result, "UTF-8"));
                    // The payload is loaded from its cache file before the file is deleted.
                    // Reversing these two calls would delete the data before it is read.
                    serverMessage.tryToLoadFromCacheFile(qingContext);
                    serverMessage.tryToDeleteCacheFile(qingContext);
                    handleHessianResult(response, qingContext, serverMessage.getData());
                }
            }
            return;
        } catch (AbstractQingException e) {
            handleHessianException(response, e);
        }
    }

    /**
     * 校验当前用户对指定空间的权限，无权限时抛出异常
     */
    protected static final void checkSpacePermission(String appID, String spaceId, boolean userDefaultSpaceCannotBePreset) throws AbstractQingException{
        // The QingRptService check returns a map whose data entry holds checkResult plus the
        // default and current space names used in the messages.
        Map<String, Object> resultMap = handlerQingMServiceDispatcher(appID, "QingRptService", "checkSpacePermission",
                new Object[] { appID, spaceId, userDefaultSpaceCannotBePreset });
        Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
        if(data != null) {
            // checkResult arrives as a Double and is truncated to an int. For example 0.0 passes,
            // -1.0 throws with code 3371003 and -2.0 throws with code 3371002, both built with the
            // two space names.
            int checkResult = ((Double) data.get("checkResult")).intValue();
            String defaultSpaceName = (String)data.get("defaultSpace");
            String currentSpaceName = (String)data.get("currentSpace");
            switch(checkResult) {
                case 0:
                    return;
                case -1:
                    throw new SpacePermissionInjectorException(
                            SpacePermissionInjectorException.getExceptionMsg(3371003, defaultSpaceName, currentSpaceName), 3371003);
                case -2:
                    throw new SpacePermissionInjectorException(
                            SpacePermissionInjectorException.getExceptionMsg(3371002, defaultSpaceName, currentSpaceName), 3371002);
                default:
                    // Any other result value, like a missing data entry below, throws the shared
                    // constant exception without space names.
                    throw SpacePermissionInjectorException.CHECK_SPACE_PERMISSION_EXCEPTION;
            }
        } else {
            throw SpacePermissionInjectorException.CHECK_SPACE_PERMISSION_EXCEPTION;
        }
    }

    /**
     * 轮询异步hessian调用的结果
     */
    public void doHessionPolling(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Polling follows the same POST-only rule as doHession, and needs the clientID and callID
        // that were sent with the original async call.
        if (!request.getMethod().equals("POST")) {
            handlerError(request, response, "");
            return;
        }
        QingContext qingContext = new QingIntegratedContext();
        String clientID = request.getParameter("clientID");
        String callID = request.getParameter("callID");
        response.setContentType("x-application/hessian");
        // A stored result is used as is. Otherwise the Web checker and then the MService checker
        // are asked whether the call is still running, and the first that says no produces an
        // error wrapper with code 0.
        ServerRemoteCallMessage serverMessageWrapper = ClientCallManager.getCallResult(qingContext, clientID, callID);
        Object data = null;
        if (serverMessageWrapper != null) {
            data = serverMessageWrapper.getData();
        } else if (!ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.Web, clientID, callID, true)) {
            data = new ResponseErrorWrap(0, "web server stop call");
        } else if (!ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.MService, clientID, callID, true)) {
            data = new ResponseErrorWrap(0, "rpc server stop call");
        }
        // If a call is still running in both places, data stays null and handleHessianResult
        // writes nothing, so the client receives an empty Hessian body.
        handleHessianResult(response, qingContext, data);
    }

    /**
     * 返回QingIntegrated的快照中心页的安全URL
     */
    public void doSnapCenterEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            checkQingReportLicense(); //需验证轻报表授权
            checkQingReportSnapCenterModule(); //需验证快照中心授权
            // Both license checks have already passed here; app membership is checked next and the
            // replicated-login check last.
            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
            AppInfo app = AppMetadataCache.getAppInfo(appID);
            if (app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                LoginUtil.checkReplicatedLogin(qingIntegratedContext);
                String title = Messages.getMLS(qingIntegratedContext, "snapCenterPageTitle", "\u5feb\u7167\u4e2d\u5fc3", ProjectName.EXTREPORT_WEBACTIONS);
                ISafetyURL url = createSafetyURL(request, title, "extreport-snapcenter.html");
                url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
                url.sendRedirect(response);
            } else {
                handlerError(request, response, "noPermission", "");
            }
        } catch (Throwable ex) {
            handlerException(request, response, ex);
        }
    }

    /**
     * 返回轻报表的新窗口调度功能的安全URL
     */
    public void doScheduleCenterEntrance(HttpServletRequest request, HttpServletResponse response) {
        try
        {
            //判断spaceId是否有值，如果有值，直接使用该值，反之为用户的个人空间空间id
            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
            // sourceId is forwarded to the page under the name scheduleId.
            String scheduleId = request.getParameter("sourceId");
            String spaceId = request.getParameter("spaceId");
            if(StringUtils.isEmpty(spaceId)) {
                // Example: with no spaceId parameter and user id 1001, the page receives
                // spaceId=1001.
                spaceId = qingIntegratedContext.getUserId();
            }
            // The license and snap-center checks run after the parameters are read but still
            // inside the try, so their failures also reach handlerException.
            checkQingReportLicense();
            checkQingReportSnapCenterModule();
            AppInfo app = AppMetadataCache.getAppInfo(appID);
            if (app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                LoginUtil.checkReplicatedLogin(qingIntegratedContext);
                String title = Messages.getMLS(qingIntegratedContext, "scheduleCenterPageTitle", "\u8c03\u5ea6\u7ba1\u7406", ProjectName.EXTREPORT_WEBACTIONS);
                ISafetyURL url = createSafetyURL(request, title, "extreport-snap-schedule.html");
                url.appendParamToUrl("scheduleId", scheduleId);
                url.appendParamToUrl("spaceId", spaceId);
                url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
                url.sendRedirect(response);
            } else {
                handlerError(request, response, "noPermission", "");
            }
        } catch (Throwable ex) {
            handlerException(request, response, ex);
        }
    }

    /**
     * 新建内容统计
     */
    public void doCreateStatisticEntrance(HttpServletRequest request, HttpServletResponse response) {
        try{
            request.getParameter("sourceId");
            checkQingReportLicense();
            // Content-statistics entrance: license, app membership and replicated-login checks,
            // then a redirect that carries the session token.
            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
            AppInfo app = AppMetadataCache.getAppInfo(appID);
            if (app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                LoginUtil.checkReplicatedLogin(qingIntegratedContext);
                // This title uses the getMLS overload without a context argument, unlike the
                // entrances above that pass the integrated context.
                String title = Messages.getMLS("createStatisticPageTitle", "\u7528\u6237\u521b\u5efa\u5185\u5bb9\u7edf\u8ba1", ProjectName.EXTREPORT_WEBACTIONS);
                ISafetyURL url = createSafetyURL(request, title, "extreport-create-statistic.html");
                url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
                url.sendRedirect(response);
            } else {
                handlerError(request, response, "noPermission", "");
            }
        } catch (Throwable ex) {
            handlerException(request, response, ex);
        }
    }

    /**
     * 内容访问统计
     */
    public void doAccessStatisticEntrance(HttpServletRequest request, HttpServletResponse response) {
        try{
            request.getParameter("sourceId");
            checkQingReportLicense();
            // Access-statistics entrance: same gate sequence and token handling as the
            // content-statistics entrance above.
            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
            AppInfo app = AppMetadataCache.getAppInfo(appID);
            if (app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                LoginUtil.checkReplicatedLogin(qingIntegratedContext);
                // This title also comes from the context-free getMLS overload.
                String title = Messages.getMLS("accessStatisticPageTitle", "\u53d1\u5e03\u5185\u5bb9\u8bbf\u95ee\u7edf\u8ba1", ProjectName.EXTREPORT_WEBACTIONS);
                ISafetyURL url = createSafetyURL(request, title, "extreport-access-statistic.html");
                url.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
                url.sendRedirect(response);
            } else {
                handlerError(request, response, "noPermission", "");
            }
        } catch (Throwable ex) {
            handlerException(request, response, ex);
        }
    }

    /**
     * 以 hessian2 格式，返回异常信息
     *
     * @param response
     */
    private void handleHessianException(HttpServletResponse response, Exception e) throws IOException {
        // The exception is logged before anything is written. The fault is written straight to the
        // response output stream, and closing the Hessian output finishes the body.
        OutputStream out = response.getOutputStream();
        LogUtil.error(e.getMessage(), e);
        Hessian2Output hessian2Output = new Hessian2Output(out);
        // License and space-permission exceptions put their numeric error code into the fault
        // code, so the client can branch on it; for example 3371002 is written as "3371002".
        if (e instanceof QingReportLicenseException) {
            hessian2Output.writeFault(String.valueOf(((QingReportLicenseException) e).getErrorCode()),
                    e.getMessage(), null);
        } else if (e instanceof SpacePermissionInjectorException) {
            hessian2Output.writeFault(String.valueOf(((SpacePermissionInjectorException) e).getErrorCode()),
                    e.getMessage(), null);
        } else {
            // For any other exception the message fills both the fault code and the fault message.
            hessian2Output.writeFault(e.getMessage(), e.getMessage(), null);
        }
        hessian2Output.close();
    }

    /**
     * 以 hessian2 格式，返回调用结果
     *
     * @param response
     * @param qingContext
     * @param data
     * @throws IOException
     */
    private void handleHessianResult(HttpServletResponse response, QingContext qingContext, Object data)
            throws IOException {
        // Null data writes nothing. String data, as a polled result may be, is first decoded into
        // a response wrapper. Data that is neither an error nor a success wrapper is also dropped
        // silently.
        if (data != null) {
            if (data instanceof String) {
                data = AbstractResponseWrap.decodeFromString((String) data);
            }
            if (data instanceof ResponseErrorWrap) {
                ResponseErrorWrap responseErrorWrap = (ResponseErrorWrap) data;
                // The numeric error code is turned into a string by concatenation and written as
                // the Hessian fault code next to the wrapper's message.
                String errorCode = responseErrorWrap.getErrorCode() + "";
                OutputStream out = response.getOutputStream();
                String errorMessage = responseErrorWrap.getErrorMessage();
                Hessian2Output hessian2Output = new Hessian2Output(out);
                hessian2Output.writeFault(errorCode, errorMessage, null);
                hessian2Output.close();
            } else if (data instanceof ResponseSuccessWrap) {
                ResponseSuccessWrap successWrap = (ResponseSuccessWrap) data;
                // A success wrapper's data is taken as the name of a temporary EXPORT file, and
                // its content is streamed into the response body.
                Object dataObj = successWrap.getData();
                ServerFileAccesser.loadFile(qingContext, appID, dataObj.toString(), QingTempFileType.EXPORT,
                        response.getOutputStream());
            }
        }
    }

    /**
     * 检查轻报表快照中心是否处于可用状态
     */
    private void checkQingReportSnapCenterModule() throws AbstractQingException{
        // The license service answers with an int status. Only 0 goes on to the per-user
        // snap-center permission check; 3010007 maps to the module exception, and any other value
        // to a generic license failure.
        int checkResult = (Integer) QingMServiceDispatcher.dispatch("qing_rpt",
                "QingLicenseService",
                "checkQingReportSnapCenterModule", new Object[0]);
        switch (checkResult) {
            case 0:
                AppInfo app = AppMetadataCache.getAppInfo(appID);
                QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
                // Passing the module check is not enough: the user must also hold the snap-center
                // query permission item, otherwise a localized license exception is thrown.
                boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(qingIntegratedContext.getUserId()), app.getId(), QING_RPT_SNAPCENTER, QUERY_PUBLIC_SNAP_GROUP_PERMITEMID);
                if(!hasPermission) {
                    throw new QingReportLicenseException(Messages.getMLS(qingIntegratedContext, "noSnapCenter", "\u6ca1\u6709\u5feb\u7167\u4e2d\u5fc3\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u5206\u914d\u6743\u9650", ProjectName.EXTREPORT_WEBACTIONS));
                }
                break;
            case 3010007:
                throw QingReportLicenseException.NoSnapCenterModuleException;
            default:
                throw new QingReportLicenseException("check Qing Report SnapCenter License failed");
        }
    }

    /**
     * Throws QingReportLicenseException when the current user lacks the hand-over permission item.
     * Its message is taken from the QING_SHARED_WEBACTIONS project, unlike the other messages
     * here.
     */
    private void checkQingReportHandOverPermission() throws QingReportLicenseException {
        AppInfo app = AppMetadataCache.getAppInfo(appID);
        QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
        boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(qingIntegratedContext.getUserId()), app.getId(), QING_RPT_HANDOVER, QUERY_HANDOVER_PERMITEMID);
        if (!hasPermission) {
            throw new QingReportLicenseException(Messages.getMLS(qingIntegratedContext, "noHandOverPerm", "\u6ca1\u6709\u79fb\u4ea4\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u5206\u914d\u6743\u9650", ProjectName.QING_SHARED_WEBACTIONS));
        }
    }
}
