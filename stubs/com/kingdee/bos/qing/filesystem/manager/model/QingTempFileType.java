/*
 * Stand-in for Qing's temp-file types. The temp-file store is the folder of the setting qing.tempDir (by default
 * <java.io.tmpdir>/qing); the files of a type lie in a subfolder named after it.
 */
package com.kingdee.bos.qing.filesystem.manager.model;

import java.io.File;

public enum QingTempFileType
{
    EXPORT;

    /** The folder of the temp-file store. */
    public static File storeDir() {
        return new File(System.getProperty("qing.tempDir", new File(System.getProperty("java.io.tmpdir"), "qing").getPath()));
    }

    /** The folder of this type's temp files. */
    public File dir() {
        return new File(storeDir(), name().toLowerCase());
    }
}
