package com.ixrenix.apaas.app.enceladus.service.location.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the [RouterPreviewViewModel] of the local track screens. */
class RouterPreviewViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RouterPreviewViewModel() as T
}
