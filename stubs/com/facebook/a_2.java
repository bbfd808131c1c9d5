package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the one that the last login gave, until logout.
 */
public class a_2 {
    private static a_2 sCurrent;
    private final String mToken;

    public a_2(String token) {
        mToken = token;
    }

    /** The current token, or null. */
    public static a_2 a() {
        return sCurrent;
    }

    public static void a(a_2 token) {
        sCurrent = token;
    }

    /** The token's text. */
    public String b() {
        return mToken;
    }
}
