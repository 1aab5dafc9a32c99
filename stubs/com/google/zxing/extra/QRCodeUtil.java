// Stand-in for the "extra" scan library on top of ZXing (in no ZXing artifact): unit conversions.
package com.google.zxing.extra;

import android.content.Context;
import android.util.TypedValue;

public final class QRCodeUtil {
    private QRCodeUtil() {
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }
}
