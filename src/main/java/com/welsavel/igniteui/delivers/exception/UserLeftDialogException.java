package com.welsavel.igniteui.delivers.exception;

/**
 * The user left the deep-link screen (back, tapping outside) before the offer was acted on.
 */
public class UserLeftDialogException extends Exception {
    public UserLeftDialogException(String message) {
        super(message);
    }
}
