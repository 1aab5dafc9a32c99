package com.ixrenix.apaas.vm.protocol

import java.io.File

/**
 * A control that can hand the share action an image file.
 */
interface ShareImgFileProtocol {
    fun fetchShareFile(): File?
}
