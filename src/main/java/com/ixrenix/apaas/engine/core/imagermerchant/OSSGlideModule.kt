package com.ixrenix.apaas.engine.core.imagermerchant

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import java.io.InputStream

/**
 * Registers the [ImageURI] loader with Glide. Declared in the manifest (meta-data value
 * "GlideModule"), which Glide reads when the app has no generated module.
 */
@Suppress("DEPRECATION")
class OSSGlideModule : com.bumptech.glide.module.GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(ImageURI::class.java, InputStream::class.java, OSSModelLoader.Factory())
    }
}
