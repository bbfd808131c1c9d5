package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: the server client id to ask an id token for, and whether
 * the e-mail is asked for.
 */
public class GoogleSignInOptions {
    /** The default sign-in. */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(null, false);

    final String mServerClientId;
    final boolean mEmail;

    GoogleSignInOptions(String serverClientId, boolean email) {
        mServerClientId = serverClientId;
        mEmail = email;
    }

    public static class a_2 {
        private String mServerClientId;
        private boolean mEmail;

        public a_2(GoogleSignInOptions base) {
            mServerClientId = base.mServerClientId;
            mEmail = base.mEmail;
        }

        /** Asks for an id token for the server client id. */
        public a_2 a(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        /** Asks for the e-mail. */
        public a_2 b() {
            mEmail = true;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(mServerClientId, mEmail);
        }
    }
}
