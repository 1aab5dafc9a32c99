/*
 * Describes a printer for the print flow: its name, command set, service and write identifiers,
 * paper width in mm and dpi. A known model key selects a fixed preset and ignores the JSON object.
 * Any other key reads each value from that object instead. paperPoints and charCountPerRow turn
 * width and dpi into a dot count and a characters-per-row figure. isValidatePrinter requires both
 * width and dpi to be positive.
 */
package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.utils.safeToFloat
import com.ixrenix.apaas.utils.safeToInt
import kotlin.math.floor

class PrinterInfoBean : BaseBean {

    enum class Instruction {
        CPCL,
        ESC;

        companion object {
            /**
             * Matching is exact, so an unknown or empty value gives ESC, unlike the field default
             * of CPCL that the empty constructor keeps.
             */
            fun match(key: String): Instruction {
                return when (key) {
                    "CPCL" -> CPCL
                    "ESC" -> ESC
                    else -> ESC
                }
            }
        }
    }

    var name = ""
    var instruction = Instruction.CPCL
    var servicesId = ""
    var writeId = ""
    var printWidth = 0f // 单位mm
    var dpi = 0
    var isBufferingPrint = false  // 是否读取完数据后写入打印机再进行打印

    constructor() : super(JsonObject()) {}

    /**
     * Only the else branch reads param. A preset key such as "START" uses fixed values whatever
     * the JSON holds.
     */
    constructor(param: JsonObject, printerMode: String) : super(param) {
        when (printerMode) {
            "PP_76D" -> {
                name = "PP-76D"
                instruction = Instruction.ESC
                printWidth = 63.5f
                dpi = 180
                servicesId = "FF00"
                writeId = "FF02"
                isBufferingPrint = false
            }
            "GP_58MBIII" -> {
                name = "Printer_C07A"
                instruction = Instruction.ESC
                printWidth = 48f
                dpi = 203
                servicesId = "49535343-FE7D-4AE5-8FA9-9FAFD205E455"
                writeId = "49535343-8841-43F4-A8D4-ECBE34729BB3"
                isBufferingPrint = false
            }
            "START" -> {
                name = "START"
                instruction = Instruction.CPCL
                printWidth = 72f
                dpi = 203
                servicesId = "FF00"
                writeId = "FF02"
                isBufferingPrint = false
            }
            "MPT-III" -> {
                name = "MPT-III"
                instruction = Instruction.ESC
                printWidth = 72f
                dpi = 203
                // These empty identifiers still pass isValidatePrinter, which checks only width
                // and dpi.
                servicesId = ""
                writeId = ""
                isBufferingPrint = false
            }
            "EXP342" -> {
                name = "EXP342"
                instruction = Instruction.ESC
                printWidth = 72f
                dpi = 203
                servicesId = "49535343-FE7D-4AE5-8FA9-9FAFD205E455"
                writeId = "49535343-8841-43F4-A8D4-ECBE34729BB3"
                isBufferingPrint = true
            }
            else -> {
                name = getAsString(param, "name")
                instruction = Instruction.match(getAsString(param, "instruction"))
                dpi = getAsString(param, "dpi").safeToInt()
                printWidth = getAsString(param, "printwidth").safeToFloat()
                servicesId = getAsString(param, "servicesid")
                writeId = getAsString(param, "writeid")
                // Only the exact string "1" turns buffering on; "true" or a missing key leaves it
                // false.
                isBufferingPrint = getAsString(param, "buffering") == "1"
            }
        }
    }

    /**
     * dpi: dot per inch, 每英寸的点(像素)个数
     * 1 inch = 2.54 cm = 25.4 mm
     * 1 mm = 1 / 25.4 = 0.03937 inch
     */
    val paperPoints: Int get() {
        // Example: 48 mm at 203 dpi gives 48 × 0.03937 × 203 ≈ 383.6, which floors to 383 dots. A
        // zero width or zero dpi gives 0.
        return floor(printWidth * 0.03937 * dpi).toInt()
    }

    /**
     * 每行字符个数
     */
    val charCountPerRow: Int get() {
        // Integer division drops the remainder, so 383 dots give 31 characters, and fewer than 12
        // dots give 0.
        return paperPoints / 12 // 每12点占用1个字符宽度
    }

    val isValidatePrinter: Boolean get() {
        return printWidth > 0f && dpi > 0
    }
}
