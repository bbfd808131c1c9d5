package com.linecorp.linesdk.a;

import android.content.Context;

/**
 * Stand-in for the LINE SDK's preparation before a login. The stand-in encrypts nothing, so
 * there is nothing to prepare.
 */
public class c {

    public static void a(Context context) {
    }
}
