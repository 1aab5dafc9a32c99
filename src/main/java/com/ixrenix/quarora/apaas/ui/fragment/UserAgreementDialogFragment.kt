/*
 * Decides whether the user agreement dialog must be shown, and builds it. parseData reads the
 * previously agreed version from shared preferences and parses the protocol JSON, or the bundled
 * asset. It fills the title, button texts and content fields, then returns a VersionStatus.
 * parseContentLink converts anchor tags in the content into clickable spans through addSpanStr and
 * records each title/link pair in the app_agreements preferences. onCreateDialog reads the fields
 * that parseData filled. onSaveInstanceState keeps the plain fields and raw content so the spans
 * can be rebuilt after recreation.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.ixrenix.apaas.android.login.userlogin.OriginUserAgreementFragment
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.quarora.apaas.ui.model.UserAgreementProtocol
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

class UserAgreementDialogFragment : OriginUserAgreementFragment() {
    /**
     * NULL is returned only from the catch block in parseData; the other three values come from
     * comparing the stored version with the protocol version.
     */
    enum class VersionStatus {
        INIT, UPDATE, AGREED, NULL
    }

    // Compares the stored agreed version with the given protocol: no stored version means first launch (INIT),
    // a different one means the agreement was updated (UPDATE), the same one means it was already agreed (AGREED).
    fun parseData(protocolStr: String): VersionStatus {
        try {
            val oldVersion = SPUtils.getString(
                QuaroraApplication.quaroraApplication, "apaas_login_module", "app_user_agreement_new", ""
            )

            // Fall back to the bundled agreement when nothing is given and nothing was agreed before
            protocol = if (protocolStr.isBlank() && oldVersion.isBlank()) {
                // The whole asset is read into a buffer sized by available() and then decoded as
                // UTF-8.
                val inputStream =
                    QuaroraApplication.quaroraApplication.assets.open("origin_agreement.json")
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                val protocolStr2 = String(buffer, StandardCharsets.UTF_8)
                Gson().fromJson(protocolStr2, UserAgreementProtocol::class.java)
            } else {
                Gson().fromJson(protocolStr, UserAgreementProtocol::class.java)
            }

            // version always comes from the incoming protocol, so on UPDATE it is the new version
            // that the positive button will store.
            version = protocol.version
            // Button texts keep their previous values when the protocol omits them.
            protocol.positive?.let {
                positiveTxt = it
            }
            protocol.negative?.let {
                negativeTxt = it
            }

            // Example: a stored "2" with protocol version "3" gives UPDATE and uses
            // updateTitle/updateContent. A stored "3" gives AGREED and leaves the title and
            // content untouched.
            return if (oldVersion.isNotBlank()) {
                if (oldVersion == version) {
                    VersionStatus.AGREED
                } else {
                    protocol.updateTitle?.let {
                        title = it
                    }
                    protocol.updateContent?.let {
                        // rawContent keeps the anchor tags so the spans can be rebuilt after
                        // recreation; only <br/> is turned into a newline.
                        rawContent = it.replace("<br/>", "\n")
                        spanContent = parseContentLink(it.replace("<br/>", "\n"))
                    }
                    VersionStatus.UPDATE
                }
            } else {
                protocol.startupTitle?.let {
                    title = it
                }
                protocol.startupContent?.let {
                    rawContent = it.replace("<br/>", "\n")
                    spanContent = parseContentLink(it.replace("<br/>", "\n"))
                }
                VersionStatus.INIT
            }

        } catch (e: Exception) {
            // Any exception from reading the preferences, reading the asset or parsing the JSON
            // ends here and yields NULL.
            e.printStackTrace()
            return VersionStatus.NULL
        }

    }

    // Turns <a href='...'>...</a> tags into clickable spans and caches each title/link pair
    private fun parseContentLink(content: String): SpannableStringBuilder {
        val result = SpannableStringBuilder()

        // Only single-quoted href values match, and both parts are non-greedy, so each anchor is a
        // separate match.
        val regexStr = "<a href='(?<link>.+?)'>(?<title>.+?)</a>"

        val pattern = Pattern.compile(regexStr)
        val matcher = pattern.matcher(content)

        var contentStart = 0

        var spanIndex = 0

        // Previous pairs are removed first, so keys left over from an older content with more
        // links do not survive.
        SPUtils.clear(
            QuaroraApplication.quaroraApplication,
            "app_agreements"
        )
        while (matcher.find()) {
            // Copies the plain text between the end of the previous anchor and the start of this
            // one.
            val contentText =
                content.substring(contentStart, matcher.start())

            result.append(contentText)

            val spanStrMatch = matcher.group()
            // Example: for <a href='u'>T</a>, linkStr is u and title is T.
            val linkStr = spanStrMatch.substring(
                spanStrMatch.indexOf("href='") + "href='".length,
                spanStrMatch.indexOf("'>")
            )
            val title = spanStrMatch.substring(
                spanStrMatch.indexOf("'>") + "'>".length,
                spanStrMatch.indexOf("</a>")
            )

            // The next plain segment starts right after the closing </a>.
            contentStart = matcher.end()

            // The span covers exactly the appended title. It starts at the builder's length before
            // the title is added.
            val spanTitleStart = result.length

            result.append(title)

            addSpanStr(result, spanTitleStart, title, linkStr)

            Log.d("aProtocal", "msg: ${spanStrMatch}")
            Log.d("aProtocal", "link: ${linkStr}")
            Log.d("aProtocal", "title: ${title}")

            // Keys are 0, 1, 2… in order of appearance, and each value is "title,link".
            SPUtils.putString(
                QuaroraApplication.quaroraApplication,
                "app_agreements",
                spanIndex.toString(),
                "${title},${linkStr}"
            )
            spanIndex++
        }

        // Appends the text after the last anchor, or the whole content when no anchor matched.
        if (contentStart < content.length) {
            val contentText = content.substring(contentStart, content.length)
            result.append(contentText)
        }

        Log.d("aProtocal", "content: ${result}")

        return result
    }

    /**
     * Attaches a span over [startInxed, startInxed + title length) that opens link with an
     * ACTION_VIEW intent when tapped. Clicks reach it only in a TextView that uses
     * LinkMovementMethod, as set in onCreateDialog.
     */
    private fun addSpanStr(
        spanStrBuilder: SpannableStringBuilder,
        startInxed: Int,
        spanTitle: String,
        link: String
    ) {
        spanStrBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            },
            startInxed,
            spanTitle.length + startInxed,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private lateinit var protocol: UserAgreementProtocol
    private var version: String = ""
    private var positiveTxt: String = ""
    private var negativeTxt: String = ""
    /**
     * This field is not saved to the bundle; it is rebuilt from rawContent by parseContentLink.
     */
    private var spanContent: SpannableStringBuilder? = null
    private var title: String = ""
    private var rawContent: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // rawContent is saved instead of spanContent so the anchors can be parsed again on
        // restore.
        outState.putString("agreement_version", version)
        outState.putString("agreement_positive", positiveTxt)
        outState.putString("agreement_negative", negativeTxt)
        outState.putString("agreement_title", title)
        outState.putString("agreement_content", rawContent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The probe may be null. Each button adds a log entry to it and ends it.
        val flyDialogs: SpanProbe? = FlyEye.makeSpan("checkUserAgreement")

        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        // Restores the fields after recreation; a missing key keeps the field's current value.
        // Parsing the content again also rewrites the app_agreements preferences.
        savedInstanceState?.let { state ->
            version = state.getString("agreement_version", version)
            positiveTxt = state.getString("agreement_positive", positiveTxt)
            negativeTxt = state.getString("agreement_negative", negativeTxt)
            title = state.getString("agreement_title", title)
            state.getString("agreement_content")?.let { content ->
                rawContent = content
                spanContent = parseContentLink(content)
            }
        }

        val dialog = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_user_agreement, null, false).apply {
                findViewById<TextView>(R.id.dialog_title).let {
                    it.text = title
                }
                findViewById<Button>(R.id.negative_btn).let {
                    it.text = negativeTxt
                    it.setOnClickListener {
                        // Rejecting clears re_install and stores no version, so the next parseData
                        // call does not return AGREED for this protocol.
                        SPUtils.putString(
                            this@UserAgreementDialogFragment.context, "apaas_login_module", "re_install", ""
                        )
                        flyDialogs?.addLog("不同意条款")?.end()
                        onNegativeCallback()
                    }
                }
                findViewById<Button>(R.id.positive_btn).let {
                    it.text = positiveTxt
                    it.setOnClickListener {
                        // Storing version here makes a later parseData call with the same protocol
                        // return AGREED.
                        SPUtils.putString(
                            this@UserAgreementDialogFragment.context, "apaas_login_module", "app_user_agreement_new", version
                        )
                        SPUtils.putString(
                            this@UserAgreementDialogFragment.context, "apaas_login_module", "re_install", "re_install"
                        )
                        flyDialogs?.addLog("同意条款")?.end()
                        onPositiveCallback()
                    }
                }
                findViewById<TextView>(R.id.agreement_content).let {
                    // The content view stays empty when no content was parsed. LinkMovementMethod
                    // is what lets the spans receive clicks.
                    spanContent?.also { spanStr ->
                        it.text = spanStr
                        it.movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }

        return AlertDialog.Builder(activity).setView(dialog).create()
    }
}
