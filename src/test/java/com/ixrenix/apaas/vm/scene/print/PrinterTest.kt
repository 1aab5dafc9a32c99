/*
 * Covers the print layer from printer settings to bytes on the socket. PrintBean reads the print
 * mode and the printer from JSON: either a preset model with its paper dots and characters per
 * row, or a custom printerinfo, which is not valid without a size. PrinterRegister finds a
 * built-in printer by device name, and PrinterManagerForESC writes a reset before the text. The
 * last two cases drive PrintDialogActivity, with PrintStorage cleared and a shadow Bluetooth
 * device: one through doPrint, one through its print button.
 */
package com.ixrenix.apaas.vm.scene.print

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.view.View
import com.google.gson.JsonParser
import com.ixrenix.apaas.vm.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import com.ixrenix.apaas.testsupport.await
import java.io.ByteArrayOutputStream
import java.io.PipedOutputStream
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PrinterTest {

    @Test
    fun presetPrinterGivesPaperDotsAndCharactersPerRow() {
        // A preset model in printermodel supplies the printer info: 383 dots of paper width and 31
        // characters a row.
        val bean = PrintBean(JsonParser.parseString("{printmode:'text',printermodel:'GP_58MBIII'}").asJsonObject)
        assertEquals(PrintBean.PrintMode.Text, bean.printMode)
        assertEquals(383, bean.printerInfo.paperPoints)
        assertEquals(31, bean.printerInfo.charCountPerRow)
    }

    @Test
    fun customPrinterWithoutSizeIsNotValid() {
        // Without printmode the mode falls back to Image; a custom printer with only a name and an
        // instruction has no paper size, so isValidatePrinter is false.
        val bean = PrintBean(JsonParser.parseString("{printerinfo:{name:'x',instruction:'CPCL'}}").asJsonObject)
        assertEquals(PrintBean.PrintMode.Image, bean.printMode)
        assertEquals(PrinterInfoBean.Instruction.CPCL, bean.printerInfo.instruction)
        assertFalse(bean.printerInfo.isValidatePrinter)
    }

    @Test
    fun builtInPrinterIsFoundByDeviceName() {
        // A built-in printer's device name resolves to its info, here an ESC printer; an unknown
        // name gives null.
        assertEquals(PrinterInfoBean.Instruction.ESC, PrinterRegister.findPrinter("Printer_C07A")?.instruction)
        assertNull(PrinterRegister.findPrinter("unknown"))
    }

    @Test
    fun escPrinterIsResetBeforeText() {
        val out = ByteArrayOutputStream()
        val manager = PrinterManagerForESC(out)
        manager.printBytes("ab".toByteArray())
        manager.printNextLine(1)
        // 1B 40 is the ESC/POS initialise command (ESC @) and is sent before the text bytes;
        // printNextLine(1) adds one line feed.
        assertEquals(listOf(0x1B, 0x40, 'a'.code, 'b'.code, '\n'.code), out.toByteArray().map { it.toInt() })
    }

    /** The print screen with nothing stored but [info], and a device named [name]. */
    private fun printScreen(info: PrinterInfoBean?, name: String): Pair<PrintDialogActivity, BluetoothDevice> {
        // Storage is cleared first, so settings left by another case cannot change how the printer
        // is chosen.
        PrintStorage.clear()
        PrintStorage.printerInfo = info
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        return Robolectric.buildActivity(PrintDialogActivity::class.java).setup().get() to device
    }

    @Test
    fun aPrinterFoundByItsNamePrintsAtItsOwnPaperWidth() {
        val (screen, device) = printScreen(null, "Printer_C07A")
        // Robolectric's socket for the device needs no connection; its output stream is replaced
        // below.
        val socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID())
        val out = ByteArrayOutputStream()
        // The shadow socket takes a PipedOutputStream, so a subclass forwards each array write
        // into out, where the bytes are counted.
        shadowOf(socket).setOutputStream(object : PipedOutputStream() {
            override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)
        })
        // The activity's private fields are set by reflection, so doPrint finds a device, a socket
        // and a 383 by 24 preview, as if a printer had been picked and the page rendered.
        mapOf("bluetoothDevice" to device, "bluetoothSocket" to socket, "previewBitmap" to Bitmap.createBitmap(383, 24, Bitmap.Config.ARGB_8888))
            .forEach { (field, value) -> PrintDialogActivity::class.java.getDeclaredField(field).apply { isAccessible = true }.set(screen, value) }
        screen.doPrint()
        // the reset, then the 383 dots' width in one band of 24 dots: 3 bytes a column and 11 of commands
        assertEquals(2 + 383 * 3 + 11, out.size())
        // Lets main-looper work run before the completion view's visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.print_dialog_complete).visibility)
    }

    @Test
    fun aPrinterFoundByItsNameIsNotRefusedForTheStoredSettings() {
        // A default PrinterInfoBean is stored, unlike the null of the previous case, while the
        // device name still matches a built-in printer.
        val (screen, device) = printScreen(PrinterInfoBean(), "Printer_C07A")
        // The default adapter is switched on with the device bonded, so the print button's path
        // can reach it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(true); setBondedDevices(setOf(device)) }
        screen.findViewById<View>(R.id.print_dialog_print).performClick()
        // connected and printed (nothing to print but the reset): the screen's last news
        val complete = screen.findViewById<View>(R.id.print_dialog_complete)
        // await drains the main looper while the print runs, for about 15 seconds at most.
        await { complete.visibility == View.VISIBLE }
    }
}
