package com.ixrenix.apaas.widget.view.photo;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.List;

/**
 * Photos taken, picked or deleted in a photo field.
 */
public interface OnPhotoListener {
    void onCamera(ImageUri imageUri);

    void onAlbum(List<ImageUri> list);

    void onDelete(ImageUri imageUri, int index);
}
