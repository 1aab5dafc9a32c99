/*
 * Debug actions for a form page: reload the form definition, list page info, list memory values
 * and list the cached offline SQL. Implementers supply only debugCurrentPage; each action returns
 * silently when there is no page or the page has no activity. Results appear in a MaterialDialog
 * list in which a long press copies an item to the clipboard.
 */
package com.ixrenix.apaas.engine.bizuiengine.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.widget.Toast

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.monitor.SqlLogger
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.showError
import com.ixrenix.apaas.widget.showInfo
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/*
* 表单调试工具辅助类
* */
internal interface DebugPageHelper {

    /**
     * Nullable so that every action can bail out early.
     */
    fun debugCurrentPage(): FormPage2?

    fun refreshPage() {
        val page = debugCurrentPage() ?: return
        val activity = page.activity ?: return
        // The progress dialog stays open until refreshUIForm's callback closes it, on success and
        // on error alike; an error with no message gets a fixed fallback text.
        ProgressDialog.Continue.open(activity, "正在获取最新的表单，请稍候...")
        UIForm.refreshUIForm { error ->
            ProgressDialog.Continue.close()
            if (error != null) {
                activity.showError(error.message ?: "刷新失败")
            } else {
                // A FormPageBaseActivity2 can reload its page in place once the info dialog is
                // confirmed; any other activity is finished, so the user has to open the form
                // again.
                if (activity is FormPageBaseActivity2) {
                    activity.showInfo("成功获取最新的表单，点击确定后，当前表单将自动刷新！") {
                        activity.loadPage()
                    }
                } else {
                    activity.showInfo("成功获取最新的表单，请手动重新进入该表单！") {
                        activity.finish()
                    }
                }
            }
        }
    }

    fun showFormDetail() {
        val page = debugCurrentPage() ?: return
        val activity = page.activity ?: return
        val messageList = ArrayList<String>()
        messageList.add("表单名称：${page.pageBean.title}")
        // The path is built from the logged-in user's unique ID and the formID.
        messageList.add("表单路径：${UserInfo.userUniqueID}/uiprotocols/${page.formID}.json")
        messageList.add("表单ID：${page.formID}")
        showDialog(this, activity, "查看表单信息", messageList)
    }

    fun showOfflineSql() {
        val page = debugCurrentPage() ?: return
        val activity = page.activity ?: return
        var offlineSqlList = SqlLogger.cacheSqlList
        // With no cached SQL, a one-item list holding a placeholder text is used, so the dialog
        // still shows a row.
        if (offlineSqlList.size == 0) {
            offlineSqlList = ArrayList<String>().apply {
                add("暂无离线SQL记录")
            }
        }
        showSqlDialog(this, activity, "查看离线SQL(长按复制)", offlineSqlList)
    }

    fun showFormParams() {
        val page = debugCurrentPage() ?: return
        val activity = page.activity ?: return
        val messageList = ArrayList<String>()
        // Only MemoryVM entries are listed, as name and string value; other models are skipped.
        page.dataVMSet.readVM { modelList ->
            modelList.forEach {
                val memoryVM = it as? MemoryVM
                memoryVM?.let {
                    messageList.add("${memoryVM.name}：${memoryVM.fetchStringValue()}")
                }
            }
        }
        // The check sees only entries that readVM's callback has added by the time readVM returns.
        if (messageList.size == 0) {
            messageList.add("无传参值/内存值!")
        }
        showDialog(this, activity, "查看表单传参/内存值", messageList)
    }

    private fun showDialog(helper: DebugPageHelper, context: Context, title: String, messageList: List<String>) {
        // autoDismiss(false) means a button closes the dialog only through an explicit dismiss;
        // the neutral button here is just a hint and has no handler.
        MaterialDialog.Builder(context)
            .title(title)
            .titleGravity(GravityEnum.START)
            .contentColor(Color.BLACK)
            .backgroundColor(Color.WHITE)
            .theme(Theme.LIGHT)
            .items(messageList)
            .itemsColor(Color.BLACK)
            .positiveText("确定")
            .neutralText("注：长按可复制")
            .autoDismiss(false)
            .itemsLongCallback { materialDialog, view, i, charSequence ->
                copyText(helper, context, charSequence as String)
                false
            }
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showSqlDialog(helper: DebugPageHelper, context: Context, title: String, messageList: List<String>) {
        MaterialDialog.Builder(context)
            .title(title)
            .titleGravity(GravityEnum.START)
            .contentColor(Color.BLACK)
            .backgroundColor(Color.WHITE)
            .theme(Theme.LIGHT)
            .items(messageList)
            .itemsColor(Color.BLACK)
            .positiveText("确定")
            .neutralText("清除记录")
            .autoDismiss(false)
            .itemsLongCallback { materialDialog, view, i, charSequence ->
                copyText(helper, context, charSequence as String)
                false
            }
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }
            .onNeutral { dialog, _ ->
                SqlLogger.cleanAllLog()
                // Clearing the log does not update the list on screen; the dialog closes instead.
                dialog.dismiss()
            }
            .show()
    }

    private fun copyText(helper: DebugPageHelper, context: Context, message: String) {
        // Copies the item as plain text and shows a toast after each long press.
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", message)
        clip?.let {
            cmb.setPrimaryClip(it)
        }
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
    }
}
