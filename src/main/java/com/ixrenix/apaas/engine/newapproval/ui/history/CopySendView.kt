/*
 * Shows the copy-to list of an approval history entry as one line with a blue prefix, collapsing
 * long lists to 100 characters behind a toggle. Callers call initCopySendView first to inflate the
 * layout, then setData with the JSON list, the current expanded state and a callback. The view
 * does not store that state itself. It reports each toggle through statusAction, so the caller can
 * pass it back as status on the next setData.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.CopyToItem

class CopySendView(context: Context) : LinearLayout(context) {

    companion object {
        val downloadItemCache: MutableList<String> = mutableListOf()
    }

    init {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    fun initCopySendView(){
        val layoutInflater =  LayoutInflater.from(context)

        layoutInflater.inflate(R.layout.new_appr_copyto_history_item, this, true) as LinearLayout
    }

    /**
     * Only the prefix gets the blue span. Content appended after setSpan with
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the default color.
     */
    private fun buildUpCopyTxt(content: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder()
                .append("抄送：")
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#417AE7")), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.append(content)
        return spannableString
    }

    fun setData(content: String, status: Boolean, statusAction: (Boolean) -> Unit) {
        val txtContent = findViewById<TextView>(R.id.txt_comm_content)
        val txtDetail= findViewById<TextView>(R.id.btn_detail)

        if (content.isNullOrBlank()) {
            txtContent.visibility = View.GONE
            txtDetail.visibility = View.GONE
            return
        }

        val type = object : TypeToken<List<CopyToItem>>() {}.type
        // The parsed value is cast to List<CopyToItem>, and malformed JSON makes Gson throw out of
        // setData.
        val item = Gson().fromJson<Any>(content, type) as List<CopyToItem>

        if (item.isNotEmpty()) {
            txtContent.visibility = View.VISIBLE
            // Each entry renders as name(pname), and the default ", " separator is then replaced
            // by "、". Since limit equals size, nothing is cut here.
            val contentTxt = item.joinToString(limit = item.size, transform = { "${it.name}(${it.pname})" }).replace(", ", "、")
            // status true means expanded. Collapsed text longer than 100 characters is cut to
            // exactly 100 and followed by "...". For example, 150 characters collapsed shows the
            // first 100 plus "..." with the toggle visible.
            if (contentTxt.length > 100 && status.not()) {
                txtDetail.visibility = View.VISIBLE
                val subContent = contentTxt.substring(0, 100)
                txtContent.text = buildUpCopyTxt(subContent).append("...")

            } else {
                txtDetail.visibility = View.GONE
                txtContent.text = buildUpCopyTxt(contentTxt)
            }
            // An expanded entry always shows the toggle labelled 隐藏, even when its text is 100
            // characters or fewer and the branch above hid it.
            if (status) {
                txtDetail.visibility = View.VISIBLE
                txtDetail.text = "隐藏"
            }
            // The toggle picks its direction from its current label: 详情 expands, and any other
            // label collapses. take(100) matches the cut used above.
            txtDetail.setOnClickListener {
                if (txtDetail.text == "详情") {
                    txtDetail.text = "隐藏"
                    txtContent.text = buildUpCopyTxt(contentTxt)
                    statusAction(true)
                } else {
                    txtDetail.text = "详情"
                    txtContent.text = buildUpCopyTxt(contentTxt.take(100)).append("...")
                    statusAction(false)
                }
            }
        } else {
            txtContent.visibility = View.GONE
            txtDetail.visibility = View.GONE
        }
    }
}
