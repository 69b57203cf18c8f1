/*
 * Reports a failed storage check with its figures kept as fields, so handlers can read the name,
 * size and free space instead of parsing the message.
 */
package com.welsavel.ignite.packagemanagement;

/** Not enough free space for a file of the given size (availableBytes -1 when not measured). */
public class InsufficientStorageException extends RuntimeException {

    private final String fileName;
    private final long fileSize;
    private final long availableBytes;

    /**
     * Message-only form: fileName is null and both sizes are -1.
     */
    public InsufficientStorageException(String message) {
        super(message);
        this.fileName = null;
        this.fileSize = -1;
        this.availableBytes = -1;
    }

    public InsufficientStorageException(String fileName, long fileSize, long availableBytes) {
        // ("app.apk", 1000, 400) reads "Insufficient storage for app.apk: needs 1000 bytes, 400
        // available"; with -1 the available part is left out, while 0 is still shown.
        super("Insufficient storage for " + fileName + ": needs " + fileSize + " bytes"
                + (availableBytes >= 0 ? ", " + availableBytes + " available" : ""));
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.availableBytes = availableBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }
}
