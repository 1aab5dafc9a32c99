package com.ixrenix.apaas.widget.view.segment.utils

/**
 * Icon sets of the segmented controls. Segments show text only, so the default set is empty and
 * registering it has nothing to load.
 */
object TypefaceProvider {
    private val iconSets = mutableMapOf<String, String>()

    @JvmStatic
    fun registerDefaultIconSets() {
        iconSets.clear()
    }
}
