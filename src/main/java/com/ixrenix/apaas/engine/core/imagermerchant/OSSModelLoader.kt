/*
 * Turns each ImageURI that Glide is asked to load into load data: a cache key built from the URI's
 * file path, and an OSSDataFetcher that supplies the stream. Glide obtains these loaders through
 * Factory.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import java.io.InputStream

/** Lets Glide load an [ImageURI]: the local file, downloaded from the file storage when missing. */
class OSSModelLoader : ModelLoader<ImageURI, InputStream> {
    /**
     * Only filePath feeds the cache key, so ImageURIs with equal paths share Glide's cached data.
     */
    override fun buildLoadData(model: ImageURI, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> =
        ModelLoader.LoadData(ObjectKey(model.filePath), OSSDataFetcher(model))

    /**
     * Accepts every ImageURI without checking it.
     */
    override fun handles(model: ImageURI): Boolean = true

    class Factory : ModelLoaderFactory<ImageURI, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageURI, InputStream> = OSSModelLoader()

        override fun teardown() {}
    }
}
