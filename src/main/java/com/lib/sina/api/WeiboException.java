package com.lib.sina.api;

/**
 * A failed sign-in or request.
 */
public class WeiboException extends Exception {
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
