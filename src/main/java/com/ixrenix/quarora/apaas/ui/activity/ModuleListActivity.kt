/*
 * Lists the navigation nodes stored under a key path and opens the matching screen when one is
 * tapped. The key path and title come from intent extras. The nodes are read from PageNavigation
 * and pushed into a ModuleListView, whose callback routes taps into onClick. Category 2 nodes open
 * a nested list or a light form, category 5 nodes open a light form, and other nodes open a form
 * page by pagecode.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.android.lightform.LightFormType
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.activity.NavigationActivity

class ModuleListActivity : NavigationActivity() {
    companion object {
        const val KEY_PATH = "KEY_PATH"
        const val TITLE = "TITLE"
    }

    private var moduleList: ModuleListView? = null
    /**
     * Holds the last loaded nodes; it is set only by initData.
     */
    private var listModels: List<PageNavigationModel>? = null
    private var keyPath: String? = null
    private var title: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyPath = intent.getStringExtra(KEY_PATH)
        title = intent.getStringExtra(TITLE)
        // Falls back to a fixed placeholder title when no TITLE extra was passed.
        navigationBar.setTitle(title?:"无标题")
        moduleList = ModuleListView(this).also {
            setContentView(it)
            it.callback = object : ModuleListView.ModuleListCallback{
                override fun onClick(node: PageNavigationModel) {
                    this@ModuleListActivity.onClick(node)
                }
            }
        }
        // With incomplete user info the empty list view is still shown, but no nodes are loaded.
        if (UserInfo.isIncomplete()) {
            return
        }
        initData()
    }

    private fun onClick(node: PageNavigationModel) {
        // Nodes without a pagecode are ignored, except categories 2 and 5, which navigate by keypath
        // or datacode.
        if (TextUtils.isEmpty(node.pagecode) && "2" != node.category && "5" != node.category) {
            return
        }
        try {
            //二级列表跳转
            if ("2" == node.category){
                // A light form is chosen only when keypath is non-null and some child has category
                // 5. A null keypath yields null rather than true, so it opens a nested
                // ModuleListActivity whose initData returns early, leaving the list empty.
                if (node.keypath?.let { isJumpToLightForm(it) } == true){
                    //新建一个activity
                    val intent = Intent(this, LightFormActivity::class.java).also {
                        it.putExtra("PAGE_CODE", node.datacode)
                        // Only this path tags the light form as MENU type; the category 5 path
                        // below sends no PAGE_TYPE.
                        it.putExtra("PAGE_TYPE", LightFormType.MENU.name)
                        it.putExtra("TITLE", node.title)
                    }
                    startActivity(intent)
                }else{
                    val intent = Intent(this, ModuleListActivity::class.java).also {
                        it.putExtra(KEY_PATH, node.keypath)
                        it.putExtra(TITLE, node.title)
                    }
                    startActivity(intent)
                }
                //终极列表
            }else if ("5" == node.category){
                val intent = Intent(this, LightFormActivity::class.java).also {
                    it.putExtra("PAGE_CODE", node.datacode)
                    it.putExtra("TITLE", node.title)
                }
                startActivity(intent)
            }else{
                // The guard above guarantees a non-empty pagecode here, because it returns early
                // for empty pagecodes outside categories 2 and 5.
                val pageCode = node.pagecode!!
                FormPageActivityEntry.start(this@ModuleListActivity, pageCode, null)
            }

        }catch (e: Exception){
            // Navigation failures are only printed, so the tap has no visible effect.
            e.printStackTrace()
        }
    }

    /**
     * 判断此类型下的应用是否需要跳转到轻卡片
     * @param keyPath 传下层目录的keyPath进行判断
     * @return 若下面的应用为轻卡片的原件则直接跳转轻卡片
     */
    private fun isJumpToLightForm(keyPath: String)
    : Boolean{
        // For example, children with categories 3, 5 and 2 give true, while an empty or null child
        // list gives false.
        var flag = false
        val nodes = PageNavigation.getNavigationNode(keyPath)
        if (!nodes.isNullOrEmpty()){
            nodes.forEach {
                if (it.category == "5"){
                    flag = true
                    return@forEach
                }
            }
        }
        return flag
    }
    private fun initData(){
        // A missing key path or a null node list leaves the view unchanged.
        val keyPath = keyPath?:return
        val nodes = PageNavigation.getNavigationNode(keyPath)?:return
        listModels = nodes
        moduleList?.updateViewData(nodes)
    }
}
