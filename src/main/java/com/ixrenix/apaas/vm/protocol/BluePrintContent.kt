package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap

/**
 * One item of a print job: a run of text, an image, or a line break.
 */
sealed class BluePrintContent

class BluePrintTextContent @JvmOverloads constructor(
    var content: String?,
    var expectCharNumber: Int? = null
) : BluePrintContent() {
    var textAlign: TextAlign = TextAlign.Left
}

class BluePrintImageContent(var image: Bitmap?) : BluePrintContent()

class BluePrintNextLine : BluePrintContent()
