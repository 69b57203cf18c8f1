package com.welsavel.ignite.logger.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the file logger: merging the old numbered log files, cutting the oldest part of
 * the log, and deleting the log directory.
 */
public final class FileUtilities {

    private static final int BUFFER_SIZE = 64 * 1024;

    private FileUtilities() {
    }

    /**
     * Appends the content of an old log file (0.log, 1.log of earlier versions) to the single log
     * file, then deletes the old file. Does nothing when the old file does not exist.
     */
    public static void mergeOldLogFileIntoNewSingleOne(File oldLogFile, File newLogFile) throws IOException {
        if (oldLogFile == null || !oldLogFile.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(oldLogFile);
             OutputStream out = new FileOutputStream(newLogFile, true)) {
            copy(in, out);
        }
        if (!oldLogFile.delete()) {
            android.util.Log.w("FileUtilities", "Could not delete merged log file " + oldLogFile);
        }
    }

    /**
     * Writes everything of source except its first portionSize bytes into target and returns
     * target. The cut is moved forward to the next line start, so the kept part begins with a
     * whole line. Source itself is not changed.
     */
    public static File deleteFirstPortionOfFile(long portionSize, File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target, false)) {
            long skipped = 0;
            while (skipped < portionSize) {
                long n = in.skip(portionSize - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            // Drop the rest of the line that the cut went into.
            if (skipped > 0) {
                int c;
                while ((c = in.read()) != -1 && c != '\n') {
                    // skip
                }
            }
            copy(in, out);
        }
        return target;
    }

    /**
     * Deletes a file, or a directory with everything in it. Failures are logged, not thrown.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            android.util.Log.w("FileUtilities", "Could not delete " + file);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
