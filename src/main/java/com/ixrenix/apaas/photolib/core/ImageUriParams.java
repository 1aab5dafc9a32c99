/*
 * Serializable wrapper that lets a list of ImageUri travel as one Intent extra, which the preview
 * activity reads back.
 */
package com.ixrenix.apaas.photolib.core;

import java.io.Serializable;
import java.util.List;

public class ImageUriParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<? extends ImageUri> uris;

    public ImageUriParams(List<? extends ImageUri> uris) {
        this.uris = uris;
    }
}
