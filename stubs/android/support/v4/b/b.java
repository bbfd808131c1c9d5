package android.support.v4.b;

import android.content.Context;

/**
 * Stand-in for the support library's context helpers, handing on to the framework's own call.
 */
public class b {

    /** The permission's check: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
