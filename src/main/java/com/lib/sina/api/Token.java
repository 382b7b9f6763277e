/*
 * Splits the response at '&' and each pair at its first '=', keeping only the two oauth keys; both
 * fields start empty, so a null response or a missing key leaves them that way.
 */
package com.lib.sina.api;

/**
 * A token and its secret, either given or read from a form-encoded answer
 * ("oauth_token=...&oauth_token_secret=...").
 */
public class Token {
    private String mToken = "";
    private String mSecret = "";

    public Token(String response) {
        if (response == null) {
            return;
        }
        for (String pair : response.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' is skipped; a repeated key keeps its last value.
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.equals("oauth_token")) {
                this.mToken = value;
            } else if (key.equals("oauth_token_secret")) {
                this.mSecret = value;
            }
        }
    }

    public Token(String token, String secret) {
        this.mToken = token;
        this.mSecret = secret;
    }

    public String getToken() {
        return this.mToken;
    }
}
