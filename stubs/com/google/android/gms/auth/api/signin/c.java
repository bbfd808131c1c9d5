package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google's sign-in client: the intent that starts the sign-in app, and sign-out.
 */
public class c {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";

    private final GoogleSignInOptions mOptions;

    c(GoogleSignInOptions options) {
        mOptions = options;
    }

    /** The sign-in intent, to start for a result. */
    public Intent a() {
        return new Intent(SIGN_IN_ACTION)
                .putExtra("serverClientId", mOptions.mServerClientId)
                .putExtra("email", mOptions.mEmail);
    }

    /** Signs out: forgets the signed-in account. */
    public void b() {
        a_2.sLastAccount = null;
    }
}
