package com.ixrenix.apaas.engine.core.imagermerchant;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options that GlideRequests keeps as its defaults (Glide's annotation processor makes
 * this class for an app module; this build has no processor and no extensions to add).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
