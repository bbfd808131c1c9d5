package com.google.a.e.a;

/**
 * Stand-in for the barcode scanner's result: the scanned text.
 */
public class b {
    private final String mContents;

    b(String contents) {
        mContents = contents;
    }

    /** The scanned text, or null. */
    public String a() {
        return mContents;
    }
}
