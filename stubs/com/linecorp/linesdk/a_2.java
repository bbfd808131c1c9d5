package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's access token.
 */
public class a_2 {
    private final String mToken;

    public a_2(String token) {
        mToken = token;
    }

    /** The token's text. */
    public String a() {
        return mToken;
    }
}
