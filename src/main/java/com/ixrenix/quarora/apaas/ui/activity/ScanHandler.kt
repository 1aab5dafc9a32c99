/*
 * Decodes barcodes from camera preview frames on the thread whose Looper this Handler was created
 * on. A decode message carries the frame bytes in obj, the width in arg1 and the height in arg2; a
 * quit message stops the handler. Outcomes go to the delegate as decodeSuccess, decodeFailure or
 * decodeFinish.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.ixrenix.apaas.vm.R

/**
 * 该类负责处理解码消息
 */
class ScanHandler(private val param: ScanParam) : Handler() {
    /**
     * Its hints are set once in init from param.convert().
     */
    private var decoder: MultiFormatReader? = MultiFormatReader()

    var delegate: ScanHandlerDelegate? = null
        set(value) {
            field = value
        }
    private var running = true

    init {
        decoder?.setHints(param.convert())
    }

    override fun handleMessage(msg: Message) {
        // After a quit message, every later message is ignored.
        if (!running) return
        when (msg.what) {
            R.id.decode -> {
                decode(msg.obj as ByteArray, msg.arg1, msg.arg2)
            }

            R.id.quit -> {
                running = false
                // Quits the current thread's Looper; the !! throws if the thread has none.
                Looper.myLooper()!!.quit()
            }
            else -> {}
        }
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        // 将预览数据顺时针旋转 90 度
        val rotatedData = ByteArray(data.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Writes pixel (x, y) to row x, column height-1-y of a frame height wide. For
                // example, with width 4 and height 2, pixel (1, 0) lands at 1*2+2-0-1 = 3. Only
                // the first width*height bytes are filled.
                rotatedData[x * height + height - y - 1] = data[x + y * width]
            }
        }
        var result: Result? = null
        try {
            // Width and height are swapped to match the rotated frame, and the crop covers the
            // whole frame.
            val source = PlanarYUVLuminanceSource(
                rotatedData,
                height,
                width,
                0,
                0,
                height,
                width,
                false
            )
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            result = decoder?.decode(bitmap)
        } catch (e: NotFoundException) {
            delegate?.decodeFinish()
        } catch (e: Exception) {
            delegate?.decodeFailure(e)
        } finally {
            decoder?.reset()
        }
        // After any exception, result stays null, so decodeFinish also fires here.
        if (result != null) {
            delegate?.decodeSuccess(result.text)
        } else {
            delegate?.decodeFinish()
        }

    }
}
