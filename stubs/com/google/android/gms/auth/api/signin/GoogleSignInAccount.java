package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account: its id token and display name.
 */
public class GoogleSignInAccount {
    private final String mIdToken;
    private final String mDisplayName;

    public GoogleSignInAccount(String idToken, String displayName) {
        mIdToken = idToken;
        mDisplayName = displayName;
    }

    /** The id token. */
    public String b() {
        return mIdToken;
    }

    /** The display name. */
    public String e() {
        return mDisplayName;
    }
}
