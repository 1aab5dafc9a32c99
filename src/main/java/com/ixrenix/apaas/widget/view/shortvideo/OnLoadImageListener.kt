/*
 * Reports only whether an image loaded or failed, with no details.
 */
package com.ixrenix.apaas.widget.view.shortvideo

interface OnLoadImageListener {
    fun onSuccess()

    fun onFailed()
}
