/*
 * Fragment that shows one sub-page, chosen by page code, inside a lazily loaded pager.
 * onCreateView makes a full-size FormDynamicView that becomes the page's body container.
 * onViewCreated then loads the page once through FormPageNavigation, hands it the navigation
 * params, binds it through FormPage2CallbackImp and the fragment lifecycle, and reports it to the
 * owner's Callback. onResume redraws the page's menu, and onDestroy unbinds the page and unloads
 * its code.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter

class LazyPageFragment(
    val pageCode: String = "",
    val param: Map<String, Any>? = null,
    val callback: Callback? = null
) : LazyViewPagerFragmentAdapter() {

    /**
     * Set in onCreateView; renderBodyToView reads it, so the page must be bound after the view
     * exists.
     */
    lateinit var formDynamicView: FormDynamicView
    var formPage: FormPage2? = null
        private set
    override var fTag: Any? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = LinearLayout(activity)
        rootView.layoutParams = ViewGroup.LayoutParams(-1, -1)

        val bodyView = FormDynamicView(activity)
        formDynamicView = bodyView
        rootView.addView(bodyView, ViewGroup.LayoutParams(-1, -1))

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skips loading again when the view is recreated for a page already held.
        if (formPage == null)
            loadPage()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies this page's menu through the callback chain each time the fragment resumes.
        formPage?.rerenderPageMenu()
    }

    override fun onPause() {
        super.onPause()
    }

    fun loadPage(){
        // Any exception is logged, and formPage keeps whatever was assigned before the failure.
        try{
            formPage = FormPageNavigation.loadAPage(pageCode)
            // A null result leaves the fragment with an empty body.
            if (formPage == null) return
            formPage!!.navigationParams = param
            formPage!!.binding(FormPage2CallbackImp())
            formPage!!.bindFragmentLifecycle(this)
            callback?.pageDidLoad(formPage!!)
        }
        catch (e: Exception){
            e.printStackTraceAndLog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        formPage?.unbinding()
        formPage?.unbindFragmentLifecycle(this)
        // Unloads by pageCode even when loading failed.
        FormPageNavigation.unloadAPage(pageCode)
    }

    override fun onSelectedResume() {

    }

    override fun onSelectedPause() {

    }

    inner class FormPage2CallbackImp: FormPage2Callback{
        override val activity: Activity?
            get() {
                // Null when the fragment is detached or its activity is finishing or destroyed.
                val formActivity = this@LazyPageFragment.activity ?: return null
                // Activity 非法状态
                if (formActivity.isFinishing || formActivity.isDestroyed) {
                    return null
                }
                return formActivity
            }

        override fun renderPageMenu(menu: View?) {
            callback?.renderPageFragmentMenu(menu)
        }

        /**
         * Sub-page titles are ignored; the owning switch page sets the header.
         */
        override fun renderPageTitle(anyElement: Any) {

        }

        override fun renderBodyToView(): View {
            return formDynamicView
        }

    }

    interface Callback{
        fun renderPageFragmentMenu(menu: View?)
        fun pageDidLoad(page: FormPage2)
    }
}
