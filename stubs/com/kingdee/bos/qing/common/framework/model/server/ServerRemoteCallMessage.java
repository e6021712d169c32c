/*
 * Stand-in for the message of a finished remote call: its data (the JSON of a response wrap), or, when the data was
 * too large to travel, the name of the cache file in the temp-file store that the backend left it in.
 */
package com.kingdee.bos.qing.common.framework.model.server;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ServerRemoteCallMessage
{
    private Object data;
    private String cacheFileName;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The message that this JSON holds. */
    public ServerRemoteCallMessage fromJson(String json) {
        return JsonUtil.decodeFromString(json, ServerRemoteCallMessage.class);
    }

    /** When the data was left in a cache file, reads it into data. */
    public void tryToLoadFromCacheFile(QingContext context) throws IOException {
        if (cacheFileName != null) {
            data = new String(Files.readAllBytes(getCacheFile().toPath()), StandardCharsets.UTF_8);
        }
    }

    /** Deletes the cache file, if the data was left in one. */
    public void tryToDeleteCacheFile(QingContext context) {
        if (cacheFileName != null) {
            getCacheFile().delete();
        }
    }

    private File getCacheFile() {
        return new File(QingTempFileType.storeDir(), cacheFileName);
    }
}
