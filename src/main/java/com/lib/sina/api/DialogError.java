package com.lib.sina.api;

/**
 * A sign-in page that could not be shown or loaded.
 */
public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
