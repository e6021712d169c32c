/*
 * Stand-in for the web platform's shared Qing action: the licence check, file upload and JSON answers that the
 * report actions share.
 */
package kd.bos.web.qing;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.framework.web.AbstractQingAction;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.response.ResponseErrorWrap;
import com.kingdee.bos.qing.response.ResponseSuccessWrap;
import com.kingdee.bos.qing.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public abstract class QingSharedAction extends AbstractQingAction
{
    /** Asks the licence service; any answer but 0 is a refusal with that code. */
    protected void checkQingReportLicense() throws QingReportLicenseException {
        int checkResult = (Integer) QingMServiceDispatcher.dispatch(getAppID(), "QingLicenseService",
                "checkQingReportLicense", new Object[0]);
        if (checkResult != 0) {
            throw new QingReportLicenseException("check Qing Report License failed", checkResult);
        }
    }

    /** The items of a multipart request; a request that is not multipart throws FileUploadException. */
    protected List<FileItem> getFileItem(HttpServletRequest request) throws FileUploadException {
        return new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
    }

    /** Stores the item's bytes as a new temp file and answers the file's name. */
    protected static void protectedUpload(QingContext context, String appID, FileItem fileItem,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        File dir = QingTempFileType.storeDir();
        dir.mkdirs();
        File file = File.createTempFile("upload", ".tmp", dir);
        Files.write(file.toPath(), fileItem.get());
        writeJson(response, new ResponseSuccessWrap(file.getName()));
    }

    /** Answers the exception's message as the JSON of an error wrap; it has no code of its own. */
    protected void writeErrorJsonResponse(Exception e, HttpServletResponse response) throws IOException {
        writeJson(response, new ResponseErrorWrap(0, e.getMessage()));
    }

    /** Calls the backend service and reads its JSON answer into a map. */
    protected static Map<String, Object> handlerQingMServiceDispatcher(String appID, String serviceName,
            String methodName, Object[] params) {
        return JsonUtil.decodeFromString((String) QingMServiceDispatcher.dispatch(appID, serviceName, methodName, params),
                Map.class);
    }
}
