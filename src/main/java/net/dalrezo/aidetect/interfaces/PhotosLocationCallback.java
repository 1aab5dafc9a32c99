package net.dalrezo.aidetect.interfaces;

import net.quarora.ai.bean.Location;

/** A photo and the box that locates the store head on it (both null when nothing was taken). */
public interface PhotosLocationCallback {
    void callback(String path, Location location);
}
