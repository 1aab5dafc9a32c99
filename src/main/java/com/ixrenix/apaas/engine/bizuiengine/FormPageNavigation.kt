/*
 * Keeps an in-memory stack of open form pages, newest last, and ties it to FormPageManager2
 * loading and unloading. startAPage loads a page and pushes its code. The finish methods choose
 * pages from the top of the stack and send each through finishAPage, which removes the entry,
 * unloads the page and finishes its activity. removeAPage drops an entry and unloads it without
 * finishing any activity, while loadAPage and unloadAPage never touch the stack.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.UIForm

object FormPageNavigation {

    class Item(val pageCode: String) {
        private var _childPageCodes: ArrayList<String>? = null
        val childPageCodes: List<String> get() = _childPageCodes ?: arrayListOf()
    }

    private val stack: MutableList<Item> = mutableListOf()

    /**
     * 加载界面
     * @param pageCode 界面编码
     * @return 返回界面
     */
    fun startAPage(pageCode: String): FormPage2 {
        val page = FormPageManager2.loadPage(pageCode)
        stack.add(Item(pageCode))
        return page
    }


    /**
     * 结束最后一个界面
     */
    fun finishPage() {
        // Expects at least one entry; on an empty stack this index is -1 and the lookup throws.
        val item =  stack[stack.size - 1]
        finishPage(item.pageCode)
    }


    /**
     * 结束界面
     * @param pageCode 界面编码
     */
    fun finishPage(pageCode: String) {
        finishAPage(pageCode)
    }


    /**
     * 结束最后n个界面
     * @param count 数量
     */
    fun finishPageCount(count: Int) {
        if (count <= 0) return
        // Entries are collected before any is finished because finishAPage removes from the stack,
        // which would shift the indices read here; e.g. stack [A,B,C] with count 2 collects [C,B]
        // and finishes C then B.
        val items = mutableListOf<Item>()
        // A count larger than the stack finishes the whole stack.
        for (i in 0 until minOf(count, stack.size)) {
            val item = stack[stack.size - 1 - i]
            items.add(item)
        }
        items.forEach {
            finishAPage(it.pageCode)
        }
    }


    /**
     * 结束到指定界面
     * @param pageCode 指定界面的编码
     */
    fun finishToPage(pageCode: String) {
        var index: Int = -1
        run outside@{
            this.stack.withIndex().reversed().forEach {
                if (it.value.pageCode == pageCode) {
                    index = it.index
                    return@outside
                }
            }
        }
        if (index == -1) return

        // Counts only the pages above the topmost match, which itself stays open; e.g. stack
        // [A,B,C,D] with target B at index 1 gives 4-1-1 = 2, finishing D and C.
        val count = this.stack.size - index - 1
        if (count <= 0) return
        finishPageCount(count)
    }


    /**
     * 结束到指定界面
     * @param pageName 指定的界面名称
     */
    fun finishToPageByName(pageName:String){
        val pageCode = UIForm.getPageCode(pageName)
        if (pageCode.isEmpty()) return
        finishToPage(pageCode)
    }



    /**
     * 结束到指定界面
     * @return false：失败  true：成功
     * @param pageType 指定界面的标识符
     */
    fun finishToPageByPageType(pageType:String):Boolean{
        for (i in stack.size - 1 downTo 0){
            val pageCode  = this.stack[i].pageCode
            val pageIndex = UIForm.getPageIndex(pageCode)
            if (pageIndex?.pageType == pageType){
                // Returns true once the topmost page of the type is found, even when it is already
                // on top and nothing gets finished.
                finishToPage(pageIndex.pageCode)
                return true
            }
        }
        return false
    }



    private fun finishAPage(pageCode: String) {
        // find takes the first match from the bottom, so with duplicate codes the oldest entry is
        // the one removed.
        val stackItem = this.stack.find { (it.pageCode == pageCode) } ?: return
        this.stack.remove(stackItem)
        val page = FormPageManager2.unloadPage(pageCode)
        page?.activity?.finish()
    }


    /**
     * 从导航中移除
     * @param pageCode 界面编码
     */
    fun removeAPage(pageCode: String) {
        val item = this.stack.find { (it.pageCode == pageCode) } ?: return
        this.stack.remove(item)
        FormPageManager2.unloadPage(pageCode)
        item.childPageCodes.forEach {
            FormPageManager2.unloadPage(it)
        }
    }


    /**
     * 加载界面
     * @param pageCode 界面编码
     * @return 返回界面
     */
    fun loadAPage(pageCode: String): FormPage2 {
        return FormPageManager2.loadPage(pageCode)
    }


    /**
     * 卸载界面
     * @param pageCode 界面编码
     */
    fun unloadAPage(pageCode: String) {
        FormPageManager2.unloadPage(pageCode)
    }

}
