/*
 * Builds the application tab in code as a vertical list inside a ScrollView, filled from the
 * navigation data for the user's position. loadData reads the groups, adds an optional title per
 * group and one ApplicationItemView per application, and falls back to a flat list when there are
 * no groups. A tap on an item goes through openApp.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.message.ui.AppMsgListener
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.quarora.apaas.ui.ApplicationItemView
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity

/**
 * The application tab: the position's application groups (navigation key "appFunction"), each
 * group's name (when the tenant shows group names) over its applications. A module opens the
 * module list under its key path; a page opens its form page.
 */
class ApplicationFragment : LazyTabViewPagerFragment2() {

    /**
     * Receives the tab's unread count; loadData always reports 0.
     */
    private var appMsgListener: AppMsgListener? = null
    private var content: LinearLayout? = null

    fun setAppMsgListener(listener: AppMsgListener) {
        appMsgListener = listener
    }

    /** Shows or hides the group names and lays the tab out again. */
    fun refreshShowTitleSetting(show: Boolean) {
        // The flag is shared by every instance of the fragment, not held per tab.
        SHOW_GRID_GROUP_NAME = show
        // Before onCreateView, content is null and nothing is built; the first load then reads the
        // new flag.
        if (content != null) loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        content = layout
        return ScrollView(inflater.context).apply { addView(layout) }
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Only the first resume builds the list; later resumes keep it, so the list is rebuilt
        // only through refreshShowTitleSetting.
        if (isFirst) loadData()
    }

    override fun onResumeUpdateNavigationBar() {
        (activity as? SherlockStructActivity)?.navigationBar?.apply {
            setTitle(fTag?.toString() ?: "")
            setHiddenRightButton(true)
        }
    }

    private fun loadData() {
        val layout = content ?: return
        // Clears the earlier rows so that a rebuild does not append the groups a second time.
        layout.removeAllViews()
        // With no position, the key path ends in an empty string.
        val posId = UserInfo.getPosition()?.positionID ?: ""
        val groups = PageNavigation.getNavigationNode(arrayOf(APP_KEY, posId), true)
        groups.forEach { group ->
            if (SHOW_GRID_GROUP_NAME) {
                layout.addView(TextView(layout.context).apply {
                    text = group.title
                    setPadding(32, 24, 32, 8)
                })
            }
            // A group without a keypath shows only its title, if titles are on.
            group.keypath?.let { PageNavigation.getNavigationNode(it) }?.forEach { addApp(layout, it) }
        }
        // With no groups, the same key path is read again without the true flag, and its nodes are
        // listed directly as applications.
        if (groups.isEmpty()) {
            PageNavigation.getNavigationNode(arrayOf(APP_KEY, posId)).forEach { addApp(layout, it) }
        }
        appMsgListener?.onUnreadCountChanged(0)
    }

    private fun addApp(layout: LinearLayout, node: PageNavigationModel) {
        // The index counts every child, group titles included. The second setData argument cycles
        // through 1..7; for example, child 9 gives 9 % 7 + 1 = 3.
        val index = layout.childCount
        val item = ApplicationItemView(layout.context, index)
        item.setData(arrayOf(node.icon ?: "", node.title ?: "", node.description ?: ""), index % 7 + 1) {
            openApp(node)
        }
        layout.addView(item)
    }

    private fun openApp(node: PageNavigationModel) {
        val activity = activity ?: return
        try {
            // Category "2" is a module. Any other node opens a form page only when it has a page
            // code; otherwise a tap does nothing.
            if ("2" == node.category) {
                startActivity(Intent(activity, ModuleListActivity::class.java)
                    .putExtra(ModuleListActivity.KEY_PATH, node.keypath)
                    .putExtra(ModuleListActivity.TITLE, node.title))
            } else if (!node.pagecode.isNullOrEmpty()) {
                FormPageActivityEntry.start(activity, node.pagecode!!, null)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    companion object {
        private const val APP_KEY = "appFunction"

        /** Whether the tab shows its group names (the tenant's setting, applied at start). */
        @JvmStatic
        var SHOW_GRID_GROUP_NAME = false
    }
}
