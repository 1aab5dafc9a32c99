/*
 * Lists the unit combinations a periodic value can take, each paired with the string key that the
 * view and dialog compare against.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

enum class PeriodicPickerCombinedUnit(val value: String) {

    MONTH("month"),  // 整月

    DAY("day"),  // 整天

    HOUR("hour"),  // 整小时

    MONTH_MINUTE("month-minute"),  // 月+天 + 时分

    DAY_MINUTE("day-minute"),  // 天+时分

    HOUR_MINUTE("hour-minute"); // 时分

    companion object {
        fun match(unit: String): PeriodicPickerCombinedUnit {
            // Linear search by key; any unknown or empty key yields DAY.
            PeriodicPickerCombinedUnit.values().forEach {
                if (it.value == unit) {
                    return it
                }
            }
            return PeriodicPickerCombinedUnit.DAY
        }
    }
}
