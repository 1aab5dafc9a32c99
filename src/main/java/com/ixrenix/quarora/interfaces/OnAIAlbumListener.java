package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIImageUri;

import java.util.List;

/** Receives the photos chosen from the album for the AI photo widgets. */
public interface OnAIAlbumListener {
    void onAlbum(List<AIImageUri> imageUris);
}
