/*
 * Wraps a token response string and passes it unchanged to Token.
 */
package com.lib.sina.api;

public class RequestToken extends Token {
    public RequestToken(String response) {
        super(response);
    }
}
