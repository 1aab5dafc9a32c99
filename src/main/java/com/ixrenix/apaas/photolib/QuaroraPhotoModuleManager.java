/*
 * Holds one process-wide PhotoDownloader in a static field that starts as DefaultPhotoDownloader.
 * setPhotoDownlder swaps it for every later reader; init does nothing with its context.
 */
package com.ixrenix.apaas.photolib;

import android.content.Context;

import com.ixrenix.apaas.photolib.core.DefaultPhotoDownloader;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;

public class QuaroraPhotoModuleManager {

    public static PhotoDownloader photoDownloader = new DefaultPhotoDownloader();

    public static void init(Context context) {

    }

    public static void setPhotoDownlder(PhotoDownloader downlder) {
        photoDownloader = downlder;
    }
}
