/*
 * Stand-in for Qing's manager of asynchronous client calls. A finished call's ServerRemoteCallMessage lies as JSON in
 * the temp-file store, in the file call-<clientID>-<callID>.json, until it is handed out. There is one process
 * here, so a call works in the web server and in the backend alike while it is being dispatched.
 */
package com.kingdee.bos.qing.common.framework.manage;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ClientCallManager
{
    private static final Set<String> WORKING_CALLS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * The message of a finished call, with the data of its cache file, or null when there is none. It is handed
     * out once: its files are deleted.
     */
    public static ServerRemoteCallMessage getCallResult(QingContext context, String clientID, String callID)
            throws IOException {
        File file = new File(QingTempFileType.storeDir(), "call-" + clientID + "-" + callID + ".json");
        if (!file.isFile()) {
            return null;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        file.delete();
        ServerRemoteCallMessage message = new ServerRemoteCallMessage().fromJson(json);
        message.tryToLoadFromCacheFile(context);
        message.tryToDeleteCacheFile(context);
        return message;
    }

    /** Marks the call as working while it is dispatched, or as no longer working. */
    public static void setCallWorking(String clientID, String callID, boolean working) {
        if (working) {
            WORKING_CALLS.add(callKey(clientID, callID));
        } else {
            WORKING_CALLS.remove(callKey(clientID, callID));
        }
    }

    /** Whether the call still works; checker and polling make no difference in one process. */
    public static boolean isCallWorkingInServer(ServerRequestInvokeContext.CheckerName checker, String clientID,
            String callID, boolean polling) {
        return WORKING_CALLS.contains(callKey(clientID, callID));
    }

    private static String callKey(String clientID, String callID) {
        return clientID + "/" + callID;
    }
}
