/*
 * Opens the barcode scanner once camera permission is granted, and otherwise shows a toast asking
 * the user to enable the camera in system settings.
 */
package com.ixrenix.scancode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.extra.ScanCapture;
import com.google.zxing.extra.ScanCaptureResultDelegate;
import com.ixrenix.apaas.utils.PermissionRequestUtil;

public class ScanCode {
    public static void open(Context context, ScanCaptureResultDelegate resultDelegate){
        try{
            // A fresh request code ties this permission callback to the ensurePermissionGranted
            // call below.
            int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
            PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode,
                    Manifest.permission.CAMERA, (isGranted, permissions1) -> {
                        if(isGranted){
                            ScanCapture.open(context, resultDelegate);
                        }else {
                            Toast.makeText(context, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }).ensurePermissionGranted(requestCode, (Activity) context);
        }catch (ClassCastException e){
            Log.d("ScanCode",e.getMessage());
        }
    }
}
