/*
 * Starts one embedded host for the whole class on a free port, with the temp-file store set to a
 * JUnit temporary folder, and then calls ExtReportAction's jobs over HTTP. Each test checks the
 * JSON or Hessian answer that comes back. The helper call sends a request and returns the raw
 * body, json decodes that body into a map, and fault pulls a Hessian fault out of it. write places
 * files in the store ahead of a request. All tests share the server and the folder, so a file that
 * one test leaves behind stays there for the tests after it.
 */
package kd.bos.web.extreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.HessianServiceException;
import com.google.gson.Gson;
import com.kingdee.bos.qing.common.exception.SpacePermissionInjectorException;
import com.kingdee.bos.qing.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.web.WebHost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calls the jobs of ExtReportAction through the host, as a browser or a Hessian client would.
 */
public class ExtReportActionTest
{
    @ClassRule
    public static TemporaryFolder store = new TemporaryFolder();
    private static Server server;
    private static String base;

    @BeforeClass
    public static void startHost() throws Exception {
        // This is set before the host starts, so every store lookup made during a request resolves
        // inside the class's temporary folder.
        System.setProperty("qing.tempDir", store.getRoot().getPath());
        // Port 0 lets Jetty pick a free port; the next line reads that port back from the first
        // connector to build the base URL.
        server = WebHost.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/extreport/";
    }

    @AfterClass
    public static void stopHost() throws Exception {
        server.stop();
    }

    @Test
    public void pageEntrancesAnswerTheLicenceRefusal() throws Exception {
        // Each entrance gets the query parameters it reads, and each one is expected to end in the
        // same licence refusal.
        String[] entrances = { "doExtReportManageEntrance", "doDataSetDesignerEntrance?dataSetName=a",
                "doPreviewExtReportEntrance?extReportId=1", "doHyperLinkExtReportEntrance?isPreview=true",
                "doExtReportHandOverEntrance", "doPreviewDataSetEntrance?dataSetName=a", "doPreviewSnapEntrance?snapId=2",
                "doSnapCenterEntrance", "doScheduleCenterEntrance?sourceId=3", "doCreateStatisticEntrance",
                "doAccessStatisticEntrance?sourceId=4" };
        for (String entrance : entrances) {
            Map<?, ?> answer = json(call("GET", entrance, null, null));
            // The code is compared as a string because the answer carries it quoted; a bare JSON
            // number would come back from Gson as a Double and fail this check.
            assertEquals(entrance, "3010001", answer.get("errorCode"));
            assertEquals(entrance, "check Qing Report License failed", answer.get("errorMessage"));
        }
    }

    @Test
    public void uploadStoresTheFirstItemAndAnswersAnErrorToAPlainForm() throws Exception {
        // This multipart body uses the boundary b. The first part is a file holding "first" and
        // the second is a plain field holding "second"; only the first part is expected to be
        // stored.
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nfirst\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"other\"\r\n\r\nsecond\r\n--b--\r\n";
        Map<?, ?> answer = json(call("POST", "upload", "multipart/form-data; boundary=b", body.getBytes("UTF-8")));
        assertEquals(true, answer.get("success"));
        // data holds the stored file's name relative to the store folder.
        File stored = new File(store.getRoot(), (String) answer.get("data"));
        assertEquals("first", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

        // A POST that is not multipart must still return HTTP 200, because call asserts that, but
        // with success false.
        answer = json(call("POST", "upload", "application/x-www-form-urlencoded", "a=b".getBytes("UTF-8")));
        assertEquals(false, answer.get("success"));
        assertTrue(String.valueOf(answer.get("errorMessage")).contains("multipart"));
    }

    @Test
    public void doHessionAnswersTheLicenceFaultToAPostAndAnErrorToAGet() throws Throwable {
        // The three bytes are only the Hessian 2 version header with no call after it; the licence
        // check is expected to refuse before any call is read.
        HessianServiceException fault = fault(call("POST", "doHession?id=o&clientID=c&callID=1&isSync=true", "x-application/hessian",
                new byte[] { 'H', 2, 0 }));
        assertEquals("3010001", fault.getCode());
        assertEquals("check Qing Report License failed", fault.getMessage());
        // A GET gets a JSON error with an empty code, not a Hessian fault.
        assertEquals("", json(call("GET", "doHession", null, null)).get("errorCode"));
    }

    @Test
    public void doHessionPollingAnswersEachStoredResultOnce() throws Throwable {
        // newFolder fails if the folder already exists, so only this test may create export.
        File export = store.newFolder("export");
        Files.write(new File(export, "report.xlsx").toPath(), new byte[] { 1, 2, 3 });
        // Call 1 holds its result inline: a success wrap that names a file in the export folder.
        write("call-c-1.json", "{\"data\":\"{\\\"success\\\":true,\\\"data\\\":\\\"report.xlsx\\\"}\"}");
        // Call 2 holds only the name of a cache file, and that file holds an error wrap.
        write("call-c-2.json", "{\"cacheFileName\":\"cache-c-2\"}");
        write("cache-c-2", "{\"success\":false,\"errorCode\":7,\"errorMessage\":\"failed\"}");

        // A success result is answered as the raw bytes of the exported file.
        assertArrayEquals(new byte[] { 1, 2, 3 }, call("POST", "doHessionPolling?clientID=c&callID=1", null, new byte[0]));
        HessianServiceException fault = fault(call("POST", "doHessionPolling?clientID=c&callID=2", null, new byte[0]));
        assertEquals("7", fault.getCode());
        assertEquals("failed", fault.getMessage());
        // Handing out a result also deletes its cache file.
        assertTrue(!new File(store.getRoot(), "cache-c-2").exists());
        // Call 1's stored result was removed by the first poll and the call is not marked as
        // working, so polling it again gives this fault.
        fault = fault(call("POST", "doHessionPolling?clientID=c&callID=1", null, new byte[0]));
        assertEquals("0", fault.getCode());
        assertEquals("web server stop call", fault.getMessage());
        assertEquals("", json(call("GET", "doHessionPolling?clientID=c&callID=1", null, null)).get("errorCode"));
    }

    @Test
    public void checkSpacePermissionPassesTheUsersOwnSpaceOnly() throws Exception {
        // The method is called here without the host, so the thread has to be signed in by hand.
        RequestContext.set(new RequestContext("7", "session"));
        try {
            ExtReportAction.checkSpacePermission("qing_rpt", "7", false);
            try {
                ExtReportAction.checkSpacePermission("qing_rpt", "8", false);
                fail("another user's space passed");
            } catch (SpacePermissionInjectorException e) {
                assertEquals(3371003, e.getErrorCode());
                assertTrue(e.getMessage(), e.getMessage().contains("7") && e.getMessage().contains("8"));
            }
        } finally {
            // The context is cleared so this thread-local does not leak into later tests.
            RequestContext.set(null);
        }
    }

    private static void write(String name, String content) throws IOException {
        Files.write(new File(store.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the request, expects 200 and answers the body. */
    private static byte[] call(String method, String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            // Output is switched on only when there is a body, so a GET sends no body.
            connection.setDoOutput(true);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            connection.getOutputStream().write(body);
        }
        // Any status other than 200 fails the test, so every error checked in this class is
        // expected to come back with status 200.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.copy(connection.getInputStream(), out);
        return out.toByteArray();
    }

    private static Map<?, ?> json(byte[] body) {
        // Gson reads JSON numbers into the map as Doubles; because of this, the tests compare only
        // strings and booleans.
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
    }

    /** Reads the fault of a Hessian 2 reply, as a Hessian client does after the version header H 2 0. */
    private static HessianServiceException fault(byte[] body) throws Throwable {
        assertEquals('H', body[0]);
        try {
            // This skips the header bytes H, 2 and 0. readReply then throws the fault as a
            // HessianServiceException; a reply that is not a fault falls through to the
            // AssertionError below.
            new Hessian2Input(new ByteArrayInputStream(body, 3, body.length - 3)).readReply(Object.class);
        } catch (HessianServiceException e) {
            return e;
        }
        throw new AssertionError("no Hessian fault");
    }
}
