package android.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Stand-in for the support library's activity helpers, handing on to the framework's own calls.
 */
public class a_2 {

    /** Whether the activity holds the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer comes to onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
