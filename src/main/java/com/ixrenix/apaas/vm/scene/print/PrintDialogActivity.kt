/*
 * Shows a preview of the form page held in PrintStorage and sends it to a paired Bluetooth
 * printer. On creation the page is either captured directly or first bound into dynamicView and
 * captured once it has been laid out. Image mode snapshots a view model into previewBitmap, while
 * text mode lays the fetched print content out as views and snapshots that. Pressing print picks a
 * paired device, checks the printer's validation flag, then ConnectThread opens an RFCOMM socket
 * off the main thread and doPrint writes ESC or CPCL output to it. Worker threads reach the UI
 * only through handler messages and posts, and the socket and connected flag are shared between
 * threads under lock.
 */
package com.ixrenix.apaas.vm.scene.print

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.category.firstFormViewModel
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintImageContent
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.compress
import com.ixrenix.apaas.vm.protocol.fetchPrintInfo
import com.ixrenix.apaas.vm.protocol.toBitmap
import com.ixrenix.apaas.vm.protocol.toGBK
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.toBitmap

import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * Registers itself as the click listener for the close buttons, the print button and the
 * device-list label, so one onClick routes all of them by view id.
 */
class PrintDialogActivity : NavigationActivity(),View.OnClickListener {
    private var previewLayout: RelativeLayout?= null
    private var completeLayout: RelativeLayout? = null
    private var previewClose:LinearLayout? = null
    private var completeClose:LinearLayout? = null
    private var dialogImage:ImageView? = null
    private var dynamicView:FormDynamicView? = null
    private var printBtn:LinearLayout? = null
    private var printStatus: TextView? = null
    private var printDeviceList: TextView? = null
    
    /**
     * Replaced on each ConnectThread construction, closed by cancel, and written to by doPrint
     * through its output stream.
     */
    private var bluetoothSocket: BluetoothSocket? = null
    private var bluetoothDevice: BluetoothDevice? = null
    private var bluetoothUtil: BluetoothUtil? = null
    /**
     * Set to true only after a socket connect call returns; onClickLeftButton reads it to decide
     * whether a socket needs closing.
     */
    private var connected = false
    /**
     * Serialises the socket connect in ConnectThread.connect with the close in cancel, together
     * with their updates to connected.
     */
    private val lock = Any()

    /**
     * startTime is the time of the last accepted print press, in milliseconds. lastTime holds the
     * gap from it to the current press. Because startTime starts at 0, the first press is always
     * accepted.
     */
    private var startTime = 0L
    private var lastTime = 0L
    private val MIN_CLICK_DELAY_TIME = 1000

    /**
     * Set at most once per activity, since screenShot returns early when it is non-null; doPrint
     * sends it in image mode.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Bound to the main looper, so the connect thread can send messages here and have views
     * changed on the UI thread.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Sent by doPrint after the output has been written; it swaps the preview panel
                // for the completion panel.
                PRINT_COMPLETE -> {
                    previewLayout?.visibility = View.GONE
                    completeLayout?.visibility = View.VISIBLE
                }
                // Sent from the connect thread only when connected is true. That thread is only
                // started after preparePrint checked that bluetoothDevice is non-null, which is
                // what the name lookup below relies on.
                BLUETOOTH_CONNECT -> {
                    printStatus?.visibility = View.VISIBLE
                    //The printer {bluetoothDevice.getName()} are connecting
                    Toast.makeText(
                        this@PrintDialogActivity,
                        (resources.getString(
                            R.string.print_status_connect
                        ).translate() + bluetoothDevice!!.name),
                        Toast.LENGTH_SHORT
                    ).show()
                    printStatus?.text = resources.getString(
                        R.string.print_status_printing
                    ).translate()
                }
            }
        }
    }

    companion object {
        /**
         * Service record UUID passed to createInsecureRfcommSocketToServiceRecord in
         * ConnectThread.
         */
        private val BluetoothUUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val BLUETOOTH_DISCONNECT = 99
        private const val BLUETOOTH_CONNECT = 100
        private const val PRINT_COMPLETE = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView looks up views, and initView must run before
        // initData attaches listeners to them.
        setContentView(R.layout.activity_action_dialog_print)
        initView()
        initData()
    }

    private fun initView() {
        //蓝牙打印
        navigationBar.setTitle("蓝牙打印".translate())
        previewLayout = findViewById(R.id.print_dialog_preview)
        completeLayout = findViewById(R.id.print_dialog_complete)
        dialogImage = findViewById(R.id.print_dialog_image)
        dynamicView = findViewById(R.id.print_dialog_dynamic_view)
        printBtn = findViewById(R.id.print_dialog_print)
        printStatus = findViewById(R.id.print_dialog_status)
        printDeviceList = findViewById(R.id.print_dialog_devicelist)
        previewClose = findViewById(R.id.print_dialog_preview_close)
        completeClose = findViewById(R.id.print_dialog_complete_close)
    }

    private fun initData() {
        previewClose?.setOnClickListener(this)
        completeClose?.setOnClickListener(this)
        printBtn?.setOnClickListener(this)
        printDeviceList?.setOnClickListener(this)
        // With no page in PrintStorage, nothing is rendered and the preview stays empty.
        PrintStorage.page?.let { page ->
            if (!PrintStorage.isNeedRender) {
                screenShot(page)
            } else {
                // Hands dynamicView to the page as its body container and this activity as its
                // host. Title and menu rendering are ignored.
                val callback = object :FormPage2Callback{
                    override fun renderPageTitle(anyElement: Any) {
                    }
                    override fun renderBodyToView(): View {
                        return dynamicView!!
                    }

                    override fun renderPageMenu(menu: View?) {
                    }

                    override val activity: Activity
                        get() = this@PrintDialogActivity
                }

                // Take the screenshot once the rendered page has been laid out
                dynamicView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on the first call so that further layout passes do not capture
                        // again; screenShot also refuses a second capture.
                        dynamicView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        screenShot(page)
                    }
                })
                // Binding happens after the listener is registered, so the layout pass it causes
                // triggers the capture.
                page.binding(callback)
            }
        }

    }

    private fun screenShot(page:FormPage2) {
        if (previewBitmap != null) {
            return
        }

        // The root view model is used by default. A non-empty ctrlCode narrows the capture to the
        // view model that firstFormViewModel returns for it.
        val uiSet = page.uiSet
        val ctrlCode = PrintStorage.ctrlCode
        var vm: FormViewModel? = uiSet.rootViewModel
        if (ctrlCode != null && ctrlCode.isNotEmpty()) {
            vm = uiSet.allViewModels.firstFormViewModel(ctrlCode)
        }

        // Text mode builds its own preview from print content, so the chosen vm is not used and
        // previewBitmap is only set later, by the layout listener.
        if (PrintStorage.printMode == PrintBean.PrintMode.Text) {
            screenShotText()
            return
        } else {
            // Hides the rendered form, keeping its space, so only the captured image is visible.
            dynamicView?.visibility = View.INVISIBLE
            previewBitmap = vm?.toBitmap()
            dialogImage?.setImageBitmap(previewBitmap)
        }
    }

    /**
     * Mirrors printPageControlStr on screen: each text item becomes a bold black 15sp TextView and
     * each image becomes an ImageView. BluePrintNextLine items add nothing to the preview.
     */
    private fun screenShotText() {
        val textLayout = findViewById<LinearLayout>(R.id.print_dialog_linear_layout)
        val list = getPrintContent()

        for (item in list) {
            if (item is BluePrintTextContent) {
                item.content?.let {
                    val text = TextView(this)
                    text.textSize = 15f
                    text.setTextColor(Color.BLACK)
                    text.typeface = Typeface.DEFAULT_BOLD
                    text.text = it
                    textLayout.addView(text)
                }
            }
            if (item is BluePrintImageContent) {
                item.image?.let {
                    // compress acts here only as a check against the paper width, which is 0 when
                    // printerInfo is null. The view shows the uncompressed image.
                    if (it.compress(PrintStorage.printerInfo?.paperPoints ?: 0) != null){
                        val iv = ImageView(this)
                        iv.setImageBitmap(item.image)
                        textLayout.addView(iv)
                    }
                }
            }
        }

        // 重新绘制
        textLayout.requestLayout()
        val viewTreeObserver = textLayout?.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //移除监听，避免重复回调
                textLayout.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // The snapshot is taken only after the added views have been measured. Both
                // layouts are then hidden so the image is the only thing left visible.
                previewBitmap = textLayout.toBitmap()
                dialogImage?.setImageBitmap(previewBitmap)
                dynamicView?.visibility = View.INVISIBLE
                textLayout.visibility = View.INVISIBLE
            }
        })
    }

    override fun onDestroy() {
        dialogImage?.setImageBitmap(null)
        // Clears the shared print request so the next opening of this screen does not reuse this
        // page.
        PrintStorage.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Print presses are debounced. For example, with an accepted press at t=5000, a press at
     * t=5600 gives a gap of 600, which is not over 1000, so only a warning toast appears and
     * startTime stays 5000.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.print_dialog_print) {
            val now = System.currentTimeMillis()
            lastTime = now - startTime
            if (lastTime > MIN_CLICK_DELAY_TIME) {
                startTime = now
                //init bluetooth resources .
                initBluetoothAndFindDevices()
            } else {
                handler.post {
                    Toast.makeText(
                        this@PrintDialogActivity,
                        "请不要频繁点击打印按钮!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Runs for every click after the print branch. The print button matches neither case, and
        // the device-list label does nothing here.
        when(view.id){
            R.id.print_dialog_devicelist ->{

            }
            R.id.print_dialog_preview_close, R.id.print_dialog_complete_close -> onClickLeftButton()
        }
    }
    override fun onClickLeftButton() {
        // The device name lookup in the toast relies on connected, which is only set after a
        // socket was created for a non-null bluetoothDevice.
        if (bluetoothSocket != null && connected) {
            cancel()
            connected = false
            //关闭 {bluetoothDevice.getName()} 连接
            handler.post {
                Toast.makeText(
                    this@PrintDialogActivity,
                    (resources.getString(R.string.print_status_connect_close).translate() + bluetoothDevice!!.name),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        finish()
    }

    private fun initBluetoothAndFindDevices() {
        // A new BluetoothUtil is built on every accepted press. If Bluetooth is off, an enable
        // request is made and this press ends; the user must press print again.
        bluetoothUtil = BluetoothUtil()
        //check whether the bluetooth is available
        if (!bluetoothUtil!!.isBluetoothEnable) {
            bluetoothUtil!!.bluetoothOpenRequest(this)
        } else {
            val deviceList = bluetoothUtil!!.pairedBluetoothDevices
            // With no paired devices the user is sent to settings, a single device is used
            // directly, and two or more devices open a chooser.
            when (deviceList.size) {
                0 -> {bluetoothUtil!!.gotoBluetoothSetting(this)}
                1 -> {
                    bluetoothDevice = deviceList[0]
                    preparePrint()
                }
                else -> {
                    chooseOneBluetoothDevice(this, deviceList)
                }
            }
        }
    }

    private fun chooseOneBluetoothDevice(mContext: Context, deviceList: List<BluetoothDevice>) {
        // Entries keep the order of deviceList, so the dialog's which index maps straight back to
        // the device. A device without a name shows as a blank entry.
        val content = arrayOfNulls<CharSequence>(deviceList.size)
        for (i in deviceList.indices) {
            content[i] = deviceList[i].name
        }
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                mContext,
                R.style.Theme_AppCompat_Light
            )
        )

        builder.setTitle(mContext.resources.getString(R.string.util_bpu_select_connect_bluetooth_facility).translate())
        builder.setItems(content) { _, which ->
            bluetoothDevice = deviceList[which]
            preparePrint()
        }.show()
    }

    /**
     * prepare print connect printer
     */
    private fun preparePrint() {
        // Reached with a null device only if nothing was assigned; the user is asked to reconnect
        // and no thread starts.
        if (bluetoothDevice == null) {
            handler.post {
                Toast.makeText(
                    this@PrintDialogActivity,
                    resources.getString(R.string.util_bpu_reconnect_bluetooth_printer).translate(),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        } else {
            // Only an explicit false blocks printing; a null printerInfo passes this check. A
            // printer the register knows by name is checked by its own settings, which doPrint uses.
            if ((PrinterRegister.findPrinter(bluetoothDevice?.name ?: "") ?: PrintStorage.printerInfo)?.isValidatePrinter == false) {
                handler.post {
                    Toast.makeText(
                        this@PrintDialogActivity,
                        resources.getString(R.string.error_bluetooth_setting).translate(),
                        Toast.LENGTH_LONG
                    ).show()
                }
                return
            }
            // The catch covers only constructing and starting the thread; socket creation errors
            // are caught inside ConnectThread's init.
            try {
                ConnectThread().start()
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post {
                    Toast.makeText(
                        this@PrintDialogActivity,
                        resources.getString(R.string.error_bluetooth_setting).translate(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * cancel to print connect
     */
    fun cancel() {
        try {
            // Closing under lock keeps this from interleaving with the connect block in
            // ConnectThread.connect. An IOException from close is ignored.
            synchronized(lock) {
                bluetoothSocket?.close()
                connected = false
            }
        } catch (e: IOException) {
        }
    }

    /**
     * The init block runs on the constructing thread, which is the main thread via preparePrint.
     * It closes any connected socket and creates a new one for the selected device.
     */
    inner class ConnectThread : Thread() {
        init {
            try {
                if (bluetoothSocket != null && connected) {
                    cancel()
                }
                bluetoothSocket = bluetoothDevice?.createInsecureRfcommSocketToServiceRecord(
                    BluetoothUUID
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Cancels discovery before connecting, then hands the blocking connect and the printing to
         * a further thread so this one returns at once.
         */
        override fun run() {
            if (bluetoothSocket != null && connected) {
                cancel()
                connected = false
            }
            if (bluetoothUtil != null) {
                val mBluetoothAdapter: BluetoothAdapter?  = bluetoothUtil?.getmBluetoothAdapter()
                mBluetoothAdapter?.cancelDiscovery()
            }
            object : Thread() {
                override fun run() {
                    connect()
                    // Printing happens only after connect leaves connected true, either through
                    // the first socket or through the fallback one.
                    if (connected) {
                        handler.sendEmptyMessage(BLUETOOTH_CONNECT)
                        doPrint()
                    }
                }
            }.start()
        }

        /**
         * First connects the socket created in init. If that throws, the user is told, the old
         * socket is closed, and a second socket is made by calling createRfcommSocket through
         * reflection with the argument 1 and then connected. If that also fails,
         * BLUETOOTH_DISCONNECT is sent.
         */
        fun connect() {
            try {
                synchronized(lock) {
                    bluetoothSocket?.connect()
                    connected = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post {
                    Toast.makeText(
                        this@PrintDialogActivity, "蓝牙连接异常，请重试！", Toast.LENGTH_LONG
                    ).show()
                }
                cancel()
                try {
                    val m = bluetoothDevice?.javaClass?.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    if (m != null) {
                        bluetoothSocket = m.invoke(bluetoothDevice, 1) as BluetoothSocket
                        bluetoothSocket?.connect()
                        connected = true
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    handler.post {
                        Toast.makeText(
                            this@PrintDialogActivity, "蓝牙连接异常，请重试！", Toast.LENGTH_LONG
                        ).show()
                    }
                    handler.sendEmptyMessage(BLUETOOTH_DISCONNECT)
                }
            }
        }
    }

    private fun getPrinterManager(instruction: PrinterInfoBean.Instruction?, stream: OutputStream): PrinterManager {
        // CPCL selects the CPCL manager; any other instruction, including null when no printer
        // info exists, selects ESC.
        return if (instruction == PrinterInfoBean.Instruction.CPCL) {
            PrinterManagerForCPCL(stream)
        } else {
            PrinterManagerForESC(stream)
        }
    }

    /**
     * do print the page 's content
     */
    fun doPrint() {
        try {
            //create printer manager .
            var printerInfo = PrinterRegister.findPrinter(bluetoothDevice?.name ?: "")
            if (printerInfo == null) {
                printerInfo = PrintStorage.printerInfo
            }
            val instruction = printerInfo?.instruction
            val manager = getPrinterManager(instruction, bluetoothSocket!!.outputStream)

            when (PrintStorage.printMode) {
                PrintBean.PrintMode.Text -> printPageControlStr(manager, printerInfo)
                else -> {
                    // In image mode the preview is compressed to the paper width and printed at
                    // the printer's dpi, with 0 for either value when unknown. If compress returns
                    // null, nothing is printed but completion is still reported.
                    previewBitmap?.compress(printerInfo?.paperPoints ?: 0)?.let {
                        manager.printBitmap(it, printerInfo?.dpi ?: 0)
                    }
                }
            }
            handler.sendEmptyMessage(PRINT_COMPLETE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Streams content items in order. Text is encoded as GBK and followed by one line feed, images
     * are compressed to the paper width and skipped when that yields null, and BluePrintNextLine
     * adds one line feed.
     */
    private fun printPageControlStr(manager:PrinterManager, printerInfo: PrinterInfoBean?) {
        getPrintContent(printerInfo).forEach {
            if(it is BluePrintTextContent){
                it.content?.let {
                    manager.printBytes(it.toGBK())//Text
                    manager.printNextLine(1);//Next Line
                }
            }
            if (it is BluePrintImageContent) {
                it.image?.let {
                    val bitmap = it.compress(printerInfo?.paperPoints ?: 0)
                    bitmap?.let {
                        manager.printBitmap(bitmap, printerInfo?.dpi ?: 0)
                    }
                }
            }
            if (it is BluePrintNextLine){
                manager.printNextLine(1);//Next Line
            }
        }
    }

    /**
     * The default argument is the stored printer info, which is what screenShotText uses, while
     * doPrint passes the info found by name. The preview and the printout can therefore wrap text
     * at different charCountPerRow values; 0 is passed when none is known. With no page or view
     * model, the result is an empty list.
     */
    private fun getPrintContent(printerInfo: PrinterInfoBean? = PrintStorage.printerInfo): List<BluePrintContent> {
        var vm: FormViewModel? = PrintStorage.page?.uiSet?.rootViewModel
        val ctrlCode = PrintStorage.ctrlCode
        if (ctrlCode != null && ctrlCode.isNotEmpty()) {
            vm = PrintStorage.page?.uiSet?.allViewModels?.firstFormViewModel(ctrlCode)
        }
        return vm?.fetchPrintInfo(printerInfo?.charCountPerRow ?: 0) ?: emptyList()
    }
}
