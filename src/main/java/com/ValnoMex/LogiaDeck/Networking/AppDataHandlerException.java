package com.ValnoMex.LogiaDeck.Networking;

/**
 * A backend call failed. The code is the HTTP status, or -1 when no answer came (I/O error, no
 * connection) and -2 when the answer could not be read.
 */
public class AppDataHandlerException extends Exception {
    public static final int CODE_NO_RESPONSE = -1;
    public static final int CODE_BAD_RESPONSE = -2;

    private final int code;

    public AppDataHandlerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AppDataHandlerException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
