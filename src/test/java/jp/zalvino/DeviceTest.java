package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Jobs 18, 19 and 20: QR code, camera permission and advertising id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityShadow.class, Engine.GameViewShadow.class})
public class DeviceTest {
    private static final int AUTHORIZED = IzActivity.PermissionResult.PERMISSION_AUTHORIZED.ordinal();
    private static final int DENIED = IzActivity.PermissionResult.PERMISSION_DENIED.ordinal();
    private IzActivity activity;

    @Before
    public void setUp() {
        activity = Host.launch().get();
        Engine.calls.clear();
    }

    @Test
    public void scannedQrCodeReachesTheEngine() {
        activity.openQRCode();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.test/qr"));
        assertEquals(Arrays.asList("OnQRCode https://example.test/qr"), Engine.calls);
    }

    @Test
    public void cameraPermissionStateAndAnswersReachTheEngine() {
        assertEquals(DENIED, activity.checkCameraPermission());
        assertTrue(activity.shouldShowCameraPermissionRationale());
        activity.requestCameraPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        String[] camera = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(request.requestCode + 1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("OnCameraPermission " + DENIED, "OnCameraPermission " + AUTHORIZED), Engine.calls);
        assertEquals(AUTHORIZED, activity.checkCameraPermission());
        assertFalse(activity.shouldShowCameraPermissionRationale());

        activity.openApplicationDetailSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }

    @Test
    public void advertisingIdIsFetchedAtStart() throws Exception {
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.isAdReady();
        });
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), activity.getAAID());
        assertEquals(0, activity.getAdTrackingEnabled());
    }
}
