package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIPhotoValue;

/** A long press on a photo: shows (isGone true) or hides the delete mark. */
public interface OnAILongClickPhotoListener {
    void onDelete(AIPhotoValue aiPhotoValue, boolean isGone);

    void reFreshFlag(boolean isGone);
}
