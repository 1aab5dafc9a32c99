/*
 * Immutable tag entry built from one element of PhotoBean's tags array.
 */
package com.ixrenix.apaas.widget.bean

class PhotoTagsData(
    val key: String,
    val text: String,
    val icon: String,
    val color: String,
    val bgColor: String
)
