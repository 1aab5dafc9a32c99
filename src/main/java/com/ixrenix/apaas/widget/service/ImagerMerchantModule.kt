package com.ixrenix.apaas.widget.service

import com.ixrenix.apaas.photolib.core.ImageLoader

/**
 * The image service of a logged-in user: at login the photo library loads its images through
 * ImageMerchant; at logout that stops.
 */
class ImagerMerchantModule {
    private val imageMerchant = ImageMerchant()

    fun onUserLogIn(userId: String?) {
        imageMerchant.userLogin()
        ImageLoader.callback = ImageLoaderCallbackImpl()
    }

    fun onUserLogOut() {
        ImageLoader.callback = null
        imageMerchant.userLogout()
    }

    fun onClearCache() {
        ImageMerchant.clearCache()
    }
}
