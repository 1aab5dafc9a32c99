package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

/** Back on the main thread after an album photo was uploaded: runs its retake check or SKU detection. */
@Suppress("FunctionName")
fun AlbumUploadTask(
    view: AIPhotoImageView,
    openFake: Boolean,
    activity: Activity,
    imageID: String,
    imageURL: String,
    locationPath: String
): suspend CoroutineScope.() -> Unit = {
    view.onAlbumRealDetect(openFake, activity, imageID, imageURL, locationPath)
}
