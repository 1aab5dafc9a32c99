/*
 * Receives the picked images as ImageUri entries; cancellation defaults to doing nothing.
 */
package com.ixrenix.apaas.photolib.album;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.List;

public interface OnAlbumListener {
    void onAlbum(List<ImageUri> imageUris);

    default void onAlbumCancel() {

    }
}
