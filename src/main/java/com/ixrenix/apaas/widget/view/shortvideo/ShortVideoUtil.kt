/*
 * Both readers open a MediaMetadataRetriever on the path, read one value and release it in
 * finally, so a failed read leaves no retriever open. Any exception turns into the empty result.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * First frame and length (in seconds) of a video file or URL; null / 0 when it cannot be read.
 */
object ShortVideoUtil {
    @JvmStatic
    fun getVideoFirstFrameBitmap(path: String?): Bitmap? {
        // A null or empty path returns before a retriever is created.
        if (path.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.frameAtTime
        } catch (e: Exception) {
            null
        } finally {
            // A failing release is swallowed, so it cannot replace the result already chosen.
            try { retriever.release() } catch (e: Exception) { }
        }
    }

    @JvmStatic
    fun getVideoTimeLength(path: String?): Int {
        if (path.isNullOrEmpty()) return 0
        val retriever = MediaMetadataRetriever()
        // Duration metadata is in milliseconds and the division truncates, so 15999 ms gives 15
        // seconds; missing or non-numeric metadata gives 0.
        return try {
            retriever.setDataSource(path)
            ((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000).toInt()
        } catch (e: Exception) {
            0
        } finally {
            try { retriever.release() } catch (e: Exception) { }
        }
    }
}
