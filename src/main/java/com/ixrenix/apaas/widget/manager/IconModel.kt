package com.ixrenix.apaas.widget.manager

import com.google.gson.JsonObject

/**
 * One glyph of an icon-font description ("glyphs" entry): its id (font_class, else name), its
 * code point in hex and the font it belongs to.
 */
class IconModel(glyph: JsonObject) {
    val name: String? = glyph.string("font_class") ?: glyph.string("name")
    val unicode: String? = glyph.string("unicode")
    var fontName: String? = null

    private fun JsonObject.string(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
