package com.google.a.e.a;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;

/**
 * Stand-in for the barcode scanner's integrator: starts the scanner app for a result with a
 * request code of its own, and reads the scanned text out of its answer.
 */
public class a_2 {
    public static final int REQUEST_CODE = 0x5ca7;
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_FORMATS = "SCAN_FORMATS";
    public static final String EXTRA_BEEP = "BEEP_ENABLED";
    public static final String EXTRA_RESULT = "SCAN_RESULT";

    private final Activity mActivity;
    private boolean mBeep = true;

    public a_2(Activity activity) {
        mActivity = activity;
    }

    /** Whether the scanner beeps on a scan. */
    public a_2 a(boolean beep) {
        mBeep = beep;
        return this;
    }

    /** Starts a scan for the given formats. */
    public void b(Collection<String> formats) {
        Intent intent = new Intent(SCAN_ACTION)
                .putExtra(EXTRA_FORMATS, String.join(",", formats))
                .putExtra(EXTRA_BEEP, mBeep);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for another request code, else the scan's result, with no text where none came. */
    public static b a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        boolean scanned = resultCode == Activity.RESULT_OK && data != null;
        return new b(scanned ? data.getStringExtra(EXTRA_RESULT) : null);
    }
}
