/*
 * Contract that turns one ImageUri into Glide network URLs or local files for plain, detail and
 * thumbnail use.
 */
package com.ixrenix.apaas.photolib.core;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;

public interface PhotoDownloader {

    GlideUrl createUrl(ImageUri imageUri);

    GlideUrl createDetailUrl(ImageUri imageUri);

    GlideUrl createThumUrl(ImageUri imageUri);

    File createLocal(ImageUri imageUri);

    File createDetailLocal(ImageUri imageUri);
}
