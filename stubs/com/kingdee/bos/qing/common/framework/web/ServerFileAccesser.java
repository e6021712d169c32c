/*
 * Stand-in for Qing's access to server files: temp files in the temp-file store.
 */
package com.kingdee.bos.qing.common.framework.web;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ServerFileAccesser
{
    /** Copies the temp file of that name and type into the stream. */
    public static void loadFile(QingContext context, String appID, String fileName, QingTempFileType type, OutputStream out)
            throws IOException {
        Files.copy(new File(type.dir(), fileName).toPath(), out);
    }
}
