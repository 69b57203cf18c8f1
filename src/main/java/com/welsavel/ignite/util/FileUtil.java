package com.welsavel.ignite.util;

import com.welsavel.ignite.logger.Logger;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes the file if it exists; a failure is only logged. */
    public static void safeDelete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Logger.w("[FileUtil] could not delete " + file.getAbsolutePath());
        }
    }

    /**
     * The bytes usable on the volume that holds the file, measured at its nearest existing
     * folder (the file itself may not exist yet).
     */
    public static long getUsableSpace(File file) {
        File existing = file == null ? null : file.getAbsoluteFile();
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        return existing == null ? 0L : existing.getUsableSpace();
    }
}
