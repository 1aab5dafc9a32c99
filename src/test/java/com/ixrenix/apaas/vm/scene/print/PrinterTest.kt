package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.ByteArrayOutputStream

class PrinterTest {

    @Test
    fun presetPrinterGivesPaperDotsAndCharactersPerRow() {
        val bean = PrintBean(JsonParser.parseString("{printmode:'text',printermodel:'GP_58MBIII'}").asJsonObject)
        assertEquals(PrintBean.PrintMode.Text, bean.printMode)
        assertEquals(383, bean.printerInfo.paperPoints)
        assertEquals(31, bean.printerInfo.charCountPerRow)
    }

    @Test
    fun customPrinterWithoutSizeIsNotValid() {
        val bean = PrintBean(JsonParser.parseString("{printerinfo:{name:'x',instruction:'CPCL'}}").asJsonObject)
        assertEquals(PrintBean.PrintMode.Image, bean.printMode)
        assertEquals(PrinterInfoBean.Instruction.CPCL, bean.printerInfo.instruction)
        assertFalse(bean.printerInfo.isValidatePrinter)
    }

    @Test
    fun builtInPrinterIsFoundByDeviceName() {
        assertEquals(PrinterInfoBean.Instruction.ESC, PrinterRegister.findPrinter("Printer_C07A")?.instruction)
        assertNull(PrinterRegister.findPrinter("unknown"))
    }

    @Test
    fun escPrinterIsResetBeforeText() {
        val out = ByteArrayOutputStream()
        val manager = PrinterManagerForESC(out)
        manager.printBytes("ab".toByteArray())
        manager.printNextLine(1)
        assertEquals(listOf(0x1B, 0x40, 'a'.code, 'b'.code, '\n'.code), out.toByteArray().map { it.toInt() })
    }
}
