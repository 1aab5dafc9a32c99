/*
 * Lists the two display formats for a periodic value with their string keys; match returns the
 * entry whose key equals the input, and AUTO for anything else.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

enum class PeriodicPickerFormat(val value: String) {

    AUTO("auto"),  // 自动格式，根据不同取值，生成如：1天、2分钟这样的人类易读的格式

    BRIEF("brief"),  // 简写格式，根据不同取值，生成如：1-01:12、1:01:12这样的简写形式

    ;

    companion object {
        fun match(unit: String): PeriodicPickerFormat {
            PeriodicPickerFormat.values().forEach {
                if (it.value == unit) {
                    return it
                }
            }
            return PeriodicPickerFormat.AUTO
        }
    }
}
