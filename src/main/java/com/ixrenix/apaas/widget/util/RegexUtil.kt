package com.ixrenix.apaas.widget.util

/**
 * Checks of text-input values against the verification rules a page may give.
 */
object RegexUtil {
    private fun matches(text: String?, regex: String): Boolean = !text.isNullOrEmpty() && Regex(regex).matches(text)

    /** Mobile (11 digits, 1[3-9]) or landline (area code, optional dash, 7-8 digits). */
    @JvmStatic
    fun getTels(text: String?): Boolean = matches(text, "^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$")

    @JvmStatic
    fun getMail(text: String?): Boolean = matches(text, "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    @JvmStatic
    fun getFax(text: String?): Boolean = matches(text, "^(0\\d{2,3}-?)?\\d{7,8}$")

    @JvmStatic
    fun getQQ(text: String?): Boolean = matches(text, "^[1-9]\\d{4,10}$")

    /** Mainland identity card: 15 digits, or 17 digits and a digit or X. */
    @JvmStatic
    fun getID(text: String?): Boolean = matches(text, "^(\\d{15}|\\d{17}[\\dXx])$")

    @JvmStatic
    fun getZipcode(text: String?): Boolean = matches(text, "^\\d{6}$")

    /** WeChat id: a letter, then 5-19 letters, digits, underscores or dashes. */
    @JvmStatic
    fun getWeixin(text: String?): Boolean = matches(text, "^[a-zA-Z][-_a-zA-Z0-9]{5,19}$")

    /** The page's own regular expression; an invalid one accepts nothing. */
    @JvmStatic
    fun getCustomRegex(text: String?, rule: String?): Boolean =
        try { !rule.isNullOrEmpty() && matches(text, rule) } catch (e: Exception) { false }
}
