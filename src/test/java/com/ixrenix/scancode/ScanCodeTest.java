/*
 * Checks that ScanCode.open asks for the camera permission before it starts the scanner. A denied
 * request must show a fixed toast. Once the permission is granted, the same call starts
 * ScanCaptureActivity.
 */
package com.ixrenix.scancode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.zxing.extra.ScanCaptureActivity;
import com.ixrenix.apaas.utils.PermissionRequestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    @Test
    public void scannerOpensOnlyWithTheCameraPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        ScanCode.open(activity, null);
        // Robolectric records the last permission request, and passing a denial back through
        // PermissionRequestUtil's result handler acts out the user's refusal.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        PermissionRequestUtil.handlePermissionResultsAndReset(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机已被禁止使用，请到系统设置中开启后再操作！", ShadowToast.getTextOfLatestToast());

        // With the permission granted on the application shadow, the second call is expected to
        // start the scanner activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCode.open(activity, null);
        assertEquals(ScanCaptureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
