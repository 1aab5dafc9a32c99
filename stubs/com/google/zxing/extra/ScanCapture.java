// Stand-in for the "extra" scan library on top of ZXing (in no ZXing artifact): opens the scan
// screen (ScanCaptureActivity) for one delegate.
package com.google.zxing.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ScanCapture {
    static ScanCaptureResultDelegate delegate;

    private ScanCapture() {
    }

    public static void open(Context context, ScanCaptureResultDelegate resultDelegate) {
        delegate = resultDelegate;
        Intent intent = new Intent(context, ScanCaptureActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
