package com.ixrenix.apaas.engine.core.imagermerchant

import com.ixrenix.apaas.servicese.storageservice.ImageURI

/** An image that could not be loaded, with the file it was for. */
class ImagerMerchantException(val imageURI: ImageURI, cause: Exception) :
    Exception("image ${imageURI.filePath} failed: ${cause.message}", cause)
