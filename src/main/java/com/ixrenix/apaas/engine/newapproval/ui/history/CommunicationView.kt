/*
 * Renders one entry of approval communication history inside a LinearLayout, either a plain text
 * remark or a list of attachments. Callers call initCommunicationView with the entry type to
 * inflate the matching layout into this view. They then call setData with the same type, since
 * setData looks up child views that exist only after that inflation. For attachments, the JSON
 * content is parsed into AttDetailItem rows, each shown as a clickable link with its size. A click
 * opens the local copy under PathConstant.ATTACHMENT, or downloads it first through Dispatcher,
 * using the shared downloadItemCache to ignore repeat clicks while a download runs.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.AttDetailItem
import com.ixrenix.apaas.engine.newapproval.ui.ItemUiUtil
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_ATTACHMENT
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_COPYTO
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_TXT
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation

import java.io.File

import kotlin.math.roundToLong

class CommunicationView(context: Context) : LinearLayout(context) {

    companion object {
        /**
         * Holds keys of attachments whose download is running, each built from fileSource plus
         * time. The list sits in the companion, so every CommunicationView instance shares it, and
         * another view showing the same file also ignores clicks until the download callback
         * removes the key.
         */
        val downloadItemCache: MutableList<String> = mutableListOf()
    }

    init {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Must run before setData. The layout is attached as children of this view, so calling it
     * again adds a second copy. Types other than the three constants inflate nothing.
     */
    fun initCommunicationView(type : Int){
        val layoutInflater =  LayoutInflater.from(context)
        if (type == COMM_TXT || type == COMM_ATTACHMENT)
            layoutInflater.inflate(R.layout.newapproval_comm_history_item, this, true) as LinearLayout
        else if (type == COMM_COPYTO) {
            layoutInflater.inflate(R.layout.new_appr_copyto_history_item, this, true) as LinearLayout
        }
    }

    /**
     * For COMM_ATTACHMENT, content must be a JSON array of AttDetailItem objects. Any other type
     * leaves the views unchanged.
     */
    fun setData(type : Int, name: String, content : String, formatTime : String) {
        if (type == COMM_TXT) {
            val txtPerson = findViewById<TextView>(R.id.item_txt_person)
            val txtContent = findViewById<TextView>(R.id.txt_comm_content)
            val txtTime = findViewById<TextView>(R.id.txt_comm_time)
            val layAtt = findViewById<LinearLayout>(R.id.layout_attachments)

            // Visibilities are set explicitly in each branch so that only the area that applies is
            // shown, the text area or the attachment area.
            txtContent.visibility = View.VISIBLE
            layAtt.visibility = View.GONE

            emptySet2Gone(content,txtContent)
            // The colon is added before the emptiness check, so the person line is shown even when
            // the name is empty.
            emptySet2Gone("$name:",txtPerson)
            emptySet2Gone(formatTime,txtTime)
        }else if (type == COMM_ATTACHMENT){
            val txtPerson = findViewById<TextView>(R.id.item_txt_person)
            val txtContent = findViewById<TextView>(R.id.txt_comm_content)
            val txtTime = findViewById<TextView>(R.id.txt_comm_time)
            val layAtt = findViewById<LinearLayout>(R.id.layout_attachments)

            val type = object : TypeToken<List<AttDetailItem>>(){}.type
            // Malformed JSON makes Gson throw, and the exception propagates out of setData.
            val item = Gson().fromJson<List<AttDetailItem>>(content,type)

            // Clears rows from an earlier setData call, so a reused view does not show duplicate
            // rows.
            layAtt.removeAllViews()

            emptySet2Gone("$name:",txtPerson)
            emptySet2Gone(formatTime,txtTime)
            if (item.isNotEmpty()) {
                txtContent.visibility = View.GONE
                layAtt.visibility = View.VISIBLE
                item.forEach {
                    val view = LayoutInflater.from(context).inflate(R.layout.newapproval_history_att_content, null, false)
                    val tvAtt = view.findViewById<TextView>(R.id.tv_att_item)

                    val size = it.size?.toLong() ?:0
                    var volunme = ""
                    var unit = ""
                    // Sizes of 1 MiB and up are shown in M and smaller ones in K. Each is rounded
                    // to two decimals by scaling by 100, rounding and dividing back. For example,
                    // 1536 bytes gives 1.5K, 2621440 gives 2.5M, and a missing size gives 0.0K.
                    if (size >= 1024 * 1024){
                        volunme = ((size.toDouble()/(1024*1024)*100).roundToLong()/100.0).toString()
                        unit = "M"
                    }else{
                        volunme = ((size.toDouble()/(1024)*100).roundToLong()/100.0).toString()
                        unit = "K"
                    }
                    val itemSpan = SpannableString("${it.name?:""}(${volunme}${unit})")
                    itemSpan.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // Ignores clicks while the same fileSource and time pair is already
                            // downloading.
                            if (downloadItemCache.contains(it.fileSource + it.time)){
                                return
                            }
                            // Downloads only when no file exists at the attachment path. An
                            // existing file is opened directly, whatever its time.
                            if (!checkFileExist(it.fileSource?:"")){
                                downloadItemCache.add(it.fileSource + it.time)
                                downloadAttachmentFromAli(it.fileSource?:"",it.time?:""){ success ->
                                    downloadItemCache.remove(it.fileSource + it.time)
                                    if (success){
                                        Toast.makeText(context, "${it.name}下载成功", Toast.LENGTH_SHORT).show()
                                       openFile(it.fileSource?:"",it.name?:"")
                                    }else{
                                        Toast.makeText(context, "${it.name}下载失败", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }else {
                                openFile(it.fileSource?:"", it.name?:"")
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Overrides the span's default link color, keeping the underline.
                            ds.color =  resources.getColor(R.color.nu_approval_status_default)
                            ds.isUnderlineText = true
                        }
                    }, 0, itemSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvAtt.text = itemSpan

                    val icFileType = view.findViewById<ImageView>(R.id.ic_att_item)
                    // Takes the extension after the last dot. A name with no dot yields the whole
                    // name. A missing name yields an empty type.
                    val fileType = (it.name ?: "").let { n -> n.substring(n.lastIndexOf(".") + 1) }
                    icFileType.setImageDrawable(ItemUiUtil.getIconIdByType(context,fileType,14))
                    // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                    tvAtt.movementMethod = LinkMovementMethod.getInstance()
                    layAtt.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                }
            }else{
                txtContent.visibility = View.GONE
                layAtt.visibility = View.GONE
            }
        }
    }

    /**
     * Shows and fills the view only for non-empty text. Otherwise its visibility and text stay as
     * they were, whether from the layout or from an earlier call.
     */
    private fun emptySet2Gone(value : String?, textView: TextView) {
        if (value != null && value != "") {
            textView.visibility = View.VISIBLE
            textView.text = value
        }
    }

    /**
     * checkFileExist, openFile and downloadAttachmentFromAli all build the same path from source,
     * so a completed download is found by the other two.
     */
    private fun checkFileExist(source: String): Boolean {
        val  path = PathConstant.ATTACHMENT.appendPathComponet(source)
        return File(path).exists()
    }

    private fun openFile(source: String, name: String) {
        val  path = PathConstant.ATTACHMENT.appendPathComponet(source)
        val file = File(path)
        // Does nothing when the file is missing.
        if (file.exists()) {
            FileTbsOperation.openFile(context, file, name)
        }
    }

    private fun downloadAttachmentFromAli(source: String, date: String, callback: (Boolean) -> Unit) {
        // The download runs through Dispatcher.threadIfNeed. The result is posted back through
        // Dispatcher.main, so the callback can show toasts and touch views.
        Dispatcher.threadIfNeed {
            try {
                val  path = PathConstant.ATTACHMENT.appendPathComponet(source)
                // Success is reported whenever downloadFile returns without throwing. Any
                // exception becomes callback(false).
                OSSStorageService.downloadFile("", date, path)
                Dispatcher.main {
                    callback(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main { callback(false) }
            }
        }
    }

}
