package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile: the user that the last login gave, until logout.
 */
public class w {
    private static w sCurrent;
    private final String mName;

    public w(String name) {
        mName = name;
    }

    /** The current profile, or null. */
    public static w a() {
        return sCurrent;
    }

    public static void a(w profile) {
        sCurrent = profile;
    }

    /** The user's name. */
    public String c() {
        return mName;
    }
}
