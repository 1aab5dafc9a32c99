/*
 * Hosts a single FormPage2 and acts as its callback. onCreate opens a trace span, checks login
 * state, and takes the NavParam from saved state or the intent before calling configScaffold. The
 * page itself is loaded lazily: onResumeLoadData calls loadPage while no page exists, which starts
 * a page for pageCode through FormPageNavigation and binds it to this activity. Back presses ask
 * the page whether it may close. finish removes pageCode from FormPageNavigation, and onDestroy
 * unbinds the page and ends the span.
 */
package com.ixrenix.apaas.engine.bizuiengine.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.debug.DebugPageHelper
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.widget.activity.NavigationActivity

abstract class FormPageBaseActivity2 : NavigationActivity(), FormPage2Callback, DebugPageHelper,
    IActivityProbe {


    /**
     * A fresh random id for each activity instance; the span created in onCreate is keyed by it.
     */
    override val traceId: String = FlyEye.radomId()
    var formPage: FormPage2? = null
        private set
    var isRestore: Boolean = false
        private set
    var navParam: FormPageNavHelper.NavParam? = null
        private set
    var spanProbe: SpanProbe? = null
    var pageCode: String = ""
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        // Removing this key before super.onCreate stops the support library from recreating saved
        // fragments, so only the NavParam survives a restore.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        spanProbe = FlyEye.makeSpan("表单", traceId)

        // Without complete user info or a last-login enterprise, onCreate stops here. navParam
        // stays null, pageCode stays "" and configScaffold is never called.
        if (UserInfo.isIncomplete() || UserInfoDB.getLastLoginEntInfo() == null) {
            return
        }
        // 解析出导航参数，调用打开第一个表单的 PageCode
        val navParam = if (savedInstanceState != null) {
            val restoredNavParam =
                savedInstanceState.getParcelable<FormPageNavHelper.NavParam>(FormPageNavHelper.navParam)
            // isRestore becomes true only when the saved state really held a NavParam, and it is
            // later passed to binding.
            if (restoredNavParam != null) {
                isRestore = true
            }
            restoredNavParam
        } else {
            intent.extras?.getParcelable<FormPageNavHelper.NavParam>(FormPageNavHelper.navParam)
        } ?: return
        this.navParam = navParam
        pageCode = navParam.pageCode
        spanProbe?.setAttribute(
            mapOf(
                "type" to "pageShell", "pagecode" to pageCode, "navParam" to navParam
            )
        )
        configScaffold()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the NavParam so that onCreate can restore it after process or configuration
        // recreation.
        outState.putParcelable(FormPageNavHelper.navParam, navParam)
    }


    /**
     * Replaces navParam and reloads. Its param map becomes the page's navigationParams, while the
     * page is still chosen by the current pageCode.
     */
    fun loadPage(navParam: FormPageNavHelper.NavParam) {
        this.navParam = navParam
        loadPage()
    }

    fun loadPage() {
        try {
            // Any previous page is unbound before a new one replaces it.
            formPage?.unbinding()
            val formPage = FormPageNavigation.startAPage(pageCode)
            // The field is set even to null, so a later onResumeLoadData tries the load again.
            this.formPage = formPage
            if (formPage == null) {
                return
            }
            formPage.navigationParams = navParam?.param as Map<String, Any>?
            formPage.binding(isRestore, this, spanProbe?.nextSpan())
        } catch (e: Exception) {
            // Failures while starting or binding are logged and recorded on the span instead of
            // crashing the activity.
            e.printStackTraceAndLog()
            spanProbe?.recordException(e)
        }
    }

    /**
     * Subclasses call super first, then set their own content view.
     */
    open fun configScaffold() {
        val title = navParam?.title ?: ""
        navigationBar.setTitle(title)
        spanProbe?.name = title
    }

    // region 表单接口：FormPage2Callback


    override fun onResumeLoadData(isFirst: Boolean) {
        // Loads only while formPage is null, which means the first resume or any resume after the
        // start returned null.
        formPage ?: loadPage()
    }


    override fun onClickLeftButton() {
        onBackPressed()
    }

    override fun onBackPressed() {
        val page = formPage
        if (page != null) {
            // The activity closes only when the page reports true; otherwise it stays open.
            page.tryToClosePage { canClose ->
                if (canClose) {
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Returns null once the activity is finishing or destroyed, so page code can tell it must not
     * touch this activity.
     */
    override val activity: Activity?
        get() = if (isFinishing || isDestroyed) null else this

    // region 视图渲染接口


    /**
     * 必须重写，以便获取实际的主要表单内容
     */
    abstract override fun renderBodyToView(): View


    override fun renderPageMenu(menu: View?) {
        navigationBar.setRightMenuView(menu)
    }

    override fun renderPageTitle(anyElement: Any) {
        if (anyElement is String) {
            val oldTitle = navigationBar.title
            // A title that is already set is kept, so the first non-empty title wins.
            if (oldTitle.isNullOrEmpty().not()) {
                return
            }
            // A non-empty navParam title comes before the page's string. For example, "Orders"
            // against "Detail" gives "Orders", and an empty nav title gives "Detail".
            val newTitle = navParam?.title?.takeIf { it.isNotEmpty() } ?: anyElement.takeIf { it.isNotEmpty() } ?: ""
            navigationBar.setTitle(newTitle)
            spanProbe?.name = newTitle
        } else if (anyElement is View) {
            navigationBar.setNavCenterView(anyElement)
        }
    }


    // endregion

    // region 调试辅助接口
    override fun debugCurrentPage() = formPage

    // endregion


    override fun finish() {
        super.finish()
        // Removes this pageCode from FormPageNavigation each time the activity finishes.
        FormPageNavigation.removeAPage(pageCode)
        spanProbe?.addEvent("finish")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The page is unbound and released here as well, then the span is ended.
        formPage?.unbinding()
        formPage = null
        spanProbe?.end()
    }
}
