package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIPhotoValue;

/** Opens the detection detail of an uploaded AI photo. */
public interface AIPhotoUploadListener {
    void jumpPhotoDetail(AIPhotoValue data);
}
