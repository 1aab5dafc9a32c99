package com.ixrenix.apaas.photolib.core

/**
 * Size in pixels that a picture is decoded to (PhotoUtils.getImageOption).
 */
class ImageOption(val width: Int, val height: Int)
