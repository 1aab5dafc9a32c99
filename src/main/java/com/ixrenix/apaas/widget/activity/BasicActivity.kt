/*
 * Base activity that keeps itself in ActivityRecord under its class name from onCreate until
 * finish or onDestroy. It pins the font scale to 1 and wraps tip dialogs, the progress dialog,
 * navigation and permission results. onResume reports to onResumeLoadData whether this is the
 * instance's first resume. At most one ProgressDialog is held at a time, because opening one
 * closes the previous one.
 */
package com.ixrenix.apaas.widget.activity

import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.ActivityNavigation
import com.ixrenix.apaas.widget.ActivityRecord
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

open class BasicActivity : AppCompatActivity() {
    /**
     * Replaced by each openProgress and cleared by closeProgress; null means no dialog is open.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Used as the ActivityRecord key; every instance of the same class yields the same string.
     */
    val TAG = this::class.java.toString()

    // 是否第一次加载数据。
    private var isFirstLoadData: Boolean = true

    /**
     * 页面可见，需加载控件内容
     */
    open fun onResumeLoadData(isFirst: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 将Activity加入ActivityRecord
        ActivityRecord.add(TAG, this)
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared after the call, so subclasses get true only on the first resume of
        // this instance; a recreated activity starts with true again.
        onResumeLoadData(isFirstLoadData)

        isFirstLoadData = false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // Forces the font scale to 1.0 whenever it differs, so the system font-size setting does
        // not resize text; the change is written into the Resources object this activity returns.
        if (res.configuration.fontScale != 1.0f) {
            val configuration = res.configuration

            configuration.fontScale = 1.0f
            res.updateConfiguration(configuration, res.displayMetrics)
        }

        return res
    }

    override fun onDestroy() {
        // Removal also runs in finish; this call covers destruction that does not go through
        // finish.
        super.onDestroy()
        // 将Activity移除
        ActivityRecord.remove(TAG)
    }

    @JvmOverloads
    fun showError(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
        TipDialog.showError(this, content, clickedHandler)
    }

    @JvmOverloads
    fun showInfo(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
        TipDialog.showInfo(this, content, clickedHandler)
    }

    fun showAsk(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)?) {
        TipDialog.showAsk(this, content, clickedHandler)
    }

    @JvmOverloads
    fun showTip(
        title: String,
        content: String,
        positiveText: String = "确定",
        negativeText: String? = null,
        neutralText: String? = null,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
    ) {
        TipDialog.showTip(
            this,
            title,
            content,
            positiveText,
            negativeText,
            neutralText,
            clickedHandler
        )
    }

    /**
     * @brief 开启加载框
     * @param tip：加载框的标题
     */
    @JvmOverloads
    fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
        // 如果progressDialog不为空，先关闭
        progressDialog?.closeProgress()

        // The old dialog is closed first so two dialogs are never open at once; the field then
        // points at the new one.
        progressDialog = ProgressDialog(this, tip, cancelHandler)
    }

    @JvmOverloads
    fun openProgress(
        tip: String,
        btn_title: String,
        externalHandler: (() -> Int)? = null,
        cancelHandler: (() -> Int)? = null
    ) {
        // 如果progressDialog不为空，先关闭
        progressDialog?.closeProgress()

        // Same replacement rule as the single-tip variant, with an extra button titled btn_title
        // wired to externalHandler.
        progressDialog = ProgressDialog(this, tip, btn_title, externalHandler, cancelHandler)
    }


    // 关闭加载框
    fun closeProgress() {
        progressDialog?.closeProgress()
        // Clearing the field makes later closeProgress or modifyProgressContent calls no-ops.
        progressDialog = null
    }

    // 修改加载框文本
    fun modifyProgressContent(content: String) {
        progressDialog?.modifyContent(content)
    }

    /**
     * 启动Activity
     */
    fun startActivity(clazz: Class<*>) {
        // Overloads Activity.startActivity(Intent) with a class-based form handled by
        // ActivityNavigation.
        ActivityNavigation.startActivity(this, clazz)
    }

    /**
     * 弹出Activity到指定名称的Activity下面
     */
    fun finishToActivity(activityName: String): Boolean {
        return ActivityNavigation.finishToActivity(activityName)
    }

    /**
     * 弹出指定数量的Activity
     */
    fun finishActivityCount(count: Int): Boolean {
        return ActivityNavigation.finishActivityCount(count)
    }

    /**
     * Goes through the overridden finish, so the record entry and any progress dialog are cleaned
     * up too.
     */
    fun finishActivity() {
        finish()
    }

    // 关闭Activity
    override fun finish() {
        // 关闭加载框
        com.ixrenix.apaas.widget.progressdialog.ProgressDialog.Continue.forceClose()
        // 将Activity移除
        ActivityRecord.remove(TAG)
        // The progress dialog is force-closed through ProgressDialog.Continue, not through the
        // progressDialog field, which keeps its reference; record removal happens before the
        // framework finishes the activity.
        super.finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is also passed to PermissionRequestUtil after the framework's own handling.
        PermissionRequestUtil.handlePermissionResultsAndReset(
            requestCode,
            permissions,
            grantResults
        )
    }
}
