/*
 * Wraps one ImageUri as a grid item so a photo grid adapter can show it: the icon is the image
 * itself, and the title is always empty.
 */
package com.ixrenix.apaas.widget.view.photo;

import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.view.gridview.GridViewBaseAdapter;

public class PhotoValue implements GridViewBaseAdapter.GridItem {


    private final ImageUri imageUri;

    public PhotoValue(ImageUri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Starts with a fresh empty ImageUri, so getImageUri never returns null for objects built this
     * way.
     */
    public PhotoValue() {
        this(new ImageUri());
    }

    public ImageUri getImageUri() {
        return imageUri;
    }

    @Override
    public ImageUri getIcon() {
        return imageUri;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
