package net.dalrezo.aidetect.photoview;

import android.content.Context;

/** The AI SDK's zoomable image view: the PhotoView library's. */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }
}
