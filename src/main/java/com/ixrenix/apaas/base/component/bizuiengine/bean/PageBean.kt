/*
 * Parses a page definition from JSON in three steps run at construction: "pageinfo" into a
 * PageInfoBean, the optional "view" into body, menu and subview ViewBeans, and "presenter" into
 * initial, interface and handler EventBean arrays. The page-level getters such as code, title and
 * cache forward to the PageInfoBean. The rawValue parameter is not read here.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean

open class PageBean(param: JsonObject, rawValue: String) : BaseBean(param) {
    /**
     * Set by parsePageInfo during init; getCode and every forwarding getter below fail if read
     * before it is set.
     */
    private lateinit var pageInfoBean: PageInfoBean
    var body: ViewBean? = null
        private set
    var menu: ViewBean? = null
        private set
    var subviews: Array<ViewBean>? = null
        private set
    var handlers: Array<EventBean>? = null
        private set
    var initial: Array<EventBean>? = null
        private set
    var interFace: Array<EventBean>? = null
        private set

    //已经被废弃
    @Deprecated("已经废弃的属性")
    var preprocessor = ""
        private set

    override fun getCode(): String {
        return pageInfoBean.code
    }
    val title: String
        get() = pageInfoBean.title
    val ref: String
        get() = pageInfoBean.ref
    val pageDescr: String
        get() = pageInfoBean.pageDescr
    val type: String
        get() = pageInfoBean.type
    val returnAlertMessage: String
        get() = pageInfoBean.returnAlertMessage
    val eventList: Array<EventTriggerBean>
        get() = pageInfoBean.eventList
    val cache: CacheBean?
        get() = pageInfoBean.cache

    /**
     * parsePageInfo must run first so pageInfoBean is ready; the view and presenter parsers are
     * open so subclasses can replace them.
     */
    init {
        parsePageInfo(param)
        parseView(param)
        parsePresenter(param)
    }

    fun parsePageInfo(param: JsonObject) {
        val pageInfo: JsonObject = this.getAsObject(param, "pageinfo")
        pageInfoBean = PageInfoBean(pageInfo)
    }

    open fun parseView(param: JsonObject) {
        val hasView = param.has("view")
        // Without a "view" key, body, menu and subviews all stay null.
        if (!hasView) {
            return
        }
        val view: JsonObject = this.getAsObject(param, "view")
        val body: JsonObject = this.getAsObject(view, "body")
        this.body = ViewBean.createBeanNoException(body, null)
        val menu: JsonArray = this.getAsArray(view, "menu")
        // A non-empty menu array is wrapped as an object of type "menu" with the array as "items"
        // so it builds as one menu ViewBean; an empty array leaves menu null.
        if (menu.size() > 0) {
            val menuObj = JsonObject()
            menuObj.addProperty("type", "menu")
            menuObj.add("items", menu)
            //无检测创建，在IF语句已经检测过
            this.menu = ViewBean.createBeanNoException(menuObj, null)
        }
        this.subviews = this.getAsArray(view, "subviews")
            .mapNotNull {
                ViewBean.createBeanNoException(it.asJsonObject, null)
            }
            .toTypedArray()
    }

    open fun parsePresenter(param: JsonObject) {
        val presenter: JsonObject = this.getAsObject(param, "presenter")
            this.initial = this.getAsArray(presenter, "initial").map {
                EventBean(it.asJsonObject)
            }.toTypedArray()
            this.interFace = this.getAsArray(presenter, "interface").map {
                EventBean(it.asJsonObject)
            }.toTypedArray()
            this.handlers = this.getAsArray(presenter, "handlers").map {
                EventBean(it.asJsonObject)
            }.toTypedArray()

            // Only the script of preprocessor.default is kept; a missing script gives an empty
            // string.
            if(presenter.has("preprocessor")){
                val preprocessor: JsonObject = this.getAsObject(presenter, "preprocessor")
                val default: JsonObject = this.getAsObject(preprocessor, "default")
                this.preprocessor = default["script"]?.asString ?: ""
            }
    }
}
