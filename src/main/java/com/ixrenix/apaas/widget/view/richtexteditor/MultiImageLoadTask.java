package com.ixrenix.apaas.widget.view.richtexteditor;

import com.ixrenix.apaas.widget.bean.WebviewImageUri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Goes through the images of a rich text on a worker thread: each one whose file is on the
 * device is handed over for the page; the end is reported once.
 */
public class MultiImageLoadTask implements Runnable {
    public interface ImageLoadListener {
        void onItemLoad(WebviewImageUri imageBean);

        void onAllLoadFinish();
    }

    private final List<WebviewImageUri> imageUris;
    private ImageLoadListener imageLoadListener;

    public MultiImageLoadTask(List<WebviewImageUri> imageUris) {
        this.imageUris = imageUris == null ? new ArrayList<>() : imageUris;
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public void run() {
        for (WebviewImageUri uri : imageUris) {
            if (uri != null && uri.localPath != null && new File(uri.localPath).exists() && imageLoadListener != null) {
                imageLoadListener.onItemLoad(uri);
            }
        }
        if (imageLoadListener != null) imageLoadListener.onAllLoadFinish();
    }
}
