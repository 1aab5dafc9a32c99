package com.ixrenix.quarora.interfaces;

import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.quarora.bean.AIImageUri;

/** Told when a previewed photo is changed or deleted (by photo, or by photo and list position). */
public interface OnAIPhotoEditListener {
    default void onUpdate(ImageUri imageUri) {
    }

    default void onDelete(ImageUri imageUri) {
    }

    default void onDelete(AIImageUri imageUri, int position) {
    }
}
