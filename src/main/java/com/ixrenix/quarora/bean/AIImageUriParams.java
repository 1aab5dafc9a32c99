/*
 * Wraps a list of any ImageUri subtype in a Serializable holder; the constructor stores the
 * caller's list reference as given.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.io.Serializable;
import java.util.List;

public class AIImageUriParams implements Serializable {
    private static final long serialVersionUID = 1l;
    public List<? extends ImageUri> uris;

    public AIImageUriParams(List<? extends ImageUri> uris) {
        this.uris = uris;
    }
}
