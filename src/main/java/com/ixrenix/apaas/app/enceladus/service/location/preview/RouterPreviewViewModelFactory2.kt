package com.ixrenix.apaas.app.enceladus.service.location.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the [RouterPreviewViewModel2] of the Falcon track screens. */
class RouterPreviewViewModelFactory2 : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RouterPreviewViewModel2() as T
}
