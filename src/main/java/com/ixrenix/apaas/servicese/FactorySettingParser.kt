/*
 * Loads factory settings from the configs.xml asset: each string element's name and value
 * attributes go into FactorySetting, and any other element is skipped along with everything inside
 * it.
 */
package com.ixrenix.apaas.servicese

import android.util.Xml
import com.ixrenix.apaas.utils.ApplicationContext
import org.xmlpull.v1.XmlPullParser

object FactorySettingParser {
    private const val CONFIG_FILE_NAME = "configs.xml"

    fun parse() {
        val parser = Xml.newPullParser().apply {
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        }

        val inputStream = ApplicationContext.context.assets.open(CONFIG_FILE_NAME)
        parser.setInput(inputStream, null)
        // Moves to the root element; the loop then starts with next(), so the root itself is
        // neither stored nor skipped and only its contents are read.
        parser.nextTag()

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                if (parser.name == "string") {
                    val name = parser.getAttributeValue(null, "name")
                    val value = parser.getAttributeValue(null, "value")
                    FactorySetting.put(name, value)
                } else {
                    skip(parser)
                }
            }
        }
    }

    private fun skip(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException("Check failed.")
        }
        // Counts nesting from the current start tag: for <a><b/></a>, depth goes 1, 2, 1, 0 and
        // stops on </a>.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
