// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; a marker image (a bitmap, or a drawable resource read when drawn).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0 && context != null) bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
