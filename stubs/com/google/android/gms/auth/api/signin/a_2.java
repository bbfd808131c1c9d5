package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.b;
import com.google.android.gms.d.e;

/**
 * Stand-in for Google sign-in. No network: the sign-in app's answer (EXTRA_ID_TOKEN and
 * EXTRA_NAME on RESULT_OK) becomes the account; a cancel becomes status 12501, and an answer
 * without a token the status in EXTRA_STATUS.
 */
public class a_2 {
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_NAME = "displayName";
    public static final String EXTRA_STATUS = "status";
    /** The user cancelled. */
    public static final int CANCELLED = 12501;
    /** Internal error, for an answer that says nothing. */
    public static final int INTERNAL_ERROR = 8;

    static GoogleSignInAccount sLastAccount;

    public static c a(Activity activity, GoogleSignInOptions options) {
        return new c(options);
    }

    /** The account, or the failure, that the sign-in app's answer carries. */
    public static e<GoogleSignInAccount> a(Intent data) {
        if (data == null) {
            return new e<>(null, new b(CANCELLED));
        }
        String token = data.getStringExtra(EXTRA_ID_TOKEN);
        if (token == null) {
            return new e<>(null, new b(data.getIntExtra(EXTRA_STATUS, INTERNAL_ERROR)));
        }
        sLastAccount = new GoogleSignInAccount(token, data.getStringExtra(EXTRA_NAME));
        return new e<>(sLastAccount, null);
    }
}
