/*
 * Maps an ImageUri to Glide network URLs or local files. The three URL methods all wrap httpUrl,
 * and the two local methods all wrap localPath, so detail, thumbnail and plain requests load the
 * same resource. Each method returns null when its field is null or empty.
 */
package com.ixrenix.apaas.photolib.core;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;

public class DefaultPhotoDownloader implements PhotoDownloader {
    @Override
    public GlideUrl createDetailUrl(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.httpUrl) ? null : new GlideUrl(imageUri.httpUrl);
    }

    @Override
    public GlideUrl createThumUrl(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.httpUrl) ? null : new GlideUrl(imageUri.httpUrl);
    }

    @Override
    public GlideUrl createUrl(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.httpUrl) ? null : new GlideUrl(imageUri.httpUrl);
    }

    @Override
    public File createLocal(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.localPath) ? null : new File(imageUri.localPath);
    }

    @Override
    public File createDetailLocal(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.localPath) ? null : new File(imageUri.localPath);
    }
}
