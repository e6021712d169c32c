/*
 * Stand-in for Qing's base web action: safety URLs that redirect the browser to a page of the action's app, and
 * error answers written as JSON.
 */
package com.kingdee.bos.qing.common.framework.web;

import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractQingAction
{
    /** The URL of one page, with its parameters. */
    public interface ISafetyURL
    {
        /** Appends the parameter, URL-encoded in UTF-8; a null value is appended empty. */
        void appendParamToUrl(String name, String value) throws UnsupportedEncodingException;

        void sendRedirect(HttpServletResponse response) throws IOException;
    }

    /** The app whose pages the safety URLs open. */
    protected abstract String getAppID();

    /** The URL of that page of the app, with the page title as its first parameter. */
    protected ISafetyURL createSafetyURL(HttpServletRequest request, String title, String pageName)
            throws UnsupportedEncodingException {
        final StringBuilder url = new StringBuilder(request.getContextPath() + "/" + getAppID() + "/" + pageName);
        ISafetyURL safetyURL = new ISafetyURL() {
            public void appendParamToUrl(String name, String value) throws UnsupportedEncodingException {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(name, "UTF-8")).append('=')
                        .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
            }

            public void sendRedirect(HttpServletResponse response) throws IOException {
                response.sendRedirect(url.toString());
            }
        };
        safetyURL.appendParamToUrl("title", title);
        return safetyURL;
    }

    protected void handlerError(HttpServletRequest request, HttpServletResponse response, String errorCode)
            throws IOException {
        handlerError(request, response, errorCode, "");
    }

    /** Answers the error code and message as JSON. */
    protected void handlerError(HttpServletRequest request, HttpServletResponse response, String errorCode,
            String errorMessage) throws IOException {
        Map<String, String> error = new LinkedHashMap<String, String>();
        error.put("errorCode", errorCode);
        error.put("errorMessage", errorMessage);
        writeJson(response, error);
    }

    /** Logs the exception and answers it through handlerError, with its code where it is a Qing exception. */
    protected void handlerException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
        LogUtil.error(e.getMessage(), e);
        String errorCode = e instanceof AbstractQingException ? String.valueOf(((AbstractQingException) e).getErrorCode()) : "";
        try {
            handlerError(request, response, errorCode, e.getMessage());
        } catch (IOException ex) {
            LogUtil.error(ex.getMessage(), ex);
        }
    }

    /** Answers the value as UTF-8 JSON. */
    protected static void writeJson(HttpServletResponse response, Object value) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JsonUtil.encodeToString(value));
    }
}
