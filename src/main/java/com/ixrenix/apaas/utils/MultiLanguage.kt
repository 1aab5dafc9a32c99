/*
 * Wraps a pluggable MultiLanguage.delegate to translate strings and to format months and ordinal
 * numbers. Translation and English formatting apply only when the delegate exists and
 * shouldSupportedMultiLanguage() returns true, and the month and ordinal helpers also need
 * currentLanguage to equal "english"; otherwise the input comes back unchanged.
 */
package com.ixrenix.apaas.utils

fun String.translate(): String {
    if (this.isEmpty()) {
        return this
    }
    if (MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true) {
       // A null translation from the delegate falls back to the original text.
       return MultiLanguage.delegate?.translate(this) ?: this
    }else {
        return this
    }
}

/**
 * Each param replaces the next literal \(var) placeholder in order; for "\(var) of \(var)" with
 * "1", "5", the result is "1 of 5", and unused params are dropped.
 */
fun String.translate(vararg params: String): String {
    if (MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true) {
        // If the delegate has no translation, the text is returned without substituting any
        // params.
        var translateValue = MultiLanguage.delegate?.translate(this) ?: return this
        params.forEach {
            // In this branch each param is translated as well before it is inserted.
            translateValue = translateValue.replaceFirst("\\(var)", it.translate(), false)
        }
        return translateValue
    }else {
        var obj = this
        params.forEach {
            obj = obj.replaceFirst("\\(var)", it, false)
        }
        return obj
    }
}

fun List<String>.translate(): List<String> {
    if (isEmpty()) {
        return listOf()
    }
    return map {
        it.translate()
    }
}

fun Array<String>.translate(): List<String> {
    if (isEmpty()) {
        return listOf()
    }
    return map {
        it.translate()
    }
}

fun String.monthFullName(): String {
    if (isEmpty()) {
        return this
    }
    val shouldSupportedMultiLanguage = MultiLanguage.delegate?.shouldSupportedMultiLanguage() ?: false
    val currentLanguage = MultiLanguage.delegate?.currentLanguage
    // The numeric range check runs before the language checks, so toInt() is applied to any
    // non-empty text whenever translation is enabled; "3" becomes "March".
    if (shouldSupportedMultiLanguage
        && toInt() in 1..12
        && currentLanguage != null
        && "english" == currentLanguage
    ) {
        val monthNames = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
        return monthNames[toInt() - 1]
    }else {
        return this
    }
}

fun String.monthAbbreviation(): String {
    if (isEmpty()) {
        return this
    }
    val shouldSupportedMultiLanguage = MultiLanguage.delegate?.shouldSupportedMultiLanguage() ?: false
    val currentLanguage = MultiLanguage.delegate?.currentLanguage
    if (shouldSupportedMultiLanguage
        && toInt() in 1..12
        && currentLanguage != null
        && "english" == currentLanguage
    ) {
        // "9" maps to the four-letter "Sept", unlike the other three-letter forms.
        val monthNames = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec")
        return monthNames[toInt() - 1]
    }else {
        return this
    }
}

fun String.numberMLText(): String {
    if (isEmpty()) {
        // Empty input is shown as "0" rather than returned unchanged.
        return "0"
    }
    val shouldSupportedMultiLanguage = MultiLanguage.delegate?.shouldSupportedMultiLanguage() ?: false
    val currentLanguage = MultiLanguage.delegate?.currentLanguage
    if (shouldSupportedMultiLanguage
        && currentLanguage != null
        && "english" == currentLanguage
    ) {
        val number = toInt()
        // 11, 12 and 13 take "th" in English
        if (number % 100 in 11..13) {
            return this + "th"
        }
        // The suffix follows the last digit after teens are handled; "22" becomes "22nd", "112"
        // becomes "112th" and "101" becomes "101st".
        return when (number % 10) {
            1 -> {
                this + "st"
            }
            2 -> {
                this + "nd"
            }
            3 -> {
                this + "rd"
            }
            else -> {
                this + "th"
            }
        }
    }else {
        return this
    }
}
