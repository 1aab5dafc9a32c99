/*
 * Supplies fixed theme colours as Int values by passing hex strings to ColorUtil.parseColor. Two
 * parallel palettes, flat and xpe, share most of their values, and xpe adds form-specific colours
 * for placeholder text, read-only backgrounds and icon states. Every getter parses its string
 * again on each call, so nothing is cached and callers may keep the result. The getters sit in a
 * companion object marked @JvmStatic, so Java code can call them as ThemeColor.flatGreen() without
 * going through Companion.
 */
package com.ixrenix.apaas.base.component

import com.ixrenix.apaas.base.component.util.ColorUtil

/**
 * Holds no state of its own and serves only as a namespace for the companion's colour getters.
 */
class ThemeColor {
    companion object {
        @JvmStatic
        fun flatLightGreen(): Int {
            return ColorUtil.parseColor("#58D7B8")
        }

        @JvmStatic
        fun flatGreen(): Int {
            return ColorUtil.parseColor("#09C194")
        }

        @JvmStatic
        fun flatDarkGreen(): Int {
            return ColorUtil.parseColor("#16A085")
        }

        @JvmStatic
        fun flatBlackishGreen(): Int {
            return ColorUtil.parseColor("#417505")
        }

        @JvmStatic
        fun flatBrightGreen(): Int {
            return ColorUtil.parseColor("#7ED321")
        }

        @JvmStatic
        fun flatRed(): Int {
            return ColorUtil.parseColor("#E53C51")
        }

        @JvmStatic
        fun flatDarkRed(): Int {
            return ColorUtil.parseColor("#D0021B")
        }

        @JvmStatic
        fun flatOrange(): Int {
            return ColorUtil.parseColor("#F5A623")
        }

        @JvmStatic
        fun flatYellow(): Int {
            return ColorUtil.parseColor("#F8E71C")
        }

        @JvmStatic
        fun flatBrightYellow(): Int {
            return ColorUtil.parseColor("#FFF57C")
        }

        @JvmStatic
        fun flatBlue(): Int {
            return ColorUtil.parseColor("#417AE7")
        }

        @JvmStatic
        fun flatLightBlue(): Int {
            return ColorUtil.parseColor("#C2DEFF")
        }

        @JvmStatic
        fun flatBlack(): Int {
            return ColorUtil.parseColor("#2E2E2E")
        }

        @JvmStatic
        fun flatLightBlack(): Int {
            return ColorUtil.parseColor("#4A4A4A")
        }

        @JvmStatic
        fun flatDarkGray(): Int {
            return ColorUtil.parseColor("#6B6B6B")
        }

        @JvmStatic
        fun flatGray(): Int {
            return ColorUtil.parseColor("#8B8B8B")
        }

        @JvmStatic
        fun flatLightGray(): Int {
            return ColorUtil.parseColor("#C4C4C4")
        }

        @JvmStatic
        fun flatGreyishWhite(): Int {
            return ColorUtil.parseColor("#F7F8FA")
        }

        /**
         * The xpe getters repeat the flat literals for the same names, except xpeBlue (#477EE7 vs
         * #417AE7) and xpeGreyishWhite (#EEEEEE vs #F7F8FA), so editing a flat colour never
         * changes its xpe counterpart.
         */
        @JvmStatic
        fun xpeLightGreen(): Int {
            return ColorUtil.parseColor("#58D7B8")
        }

        @JvmStatic
        fun xpeGreen(): Int {
            return ColorUtil.parseColor("#09C194")
        }

        @JvmStatic
        fun xpeDarkGreen(): Int {
            return ColorUtil.parseColor("#16A085")
        }

        @JvmStatic
        fun xpeBlackishGreen(): Int {
            return ColorUtil.parseColor("#417505")
        }

        @JvmStatic
        fun xpeBrightGreen(): Int {
            return ColorUtil.parseColor("#7ED321")
        }

        @JvmStatic
        fun xpeRed(): Int {
            return ColorUtil.parseColor("#E53C51")
        }

        @JvmStatic
        fun xpeDarkRed(): Int {
            return ColorUtil.parseColor("#D0021B")
        }

        @JvmStatic
        fun xpeOrange(): Int {
            return ColorUtil.parseColor("#F5A623")
        }

        @JvmStatic
        fun xpeYellow(): Int {
            return ColorUtil.parseColor("#F8E71C")
        }

        @JvmStatic
        fun xpeBrightYellow(): Int {
            return ColorUtil.parseColor("#FFF57C")
        }

        @JvmStatic
        fun xpeBlue(): Int {
            // Differs from flatBlue (#417AE7) in one byte, and the two are independent literals.
            return ColorUtil.parseColor("#477EE7")
        }

        @JvmStatic
        fun xpeLightBlue(): Int {
            return ColorUtil.parseColor("#C2DEFF")
        }

        @JvmStatic
        fun xpeBlack(): Int {
            return ColorUtil.parseColor("#2E2E2E")
        }

        @JvmStatic
        fun xpeLightBlack(): Int {
            return ColorUtil.parseColor("#4A4A4A")
        }

        @JvmStatic
        fun xpeDarkGray(): Int {
            return ColorUtil.parseColor("#6B6B6B")
        }

        @JvmStatic
        fun xpeGray(): Int {
            return ColorUtil.parseColor("#8B8B8B")
        }

        @JvmStatic
        fun xpeLightGray(): Int {
            return ColorUtil.parseColor("#C4C4C4")
        }

        @JvmStatic
        fun xpeGreyishWhite(): Int {
            // Does not equal flatGreyishWhite (#F7F8FA), so switching palettes changes this value.
            return ColorUtil.parseColor("#EEEEEE")
        }

        @JvmStatic
        fun xpePlatformBackground(): Int { //Platform background
            return ColorUtil.parseColor("#F5F6FA")
        }

        @JvmStatic
        fun xpePlaceholderTextColor(): Int { //placeholderTextColor
            // Uses a literal (#9E9E9E) that none of the gray getters share, so placeholder text
            // changes independently of them.
            return ColorUtil.parseColor("#9E9E9E")
        }

        @JvmStatic
        fun xpeReadonlyBackground(): Int { //readonlyBackground
            // This value (#F0F1F5) and xpeReadonlyBackgroundColor (#E1E2E6) are distinct despite
            // their similar names, so choose between them by value.
            return ColorUtil.parseColor("#F0F1F5")
        }

        @JvmStatic
        fun xpeReadonlyBackgroundColor(): Int { //xpeReadonlyBackgroundColor
            return ColorUtil.parseColor("#E1E2E6")
        }

        @JvmStatic
        fun xpeReadonlyIconColor(): Int { //readonly icon color
            // Uses the same literal as flatLightGray and xpeLightGray, but the three are separate
            // strings and must be edited together to stay equal.
            return ColorUtil.parseColor("#C4C4C4")
        }

        @JvmStatic
        fun xpeClickableIconColor(): Int { //clickable icon color
            return ColorUtil.parseColor("#6A6A6A")
        }
    }
}
