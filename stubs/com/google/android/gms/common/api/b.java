package com.google.android.gms.common.api;

/**
 * Stand-in for Google's API exception: a failure with a status code.
 */
public class b extends Exception {
    private final int mStatusCode;

    public b(int statusCode) {
        super(String.valueOf(statusCode));
        mStatusCode = statusCode;
    }

    /** The status code. */
    public int a() {
        return mStatusCode;
    }
}
