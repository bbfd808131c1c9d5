package com.linecorp.linesdk.a;

import android.content.Context;

/**
 * Stand-in for the LINE SDK's preparation before a login: the stand-in keeps nothing to encrypt,
 * so it only remembers the application context.
 */
public class c {
    static Context sContext;

    public static void a(Context context) {
        sContext = context.getApplicationContext();
    }
}
