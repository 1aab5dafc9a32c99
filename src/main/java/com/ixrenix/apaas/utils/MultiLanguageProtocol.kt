package com.ixrenix.apaas.utils

/**
 * Translator of UI texts (set by the engine's QuaroraTranslator).
 */
interface MultiLanguageProtocol {
    fun shouldSupportedMultiLanguage(): Boolean

    fun translate(text: String): String

    val currentLanguage: String
}

object MultiLanguage {
    @JvmStatic
    var delegate: MultiLanguageProtocol? = null
}

/**
 * translate("text") for callers that pass the text as an argument.
 */
fun translate(text: String): String = text.translate()

/**
 * translate("text \(var)", param) for callers that pass the text as an argument.
 */
fun translate(text: String, vararg params: String): String = text.translate(*params)
