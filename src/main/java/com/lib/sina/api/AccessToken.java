package com.lib.sina.api;

/**
 * The token that requests are made with.
 */
public class AccessToken extends Token {
    public AccessToken(String token, String secret) {
        super(token, secret);
    }
}
