package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIImageUri;

/** Receives the photo taken for the AI photo widgets. */
public interface OnAICameraListener {
    void onCamera(AIImageUri imageUri);
}
