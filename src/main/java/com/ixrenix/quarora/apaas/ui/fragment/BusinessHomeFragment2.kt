/*
 * Hosts a server-defined form page, chosen by pageCode, inside a lazily loaded tab, and lets the
 * page draw into this fragment's layout and the host's navigation bar. The layout is inflated
 * first. The page is loaded and bound on the first visible resume, and it is unbound and unloaded
 * by the same pageCode on destroy. On a navigation-bar refresh, the top bar also shows the user's
 * positions, either as a plain title or as a selectable center menu whose choice is broadcast for
 * a re-login.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.view.navigation.NavigationContentMenu
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity

class BusinessHomeFragment2 : LazyTabViewPagerFragment2() {

    private var formPage: FormPage2? = null

    private var contentView: FormDynamicView? = null

    var pageCode = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_form, container, false)
        // Kept for renderBodyToView, which force-unwraps it, so the page must not render before
        // this view exists.
        contentView = view.findViewById<FormDynamicView>(R.id.content_form_root)
        return view
    }

    inner class FormPage2CallbackImp : FormPage2Callback{
        /**
         * Null when the fragment is detached or the host is finishing or destroyed, so the page
         * gets no activity while the screen is going away.
         */
        override val activity: Activity?
            get() {
                val activity: FragmentActivity = this@BusinessHomeFragment2.getActivity() ?: return null
                if (activity.isDestroyed || activity.isFinishing){
                    return null
                }
                return activity
            }

        override fun renderBodyToView(): View {
            //页面元素的View 容器
            return contentView!!
        }

        override fun renderPageMenu(menu: View?) {
            //重新渲染页面菜单
            val bar = getNavigationBar()
            bar ?: return
            bar.setRightMenuView(menu)
        }

        /**
         * Only String titles are applied; any other type is ignored, and a missing bar skips the
         * update.
         */
        override fun renderPageTitle(anyElement: Any) {
            /***
             * 在容器中设置新的标题
             */
            if (anyElement is String) {
                val bar = getNavigationBar()
                bar ?: return
                bar.setTitle(if (anyElement.isNotEmpty()) anyElement else "")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.formPage?.unbinding()
        this.formPage?.unbindFragmentLifecycle(this)
        // Runs even if no page was loaded, using whatever pageCode holds at destroy time.
        FormPageNavigation.unloadAPage(pageCode)
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Loads only on this tab's first resume and only while no page is held, so a page is bound
        // at most once per fragment instance.
        if (isFirst.not()) return
        if (this.formPage != null) return
        loadPage()

    }

    private fun loadPage() {
        try {
            formPage = FormPageNavigation.loadAPage(pageCode)
            // loadAPage may yield null; formPage then stays null and every later bar refresh
            // returns early.
            formPage ?: return
            formPage!!.binding(FormPage2CallbackImp())
            formPage!!.bindFragmentLifecycle(this)


        } catch (exception: Exception) {
            // Errors are logged and not rethrown, which leaves the tab without a page.
            exception.printStackTraceAndLog()
        }
    }

    override fun onResumeUpdateNavigationBar() {
        val bar = getNavigationBar()
        bar ?: return
        if (formPage == null) return
        renderMenuInContainer()

        val current = UserInfo.getAccountInfo() ?: return
        current.let {
            // This return leaves the whole method, because let is inline.
            if (UserInfo.getPosition() == null) return
            val positions = current.positions
            val positionID = UserInfo.getPosition()!!.positionID
            val menuNames: MutableList<String> = ArrayList()
            // Index of the current position in the menu, and it stays 0 when no entry matches. For
            // example, IDs 5, 7 and 9 with current ID 7 give the names in that order and index 1.
            var position = 0
            for (i in positions.indices) {
                val positionBean = positions[i]
                menuNames.add(positionBean.positionName)
                if (positionID == positionBean.positionID) {
                    position = i
                }
            }

            // A single position is shown as the plain title, and no switch menu is built.
            if (positions.size == 1) {
                bar.title = positions[0].positionName
                return@let
            }
            // A non-null bar already showed that the activity is a SherlockStructActivity, so the
            // cast holds.
            val menu = NavigationContentMenu(getActivity() as Context)
            menu.setMenu(menuNames)
            menu.setPosition(position)
            menu.setOnTitleSelectListener { i, s ->
                val targetPosition = positions[i]
                val targetPositionID = targetPosition.positionID
                // Compared with the ID captured when the menu was built. Picking the current
                // position posts nothing, while picking another posts its ID under
                // "positionRelogin".
                if (positionID != targetPositionID) {
                    GlobalObservable.postUpdate(
                        "positionRelogin",
                        targetPositionID
                    )
                }
            }
            bar.setNavCenterView(menu)
        }
    }

    /**
     * 重新渲染右上角菜单
     */
    private fun renderMenuInContainer() {
        val bar = getNavigationBar()
        bar ?: return
        if (formPage == null) {
            bar.setHiddenRightButton(true)
            return
        }
        // formPage is non-null here, so the page re-renders its menu and the bar's right-button
        // handler is cleared afterwards.
        formPage?.rerenderPageMenu()
        bar.clearRightButtonEvent()
    }

    private fun getNavigationBar(): NavigationBar? {
        val activity = getActivity()
        // Null when the fragment is detached or hosted by another activity type; every caller
        // returns early on null.
        return if (activity is SherlockStructActivity) {
            activity.navigationBar
        } else null
    }

}
