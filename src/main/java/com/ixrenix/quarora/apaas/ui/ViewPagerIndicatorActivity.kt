/*
 * Hosts the signed-in home screen: a bottom tab bar paired with a lazy view pager, a side drawer
 * menu, a send-queue marquee, and the start of background engine tasks. onCreate builds the tab
 * list into the shared fragments field from page-navigation nodes and attaches it to the pager and
 * the tab view. It then applies enterprise configuration, which reaches back into that same list
 * to configure the application tab. The first onResumeLoadData registers receivers and global
 * observers and starts engine tasks, and onDestroy stops the engine service and removes them.
 * Position switching, cache clearing and logout all log out, open LoginActivity and finish this
 * screen.
 */
package com.ixrenix.quarora.apaas.ui

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.android.login.userlogin.LoginActivity
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.app.enceladus.service.LocalLbsRecMgrTask
import com.ixrenix.apaas.app.enceladus.service.PersistentLocTask
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconAPIRequest
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconTrackPermissionUtil
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconTrackServiceTaskAlarm
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconTrackUploadServiceTask
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.form.ApprovalConfigStore
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage
import com.ixrenix.apaas.engine.message.approval.WorkMessage
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageBean
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageManager
import com.ixrenix.apaas.engine.message.ui.AppMsgListener
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineManagerUpdateCallback
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui.OfflineTaskPanel
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.engine.service.EngineTaskManager
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.sendqueue.SendQueueBroadcastConstants
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.clearcache.ClearCache
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.traceId
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.EnterMainProbe
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.apaas.widget.lazytabview.LazyViewPager
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerCallBack
import com.ixrenix.apaas.widget.lazytabview.TabView
import com.ixrenix.apaas.widget.lazytabview.TabView.TabItemView
import com.ixrenix.apaas.widget.lazytabview.TabViewCallback
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.quarora.ApprovalMsgConfig
import com.ixrenix.quarora.WaterMarkConfig
import com.ixrenix.quarora.ai.AIAuth
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity
import com.ixrenix.quarora.apaas.ui.activity.NetworkDetectionActivity
import com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity
import com.ixrenix.quarora.apaas.ui.activity.ScanLoginActivity
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity
import com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity
import com.ixrenix.quarora.apaas.ui.adapter.NavListAdapter
import com.ixrenix.quarora.apaas.ui.base.HackyDrawerLayout
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity
import com.ixrenix.quarora.apaas.ui.fragment.ApplicationFragment
import com.ixrenix.quarora.apaas.ui.fragment.BusinessHomeFragment2
import com.ixrenix.quarora.apaas.ui.fragment.CustomerMessageFragment
import com.ixrenix.quarora.apaas.ui.fragment.FormFragment2
import com.ixrenix.quarora.apaas.ui.fragment.LbsPermissionFragment
import com.ixrenix.quarora.apaas.ui.fragment.MessageFragment
import com.ixrenix.quarora.apaas.ui.model.HomePageConfigGenerator
import com.ixrenix.quarora.apaas.ui.view.MarqueeTextView
import com.ixrenix.quarora.attendance.SignRemindsDataGenerator
import com.ixrenix.quarora.attendance.service.AttendanceTimerTask
import com.ixrenix.quarora.attendance.service.OfflineUpdateInBgTask
import com.ixrenix.quarora.attendance.service.PrecisionLocTask
import com.ixrenix.quarora.form.activity.PersonalActivity2

import org.json.JSONObject

/**
 * Bundle key under which trulyStartServices passes this activity's class name to
 * EngineTaskManager.startEngineService.
 */
private const val EXTRA_ENGINE_TARGET = "target"

class ViewPagerIndicatorActivity : SherlockStructActivity() {

    /**
     * Refreshes the marquee on send-queue broadcasts. It is set in registerBroadcast and cleared
     * in unregisterBroadcasts, so it is unregistered at most once.
     */
    private var sqReceiver: BroadcastReceiver? = null
    /**
     * Unregistered and cleared by unregisterBroadcasts when non-null, alongside sqReceiver.
     */
    private var msgReceiver: BroadcastReceiver? = null
    /**
     * Looked up once in initQueueAlert, then shown or hidden by refreshMarquee according to the
     * send-queue state.
     */
    private var marqueeTv: MarqueeTextView? = null
    /**
     * Tab entries as (title, icon, fragment), filled by initFragments in tab order. setupSysConfig
     * later searches this list for the ApplicationFragment, so it must be populated before that
     * runs.
     */
    private val fragments = mutableListOf<Triple<String, Drawable?, LazyTabViewPagerFragment2>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dropping the support library's saved fragment state before super.onCreate keeps the
        // fragment manager from restoring old tab fragments. The tabs are always rebuilt from
        // navigation data below.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)

        // Without complete user info and a last-login enterprise record, only the layout is set
        // and none of the screen is built. Order matters here. initViewPager fills fragments
        // before setupSysConfig looks up the ApplicationFragment. setupSysConfig stores the Falcon
        // flag before initFalconAPIData reads it. initTabIndex needs the tabs that initViewPager
        // created.
        if (!UserInfo.isIncomplete() && UserInfoDB.getLastLoginEntInfo() != null) {
            updateFirstLoginOfToday()
            UIFlyCodeBizOperation.openOperation(true)
            initViewPager()
            initQueueAlert()
            setupSysConfig()
            initFalconAPIData()
            initTabIndex()
            initSideNav()
            SlientUpgradeManager.autoCheckUpgrade(this)
            // Sends an entry probe tagged with the current traceId without waiting for it.
            FlyEye.sendProbeAsync {
                EnterMainProbe(traceId())
            }
        }
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        super.onResumeLoadData(isFirst)
        // Everything below runs only on the first resume, so receivers and observers are
        // registered once per activity instance.
        if (!isFirst) {
            return
        }
        setLogo()
        registerBroadcast()
        AIAuth.login()
        val waterMarkConfig = WaterMarkConfig.loadWaterMarkConfig()
        WaterMarkStore.store(waterMarkConfig)
        val approvalConfig = ApprovalMsgConfig.loadApprovalMsgConfig()
        ApprovalConfigStore.store(approvalConfig)
        if (OfflineTaskPanel.isNeedUpdate()) {
            OfflineTaskPanel.show(this)
        }
        // Engine tasks start here only if the notification permission check passes; see
        // startServices.
        startServices()
        CustomerMessageBean.loadCustomerMessageBean()

        // A String payload is taken as the position ID to log back in with; payloads of any other
        // type are ignored.
        GlobalObservable.addObserver(this, "positionRelogin") { observable ->
            (observable as? String)?.let {
                reLoginWithPosId(it)
            }
        }
        // A relogin event performs a non-real logout, opens LoginActivity and finishes this
        // screen.
        GlobalObservable.addObserver(this, "relogin") {
            prepareGotoLoginActivity(false) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 4113 starts the engine tasks directly, bypassing the notification
            // permission check in startServices.
            4113 -> trulyStartServices()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // home screen survives a back press. Other keys fall through to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false)
            false
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Stops the engine service and unregisters receivers. It also removes every unread
        // observer and every GlobalObservable observer tied to this activity, so no callback
        // reaches the destroyed views.
        stopService()
        unregisterBroadcasts()
        MessageUnReadCenter.removeAllObserver()
        GlobalObservable.deleteObserver(this)
        // Clears the tab bar's child views; the unread observers installed by the make* builders
        // capture these tab item views.
        val tabView = findViewById<TabView>(R.id.hometab)
        tabView.removeAllViews()
        super.onDestroy()
    }

    private fun initQueueAlert() {
        // Two translated tip strings handed to the send-queue UI; processItemEvent rebuilds the
        // same pair.
        val sqTips = arrayOf("暂无数据".translate(), "温馨提示：已发送的只保存最近两周的数据".translate())
        // Tapping the marquee opens the queue UI on its sending list. The lookup is nullable, so a
        // layout without tv_marquee leaves marqueeTv null.
        marqueeTv = findViewById<MarqueeTextView?>(R.id.tv_marquee)?.apply {
            setOnClickListener {
                SendQueueService.showQueueUi(
                    this@ViewPagerIndicatorActivity,
                    "sending",
                    sqTips
                )
            }
        }
        // Sets the initial visibility from the current queue. Later updates come from the
        // REFRESH_SENDQUEUE receiver.
        refreshMarquee()
    }

    private fun showMarquee() {
        marqueeTv?.visibility = View.VISIBLE
        marqueeTv!!.setText("队列正在上传")
    }

    private fun hideMarquee() {
        // Stops the scrolling text before hiding the view.
        marqueeTv!!.stop()
        marqueeTv?.visibility = View.GONE
    }

    private fun refreshMarquee() {
        // The marquee is hidden when the send-queue service is unavailable or its queue is empty,
        // and shown otherwise. Example: an available service with two queued items shows it; an
        // available service with none hides it.
        when {
            !SendQueueService.isAvailable() -> hideMarquee()
            SendQueueService.querySendQueueList().isEmpty() -> hideMarquee()
            else -> showMarquee()
        }
    }

    /**
     * Keeps a per-account count of today's logins under the key loginTimesOfToday followed by the
     * account's mbCode, stored as date/count. The date comes from TrueTimeService, not the device
     * clock.
     */
    private fun updateFirstLoginOfToday() {
        val accountInfo = UserInfo.getAccountInfo()
        val loginMbCode = accountInfo?.mbCode
        val dateStr = TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
        val loginTimesOfToday = SPUtils.getString(
            this,
            "default",
            "loginTimesOfToday$loginMbCode",
            "0"
        )
        // The stored default "0" has no slash, so it splits into a single element and falls to the
        // reset branch.
        val times = loginTimesOfToday.split("/")

        // The count goes up only when the stored date equals today. Example: if today formats as T
        // and the stored value is T/3, it becomes T/4. A value from another day, or one without
        // exactly two parts, is replaced with T/1.
        if (times.size == 2 && times.last().isNotBlank() && times.first() == dateStr) {
            val loginTimes = times.last().toInt() + 1
            SPUtils.putString(
                this,
                "default",
                "loginTimesOfToday$loginMbCode",
                "$dateStr/$loginTimes"
            )
        } else {
            SPUtils.putString(
                this,
                "default",
                "loginTimesOfToday$loginMbCode",
                "$dateStr/1"
            )
        }
    }

    /**
     * Builds the tabs once. The pager reads fragments from a local copy of the third elements,
     * while the tab view reads title and icon from the triples by the same position. Both sides
     * therefore index the same list order.
     */
    private fun initViewPager() {
        val fragmentsTab = initFragments()
        val fragments: MutableList<LazyTabViewPagerFragment2> = mutableListOf()
        fragments.addAll(fragmentsTab.map { it.third })

        val viewPager = findViewById<LazyViewPager>(R.id.sample_viewpager_tabpage).apply {
            callback = object : LazyViewPagerCallBack {
                override fun getCount(): Int = fragments.size

                override fun getItem(position: Int): LazyTabViewPagerFragment2 = fragments[position]
            }
            // Refreshes after the callback is set, so the pager picks up the count and the items.
            refresh()
        }
        val tabView = findViewById<TabView>(R.id.hometab)
        tabView.setupWithViewPager(viewPager, object : TabViewCallback {
            override fun getTitle(position: Int): String = fragmentsTab[position].first

            override fun getIcon(position: Int): Drawable? = fragmentsTab[position].second
        })
    }

    /**
     * Works in two modes. With a non-empty home key, each navigation node under it becomes one
     * tab, in node order. Without one, a fixed layout is built: a business home tab only if
     * homepage nodes exist, then message and application tabs always, then a statement tab only if
     * report nodes exist. That gives two to four tabs.
     */
    private fun initFragments(): MutableList<Triple<String, Drawable?, LazyTabViewPagerFragment2>> {
        val pageNavigationList = getTabPages()
        val pageLen = PageNavigation.getHomeKey().length
        if (pageLen > 0) {
            // The when branches are tested top to bottom and the first match wins. Example: a node
            // with pagecode native:appfunctionlistpage and title 报表 becomes an application tab,
            // not a statement tab. A node that matches no branch becomes a form tab.
            pageNavigationList!!.forEach {
                when {
                    it.pagecode == "native:appcustomermessagelistpage" ||
                    it.pagecode == "native:appmessagepage" ||
                    it.pagecode == "native:appcontactspage" ->
                        fragments.add(makeCustomerMessageFragment(it))
                    it.pagecode == "native:appmessagelistpage" -> fragments.add(makeMessageFragment(it))
                    it.pagecode == "native:appfunctionlistpage" ||
                    it.title == "应用" ->
                        fragments.add(makeApplicationFragment(it))
                    it.title == "报表" ->
                        fragments.add(makeStatementFragment(it))
                    it.title == "工作圈" ->
                        fragments.add(makeWorkMomentsFragment(it))
                    // The 今日 check also consults UIForm.getPageIndex for the node's pagecode. A
                    // page whose index is titled 今日 therefore becomes the business home tab even
                    // under another tab title.
                    it.title == "今日" ||
                    UIForm.getPageIndex(it.pagecode)?.title == "今日" ->
                        fragments.add(makeBusinessHomeFragment(it))
                    else -> fragments.add(makeFormFragment(it))
                }
            }
            // Returns the class-level list itself, so the caller and setupSysConfig see the same
            // entries.
            return fragments
        }

        val homePageNavigationList = getHomePage()
        if (!homePageNavigationList.isNullOrEmpty()) {
            // Only the first homepage node is used; any further nodes are ignored.
            fragments.add(makeBusinessHomeFragment(homePageNavigationList[0]))
        }
        fragments.add(makeMessageFragment())
        fragments.add(makeApplicationFragment())

        val reportPageNavigationList = getReportPages()
        if (!reportPageNavigationList.isNullOrEmpty()) {
            // Only the first report node becomes a tab, and no statement tab is added when there
            // are no report nodes.
            fragments.add(makeStatementFragment(reportPageNavigationList[0]))
        }
        return fragments
    }

    /**
     * Business home tab bound to the node's pagecode, with the title defaulting to 今日. The bundled
     * today drawables are used when the node has no icon or getDynamicIconDrawable returns null.
     */
    private fun makeBusinessHomeFragment(
        pageNavigationModel: PageNavigationModel
    ): Triple<String, Drawable, LazyTabViewPagerFragment2> {
        val fTag = pageNavigationModel.title ?: "今日"
        val icon = pageNavigationModel.icon?.let {
            getDynamicIconDrawable(it)
        } ?: getIconDrawable(R.drawable.ic_today_select, R.drawable.ic_today_not_select)
        val fragment = BusinessHomeFragment2().apply {
            pageCode = pageNavigationModel.pagecode
        }
        return Triple(fTag, icon, fragment)
    }

    /**
     * Message tab. With a node, the fragment is flagged as a message list page. Without one, as in
     * the fixed layout, the title defaults to 消息 and the bundled message icons are used.
     */
    private fun makeMessageFragment(
        pageNavigationModel: PageNavigationModel? = null
    ): Triple<String, Drawable, LazyTabViewPagerFragment2> {
        val fTag = pageNavigationModel?.title ?: "消息"
        val icon = pageNavigationModel?.icon?.let {
            getDynamicIconDrawable(it)
        } ?: getIconDrawable(R.drawable.ic_message_select, R.drawable.ic_message_not_select)
        val fragment = MessageFragment().apply {
            pageNavigationModel?.let { isMessageListPage = true }
            setFTag(fTag)
        }
        // The unread types span work, information-notice and store-performance messages, so the
        // badge reflects any unread message among them.
        val allTypes = (WorkMessage.msgTypes + InfomationNoticeMessage.msgTypes + StorePerformanceMessage.msgTypes)
        // The lookup is posted so it runs after the tab view has been set up with the pager; at
        // this point in initFragments the tab does not exist yet. The tab is found by the same
        // fTag string that is later returned as its title.
        findViewById<TabView>(R.id.hometab).post {
            val tabItemView = findViewById<TabView>(R.id.hometab).findTabWithTag(fTag)?.customView as? TabItemView
            tabItemView?.apply {
                // Sets the badge from the current unread count, then keeps it in step through an
                // observer registered under messageTab. That observer is removed only by
                // MessageUnReadCenter.removeAllObserver in onDestroy.
                updateTabNotice(MessageUnReadCenter.getUnreadMsgCount(allTypes), this)
                MessageUnReadCenter.addObserver("messageTab", allTypes) { msgObject ->
                    if (msgObject.hasUnread) {
                        iv_notice.visibility = View.VISIBLE
                    } else {
                        iv_notice.visibility = View.GONE
                    }
                }
            }
        }
        return Triple(fTag, icon, fragment)
    }

    /**
     * Customer message tab with two variants chosen by pagecode. native:appcontactspage yields a
     * contacts page whose badge is always hidden. Any other code yields a message page, which is
     * flagged as a customer page only for native:appcustomermessagelistpage.
     */
    private fun makeCustomerMessageFragment(
        pageNavigationModel: PageNavigationModel? = null
    ): Triple<String, Drawable, LazyTabViewPagerFragment2> {
        val fTag = pageNavigationModel?.title ?: "消息"
        val icon = pageNavigationModel?.icon?.let {
            getDynamicIconDrawable(it)
        } ?: getIconDrawable(R.drawable.ic_message_select, R.drawable.ic_message_not_select)

        val pageCode = pageNavigationModel?.pagecode ?: ""
        if (pageCode.isNotEmpty() && pageCode == "native:appcontactspage") {
            val fragment = CustomerMessageFragment().apply {
                setFTag(fTag)
                setContactsPage(true)
            }
            findViewById<TabView>(R.id.hometab).post {
                val tabItemView = findViewById<TabView>(R.id.hometab).findTabWithTag(fTag)?.customView as? TabView.TabItemView
                tabItemView?.let {
                    // The contacts tab never shows an unread badge; a count of 0 hides it.
                    updateTabNotice(0, it)
                }
            }
            return Triple(fTag, icon, fragment)
        } else {
            val fragment = CustomerMessageFragment().apply {
                if (pageCode.isNotEmpty() && pageCode == "native:appcustomermessagelistpage") {
                    setCustomerPage(true)
                }
                setFTag(fTag)
            }

            findViewById<TabView>(R.id.hometab).post {
                val tabItemView = findViewById<TabView>(R.id.hometab).findTabWithTag(fTag)?.customView as? TabItemView
                tabItemView?.apply {
                    // The fragment reports unread counts through this listener, and each report
                    // sets the badge directly.
                    fragment.setAppMsgListener(AppMsgListener { unreadCount ->
                        updateTabNotice(unreadCount, tabItemView)
                    })
                    // Without messagecontacts segment nodes, the same three message type lists as
                    // the message tab are watched. With them, every type known to
                    // CustomerMessageManager is watched.
                    val segmentList = getSegmentPage()
                    var msgTypes =
                        if (segmentList.isNullOrEmpty()) {
                            (WorkMessage.msgTypes + InfomationNoticeMessage.msgTypes + StorePerformanceMessage.msgTypes)
                        } else {
                            CustomerMessageManager.getAllMessageTypes().toTypedArray()
                        }
                    // The initial badge comes from the chosen types. The observer under
                    // CustomerMessageFragmentTab is added only when the tab is not selected at
                    // this moment, so a tab that is already selected relies on the fragment
                    // listener alone.
                    updateTabNotice(MessageUnReadCenter.getUnreadMsgCount(msgTypes), tabItemView).also {
                        if (!tabItemView.isSelected) {
                            MessageUnReadCenter.addObserver(
                                "CustomerMessageFragmentTab",
                                msgTypes
                            ) { result ->
                                if (result.hasUnread) {
                                    iv_notice.visibility = View.VISIBLE
                                } else {
                                    iv_notice.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
            return Triple(fTag, icon, fragment)
        }
    }

    /**
     * Application tab. Its badge starts from an asynchronous unread fetch through
     * AppMsgUnReadManager and then follows counts reported by the fragment's listener; whichever
     * reports last sets the badge.
     */
    private fun makeApplicationFragment(
        pageNavigationModel: PageNavigationModel? = null
    ): Triple<String, Drawable, LazyTabViewPagerFragment2> {
        val fTag = pageNavigationModel?.title ?: "应用"
        val icon = pageNavigationModel?.icon?.let {
            getDynamicIconDrawable(it)
        } ?: getIconDrawable(R.drawable.ic_select_application, R.drawable.ic_not_select_application)
        val fragment = ApplicationFragment().apply {
            setFTag(fTag)
        }
        findViewById<TabView>(R.id.hometab).post {
            val tabItemView = findViewById<TabView>(R.id.hometab).findTabWithTag(fTag)?.customView as? TabItemView
            tabItemView?.let {
                AppMsgUnReadManager.share(this@ViewPagerIndicatorActivity).fetchAppUnread(
                    object : AppMsgUnReadManager.CallBack {
                        override fun onUnreadCount(count: Int) {
                            updateTabNotice(count, it)
                        }
                    }
                )
                fragment.setAppMsgListener { unreadCount ->
                    updateTabNotice(unreadCount, it)
                }
            }
        }
        return Triple(fTag, icon, fragment)
    }

    /**
     * Shows the badge for any count above zero and hides it for zero or a negative count.
     */
    fun updateTabNotice(
        unreadCount: Int,
        tabItemView: TabItemView
    ) {
        if (unreadCount > 0) {
            tabItemView.iv_notice.visibility = View.VISIBLE
        } else {
            tabItemView.iv_notice.visibility = View.GONE
        }
    }

    /**
     * Statement tab: a FormFragment2 bound to the node's pagecode, titled 报表 by default, with the
     * statement icons as the fallback.
     */
    private fun makeStatementFragment(
        pageNavigationModel: PageNavigationModel
    ): Triple<String, Drawable, LazyTabViewPagerFragment2> {
        val fTag = pageNavigationModel.title ?: "报表"
        val icon = pageNavigationModel.icon?.let {
            getDynamicIconDrawable(it)
        } ?: getIconDrawable(R.drawable.ic_select_statement, R.drawable.ic_not_select_statement)
        val fragment = FormFragment2().apply {
            pageCode = pageNavigationModel.pagecode
        }
        return Triple(fTag, icon, fragment)
    }

    /**
     * Work-moments tab with the same FormFragment2 setup as the statement tab, differing only in
     * its default title and fallback icons.
     */
    private fun makeWorkMomentsFragment(
        pageNavigationModel: PageNavigationModel
    ): Triple<String, Drawable, LazyTabViewPagerFragment2> {
        val fTag = pageNavigationModel.title ?: "工作圈"
        val icon = pageNavigationModel.icon?.let {
            getDynamicIconDrawable(it)
        } ?: getIconDrawable(R.drawable.work_moments_select, R.drawable.work_moments_unselect)
        val fragment = FormFragment2().apply {
            pageCode = pageNavigationModel.pagecode
        }
        return Triple(fTag, icon, fragment)
    }

    /**
     * Generic tab for any other node. Unlike the other builders it has no fallback title or icon,
     * so the icon is null whenever getDynamicIconDrawable cannot build one. This is why the
     * triple's Drawable is nullable throughout.
     */
    private fun makeFormFragment(pageNavigationModel: PageNavigationModel): Triple<String, Drawable?, LazyTabViewPagerFragment2> {
        val fragment = FormFragment2().apply {
            pageCode = pageNavigationModel.pagecode
        }
        val fTag = pageNavigationModel.title
        val icon = pageNavigationModel.icon
        val iconDrawable = icon.let {
            getDynamicIconDrawable(icon)
        }
        return Triple(fTag, iconDrawable, fragment)
    }

    /**
     * Wraps two bundled drawables in a StateListDrawable so the tab icon swaps when the tab's
     * selected state changes. The two states are mutually exclusive, so the order they are added
     * in does not change which one matches.
     */
    private fun getIconDrawable(selectRes: Int, notSelectRes: Int): Drawable {
        val stateListDrawable = StateListDrawable()
        val selectDrawable = resources.getDrawable(selectRes)
        val notSelectDrawable = resources.getDrawable(notSelectRes)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_selected), notSelectDrawable)
        return stateListDrawable
    }

    /**
     * Builds a selected/unselected icon pair through IconDataManager. It returns null for an empty
     * name or when either bitmap is unavailable, which lets callers fall back to bundled
     * drawables.
     */
    @SuppressLint("ResourceAsColor")
    private fun getDynamicIconDrawable(iconName: String): Drawable? {

        if (TextUtils.isEmpty(iconName)) {
            return null
        }

        // Only the part before the first comma is used. Example: "home,extra" resolves to "home",
        // and a name without a comma is used whole.
        val iconFullName = if (iconName.contains(",")) {
            iconName.substring(0, iconName.indexOf(","))
        } else {
            iconName
        }

        // The selected state prefers a variant named with an -f suffix (home-f) in #517CE7 at size
        // 30. If that variant is missing, it falls back to the plain name in the same color.
        val selectedDrawable = IconDataManager.getIcon(
            this,
            "$iconFullName-f",
            ColorUtil.parseColor("#517CE7"),
            30
        ) ?: IconDataManager.getIcon(this, iconFullName, ColorUtil.parseColor("#517CE7"), 30)

        // The unselected state always uses the plain name, in #888A92 at size 30.
        val unSelectedDrawable = IconDataManager.getIcon(
            this,
            iconFullName,
            ColorUtil.parseColor("#888A92"),
            30
        )

        // Both states must exist; if either is missing, null is returned rather than a half-built
        // pair.
        if (selectedDrawable == null || unSelectedDrawable == null) {
            return null
        }

        val stateListDrawable = StateListDrawable()
        val bitmapDrawableSelected = BitmapDrawable(resources, selectedDrawable)
        val bitmapDrawableUnSelected = BitmapDrawable(resources, unSelectedDrawable)
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            bitmapDrawableSelected
        )
        stateListDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            bitmapDrawableUnSelected
        )
        return stateListDrawable
    }

    /**
     * Returns the navigation nodes under the configured home key for the current position. An
     * empty key returns null without a lookup. Any exception, including the one from !! when no
     * position is set, is printed and yields null.
     */
    private fun getTabPages(): List<PageNavigationModel>? {
        val pageKey = PageNavigation.getHomeKey()
        return if (pageKey.isNotEmpty()) try {
            PageNavigation.getNavigationNode(
                arrayOf(pageKey, UserInfo.getPosition()!!.positionID)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } else null
    }

    /**
     * Same lookup with the fixed homepage key; it is used only by the fixed layout when no home
     * key is configured.
     */
    private fun getHomePage(): List<PageNavigationModel>? {
        return try {
            PageNavigation.getNavigationNode(arrayOf("homepage", UserInfo.getPosition()!!.positionID))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same lookup with the fixed appReport key, feeding the optional statement tab.
     */
    private fun getReportPages(): List<PageNavigationModel>? {
        return try {
            PageNavigation.getNavigationNode(arrayOf("appReport", UserInfo.getPosition()!!.positionID))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Unlike the other lookups, a missing position becomes an empty position ID rather than an
     * exception, so the lookup is still attempted.
     */
    private fun getSegmentPage(): List<PageNavigationModel>? {
        return try {
            PageNavigation.getNavigationNode(arrayOf("messagecontacts", UserInfo.getPosition()?.positionID ?: ""))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Selects the tab whose tag equals the configured home page tag. A null or empty config, or a
     * tag that matches no tab, leaves the pager's default selection.
     */
    private fun initTabIndex() {
        val fTag = HomePageConfigGenerator.getHomePageConfig()
        if (fTag.isNullOrEmpty()) {
            return
        }
        val homeTab: TabView = findViewById<TabView>(R.id.hometab)
        homeTab.findTabWithTag(fTag)?.select()
    }

    //region 侧边栏
    private fun initSideNav() {
        initSideNavHeader()
        initSideNavList()
    }

    /**
     * Fills the drawer header with the account's user name and position name, each empty when
     * missing. Tapping the header opens PersonalActivity2 and closes the drawer.
     */
    private fun initSideNavHeader() {
        val headView: RelativeLayout = getNavigationHead()
        val userNameTv = headView.findViewById<TextView>(R.id.user_name)
        val userAccountTv = headView.findViewById<TextView>(R.id.user_account)
        val accountInfo = UserInfo.getAccountInfo()
        userNameTv.text = accountInfo?.userInfoName ?: ""
        val position = UserInfo.getPosition()
        userAccountTv.text = position?.positionName ?: ""
        headView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(p0: View?) {
                val intent = Intent(this@ViewPagerIndicatorActivity, PersonalActivity2::class.java)
                this@ViewPagerIndicatorActivity.startActivity(intent)
                this@ViewPagerIndicatorActivity.closeDrawer()
            }
        })
    }

    /**
     * Builds the drawer menu as NavListAdapter rows. Type 1 rows carry a translated nav_items
     * label and an icon; type 2 rows carry no label and icon -1. Row order is the optional
     * scan-login entry (index 15) with its type 2 row, then 2, 3, 4, 5, 13, a type 2 row, 7 only
     * while Tracing.isOn(), then 8, 9, 14, 10, 11 and 12.
     */
    private fun initSideNavList() {
        val listItems = arrayListOf<NavListAdapter.ItemContent>()
        val entInfo = UserInfoDB.getLastLoginEntInfo()
        //企业设置扫码登录开启时，显示扫码登录模块
        val scanLogin = entInfo?.supportqrcodelogin
        // Both "1" and "true" enable the scan-login entry. Any other value, or a missing
        // enterprise record, leaves it out.
        if (scanLogin == "1" || scanLogin == "true") {
            val itemName = resources.getStringArray(R.array.nav_items)[15].translate()
            listItems.add(
                NavListAdapter.ItemContent(
                    1,
                    itemName,
                    R.drawable.ic_nav_scan_login
                )
            )
            listItems.add(NavListAdapter.ItemContent(2, null, -1))
        }
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[2].translate(),
                R.drawable.ic_nav_send
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[3].translate(),
                R.drawable.ic_nav_sended
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[4].translate(),
                R.drawable.ic_nav_clear
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[5].translate(),
                R.drawable.ic_nav_update_offline
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[13].translate(),
                R.drawable.ic_nav_downloaded
            )
        )
        listItems.add(NavListAdapter.ItemContent(2, null, -1))
        if (Tracing.isOn()) {
            listItems.add(
                NavListAdapter.ItemContent(
                    1,
                    resources.getStringArray(R.array.nav_items)[7].translate(),
                    R.drawable.ic_nav_developer_setting
                )
            )
        }
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[8].translate(),
                R.drawable.ic_nav_setting
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[9].translate(),
                R.drawable.ic_nav_about
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[14].translate(),
                R.drawable.ic_nav_servicecenter
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[10].translate(),
                R.drawable.ic_nav_onlineservice
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[11].translate(),
                R.drawable.ic_nav_changepos
            )
        )
        listItems.add(
            NavListAdapter.ItemContent(
                1,
                resources.getStringArray(R.array.nav_items)[12].translate(),
                R.drawable.ic_nav_logout
            )
        )
        val adapter = NavListAdapter(listItems, this)
        val listView = getNavigationBody()
        listView.adapter = adapter
        // Clicks are dispatched by the row's label text rather than its position, so inserting or
        // removing optional rows does not shift the actions.
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = listItems[position]
            val itemName = item.itemName!!
            processItemEvent(itemName)
            // The drawer closes half a second after the action starts, whether or not that action
            // opened another screen.
            Handler().postDelayed({
                (findViewById<View>(R.id.main_drawer_layout) as HackyDrawerLayout).closeDrawers()
            }, 500)
        }
    }

    private fun processItemEvent(itemName: String) {
        val sqTips = arrayOf("暂无数据".translate(), "温馨提示：已发送的只保存最近两周的数据".translate())

        // Items are matched by their translated label, so these indices must match the ones used
        // in initSideNavList, and labels must be distinct.
        when (itemName) {
            // Index 2 opens the queue UI on its sending list and index 3 on its sent list. A label
            // that matches no branch does nothing.
            resources.getStringArray(R.array.nav_items)[2].translate() -> SendQueueService.showQueueUi(
                this@ViewPagerIndicatorActivity,
                "sending",
                sqTips
            )
            resources.getStringArray(R.array.nav_items)[3].translate() -> SendQueueService.showQueueUi(
                this@ViewPagerIndicatorActivity,
                "sendSuccess",
                sqTips
            )
            resources.getStringArray(R.array.nav_items)[4].translate() -> cleanCacheData()
            resources.getStringArray(R.array.nav_items)[5].translate() -> updateOfflineData()
            resources.getStringArray(R.array.nav_items)[7].translate() -> startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    SettingActivity::class.java
                )
            )
            resources.getStringArray(R.array.nav_items)[8].translate() -> startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    AdvancedSettingActivity::class.java
                )
            )
            resources.getStringArray(R.array.nav_items)[9].translate() -> startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    AboutActivity::class.java
                )
            )
            resources.getStringArray(R.array.nav_items)[10].translate() -> startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    OnlineServiceActivity::class.java
                )
            )
            // Index 11 opens the position picker and index 12 asks before logging out; both end in
            // a trip to the login screen when confirmed.
            resources.getStringArray(R.array.nav_items)[11].translate() -> showPositionExchange(
                this@ViewPagerIndicatorActivity,
                "选择岗位"
            )
            resources.getStringArray(R.array.nav_items)[12].translate() -> exit()
            resources.getStringArray(R.array.nav_items)[13].translate() -> startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    NetworkDetectionActivity::class.java
                )
            )
            resources.getStringArray(R.array.nav_items)[14].translate() ->startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    SupportCenterActivity::class.java
                )
            )
            resources.getStringArray(R.array.nav_items)[15].translate() -> startActivity(
                Intent(
                    this@ViewPagerIndicatorActivity,
                    ScanLoginActivity::class.java
                )
            )
        }
    }
    //endregion

    private fun setLogo() {
        // Loads the account photo into the header logo. The photo destructures into a node and a
        // local path, and nothing is requested if there is no account or either part is null or
        // empty. A failed download is ignored, leaving the current logo in place.
        val accountInfo = UserInfo.getAccountInfo() ?: return
        val (bnode, blocalPath) = accountInfo.photo
        if (bnode.isNullOrEmpty() || blocalPath.isNullOrEmpty()) return
        ImageMerchant.downloadImage(
            ImageURI.from(bnode, blocalPath),
            null,
            object : CompletionCallback<Bitmap> {
                override fun successHandler(result: Bitmap) {
                    setHeaderLogo(result)
                }

                override fun failHandler(exp: Exception) {
                }
            }
        )
    }

    /**
     * Engine tasks start from this call only when the notification permission check returns true.
     * Otherwise trulyStartServices is reached through onActivityResult for request code 4113.
     */
    private fun startServices() {
        if (EngineTaskManager.checkNotificationPermission(this))
            trulyStartServices()
    }

    /**
     * Rebuilds the engine task set and starts the engine service, with cleaETasks called before
     * any addETask. Example with LBS permission granted and Falcon enabled: FALCON_TRACK_TASK,
     * PRECISION_LOCATION_TASK and OFFLINE_UPDATE_TASK are added, plus ATTENDANCE_TASK when sign
     * data exists. Without LBS permission, only OFFLINE_UPDATE_TASK and the optional attendance
     * task are added.
     */
    private fun trulyStartServices() {
        // init tasks
        EngineTaskManager.cleaETasks()
        // 离线数据定时更新
        OfflineData.checkOfflineDataNeedIntevalUpdate()
        // 消息定时提醒
        if (SignRemindsDataGenerator.isExistSignData()) {
            EngineTaskManager.addETask(
                "ATTENDANCE_TASK",
                AttendanceTimerTask::class.java
            )
        }
        // 后台位置上报定位
        val checkLbsPermission = QuaroraLBSService.checkLbsPermission(this)
        // The Falcon track branch and the persistent-location branch are exclusive. The precision
        // location task is added in either case, as long as LBS permission is granted.
        if (checkLbsPermission.first) {
            if (FalconAPIRequest.isFalconTrackService()) {
                // 电池管理
                DeviceUtil.requestIgnoreBatteryOptimizations(this, false)
                // falcon config
                //判断是否已经开启高精度权限申请
                FalconTrackPermissionUtil.checkPermission(this) {
                    // The fifteen-minute alarm is scheduled only from the permission callback,
                    // while the upload task is registered immediately, independent of that
                    // callback.
                    FalconTrackServiceTaskAlarm.startFalconTrackServiceTask(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                }
                EngineTaskManager.addETask("FALCON_TRACK_TASK", FalconTrackUploadServiceTask::class.java)
            } else if (LocationConfigGenerator.needPersistentLocation(this)) {
                // 电池管理
                DeviceUtil.requestIgnoreBatteryOptimizations(this, false)
                EngineTaskManager.addETask(
                    "PERSISTENT_LOCATION_TASK",
                    PersistentLocTask::class.java
                )
                EngineTaskManager.addETask(
                    "LOCAL_LBS_REC_MGR_TASK",
                    LocalLbsRecMgrTask::class.java
                )
            }
            // 定位打卡定位
            EngineTaskManager.addETask(
                "PRECISION_LOCATION_TASK",
                PrecisionLocTask::class.java
            )
        }
        // 离线数据每分钟更新
        EngineTaskManager.addETask(
            "OFFLINE_UPDATE_TASK",
            OfflineUpdateInBgTask::class.java
        )
        // The bundle tells the engine service, under EXTRA_ENGINE_TARGET, which activity class
        // started it.
        val bundle = Bundle()
        bundle.putString(EXTRA_ENGINE_TARGET, ViewPagerIndicatorActivity::class.java.name)
        EngineTaskManager.startEngineService(this, bundle)
    }

    /**
     * Exceptions from stopping the service are printed and swallowed, so onDestroy still goes on
     * to unregister receivers.
     */
    fun stopService() {
        try {
            EngineTaskManager.stopEngineService(this)
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * Re-login that keeps the current position; an empty ID is passed when no position is set.
     */
    private fun reLoginWithCurrentPosId() {
        val posId = UserInfo.getPosition()?.positionID ?: ""
        reLoginWithPosId(posId)
    }

    /**
     * Records the chosen position for the next login and performs a non-real logout. It then opens
     * LoginActivity with the position ID as the positionLogin extra and finishes this screen.
     */
    private fun reLoginWithPosId(posId: String) {
        LoginOperation.makeLoginPositionInfo(posId)
        prepareGotoLoginActivity(false) {
            Intent(this, LoginActivity::class.java).apply {
                putExtra(LoginOperationConst.positionLogin, posId)
            }.also {
                startActivity(it)
                finish()
            }
        }
    }

    /**
     * Shared path to the login screen. It closes the drawer, creates a loading dialog, and runs go
     * only after logout completes and the dialog is closed. realLogout is true only from exit; the
     * re-login paths pass false.
     */
    private fun prepareGotoLoginActivity(realLogout: Boolean, go: (() -> Unit)) {
        closeDrawer()
        val dialog = ProgressDialog(this, getString(com.ixrenix.apaas.vm.R.string.app_loading_tip))
        LoginOperation(this).logout(realLogout) {
            dialog.closeProgress()
            go()
        }
    }

    private fun registerBroadcast() {
        // Refreshes the marquee when the send queue announces a change; other actions are ignored.
        sqReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == SendQueueBroadcastConstants.REFRESH_SENDQUEUE) {
                    refreshMarquee()
                }
            }
        }
        registerReceiver(sqReceiver, IntentFilter(SendQueueBroadcastConstants.REFRESH_SENDQUEUE))
        // An observer with an empty body; onDestroy removes it together with the others through
        // deleteObserver.
        GlobalObservable.addObserver(this, "onForeground") { }
    }

    /**
     * Each receiver is unregistered only while it is non-null and is then nulled, so a repeated
     * call does nothing.
     */
    fun unregisterBroadcasts() {
        sqReceiver?.let {
            unregisterReceiver(it)
            sqReceiver = null
        }
        msgReceiver?.let {
            unregisterReceiver(it)
            msgReceiver = null
        }
    }

    /**
     * Only the positive button clears caches and re-logs in. SlientUpgradeManager.cleanCache is
     * called as soon as clearCacheAndReLogin returns, which may be before the flush callback runs.
     */
    private fun cleanCacheData() {
        showAsk(getString(R.string.base_sf_ensure_clear_cache).translate()) { buttonType ->
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                clearCacheAndReLogin()
                SlientUpgradeManager.cleanCache()
            }
        }
    }

    private fun clearCacheAndReLogin() {
        openProgress("正在清除缓存数据".translate())
        // The position ID is read before flushing, so the re-login targets the position that was
        // active before the cache was cleared.
        val posId = UserInfo.getPosition()?.positionID ?: ""
        ClearCache.flush {
            closeProgress()
            reLoginWithPosId(posId)
        }
    }

    /**
     * Either opens the offline task panel or runs a manual offline check with a progress dialog
     * built here, depending on OfflineTaskPanel.isNewUI.
     */
    private fun updateOfflineData() {
        if (OfflineTaskPanel.isNewUI()) {
            OfflineTaskPanel.show(this)
        } else {
            OfflineData.checkOfflineDataManually(object : OfflineManagerUpdateCallback {

                // Created lazily on the first progress report, so no dialog appears before the
                // check reports progress.
                var dialog: MaterialDialog? = null

                // Example: a first report of (3, 10) builds a dialog showing (3/10) with 10 passed
                // as the progress total. Later reports only move the progress and rewrite that
                // text.
                override fun updateProgress(current: Int, total: Int) {
                    if (dialog == null) {
                        dialog = MaterialDialog.Builder(this@ViewPagerIndicatorActivity)
                            .content("数据更新中".translate() + "(" + current + "/" + total + ")")
                            .canceledOnTouchOutside(false)
                            .progress(true, total, true)
                            .show()
                    } else {
                        dialog!!.setProgress(current)
                        dialog!!.setContent("数据更新中".translate() + "(" + current + "/" + total + ")")
                    }
                }

                // A non-null exception dismisses any dialog and shows an error; null dismisses the
                // dialog and shows success.
                override fun updateProgressFinished(exp: Exception?) {
                    if (exp != null) {
                        dialog?.dismiss()
                        showError("更新失败")
                    } else {
                        dialog!!.dismiss()
                        showInfo("更新成功")
                    }
                }
            })
        }
    }

    /**
     * Confirms before a real logout. Any result other than NEGATIVE proceeds, after which
     * LoginActivity opens and this screen finishes.
     */
    private fun exit() {
        showTip(
            getString(R.string.base_sf_system_information).translate(),
            getString(R.string.base_sf_ensure_exit_system).translate(),
            getString(R.string.base_sf_yes).translate(),
            getString(R.string.base_sf_no).translate(),
            null
        ) { buttonType ->
            if (buttonType != TipDialog.ButtonType.NEGATIVE) {
                prepareGotoLoginActivity(true) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Lists every position of the account as positionName-orgName in account order, so a chosen
     * index maps straight back to positions. Nothing is shown unless both account info and a
     * current position exist.
     */
    private fun showPositionExchange(activity: Context, title: String?) {
        val accountInfo = UserInfo.getAccountInfo()
        val position = UserInfo.getPosition()
        if (accountInfo == null || position == null) {
            return
        }
        val positions = accountInfo.positions
        val posId = position.positionID
        val posArr = mutableListOf<String>()
        for (i in positions.indices) {
            val p = positions[i]
            posArr.add("${p.positionName}-${p.orgName}")
        }
        MaterialDialog.Builder(activity).title(title!!)
            .titleGravity(GravityEnum.CENTER)
            .contentColor(Color.BLACK)
            .backgroundColorRes(com.ixrenix.apaas.vm.R.color.gray)
            .canceledOnTouchOutside(false)
            .theme(Theme.LIGHT)
            .items(posArr)
            .itemsColor(Color.BLACK)
            .itemsCallbackSingleChoice(-1) { _, _, which, _ ->
                if (positions.size == 1) {
                    // With a single position there is nothing to switch to, so the choice is
                    // ignored; returning true accepts the selection either way.
                    return@itemsCallbackSingleChoice true
                }
                val selectedPosId = positions[which].positionID
                // Picking the current position does nothing; any other choice triggers a re-login
                // onto it.
                if (selectedPosId != posId) {
                    reLoginWithPosId(selectedPosId)
                }
                true
            }.show()
    }

    /**
     * Applies enterprise settings from the last login record: location setup, page-cache flags,
     * camera and Falcon flags, and whether application groups show their names.
     */
    private fun setupSysConfig() {
        var checkLbsPermission = QuaroraLBSService.checkLbsPermission(this)
        // With LBS permission, system location settings are checked and one location request is
        // made with default options. Without it, the permission dialog is shown only if it has not
        // been loaded before.
        if (checkLbsPermission.first) {
            QuaroraLBSService.checkSysLbsSettingAndSetup(this)
            QuaroraLBSService.doLocation(this, LbsOption()) { }
        } else if (!LbsPermissionFragment.getDialogLoaded(this)) {
            LbsPermissionFragment.startDialog(supportFragmentManager)
        }
        val entInfo = UserInfoDB.getLastLoginEntInfo()
        // Booleans become "1" or "0", and a missing enterprise record counts as "0" for both.
        val pageCache: String = if (entInfo?.enablepagecache == true) "1" else "0"
        val userPage = if (entInfo?.pagecachecustomizable == true) "1" else "0"
        // All three keys are rewritten when either stored flag is missing or differs. Example:
        // enablepagecache true and pagecachecustomizable false give 1 and 0. If the store already
        // holds syspagecache_enable=1 and usercache_enable=0, nothing is written; otherwise
        // allpagecache_enable is also set to 1.
        if (!(SPUtils.contains(this, "default", "syspagecache_enable")
                    && SPUtils.getString(
                this,
                "default",
                "syspagecache_enable",
                ""
            ) == pageCache
                    && SPUtils.contains(this, "default", "usercache_enable")
                    && SPUtils.getString(
                this,
                "default",
                "usercache_enable",
                ""
            ) == userPage)
        ) {
            Log.d(TAG, "pageCache enable $pageCache")
            SPUtils.putString(this, "default", "syspagecache_enable", pageCache)
            SPUtils.putString(this, "default", "usercache_enable", userPage)
            SPUtils.putString(this, "default", "allpagecache_enable", pageCache)
        }

        // 设置系统配置打开相机
        saveSysAppCamera(entInfo?.forcecamera == true)
        // 设置系统配置Falcon服务
        saveFalconConfig(entInfo?.startfalconservice == true)

        // Reset on every call before the group-name setting is resolved below.
        ApplicationFragment.SHOW_GRID_GROUP_NAME = false
        // A blank but non-null setting defers to the server: sys config is fetched, and the onoff
        // field of its GridGroupName JSON decides, with "1" showing names. A null or non-blank
        // value decides directly, showing names only for "1".
        if (entInfo?.showappsgroupname?.isBlank() == true) {
            val userLoginInfoOperation = UserLoginInfoOperation()
            userLoginInfoOperation.getSysConfig { errorCode ->
                val gridGrpConfig =
                    SPHelper.getString("USER_SYS_CONFIG", "GridGroupName", "")
                if (StringUtil.isNotBlank(gridGrpConfig)) {
                    try {
                        // Malformed JSON or a missing onoff key throws here and is printed without
                        // changing the tab.
                        val jsonObject = JSONObject(gridGrpConfig)
                        var onoff = jsonObject["onoff"].toString()
                        // Needs fragments already filled by initViewPager; if there is no
                        // application tab, nothing is refreshed.
                        val fragment = fragments.find { it.third is ApplicationFragment }
                        if (fragment != null) {
                            var applicationFragment = fragment.third as ApplicationFragment
                            applicationFragment.refreshShowTitleSetting("1" == onoff)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            try {
                Log.d(TAG, "show group name ${entInfo?.showappsgroupname}")
                val fragment = fragments.find { it.third is ApplicationFragment }
                if (fragment != null) {
                    var applicationFragment = fragment.third as ApplicationFragment
                    applicationFragment.refreshShowTitleSetting("1" == entInfo?.showappsgroupname)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the effective camera flag as a "1"/"0" string, separate from the boolean system and
     * user flags.
     */
    private fun saveAppCamera(trace: Boolean) {
        SPUtils.putString(
            this,
            "default",
            "enable_appcamera",
            if (trace) "1" else "0"
        )
    }

    private fun saveSysAppCamera(isChecked: Boolean) {
        SPUtils.putBoolean(
            this,
            "default",
            "sys_enable_appcamera",
            isChecked
        )
        // The effective flag is on when either the enterprise or the user enables it. Example:
        // system false with user true stores "1".
        saveAppCamera(isChecked || getUserAppCameraValue())
    }

    private fun saveFalconConfig(isStart: Boolean) {
        SPUtils.putBoolean(this, "default", "sys_enable_falcon_service", isStart)
    }

    private fun getUserAppCameraValue(): Boolean {
        return SPUtils.getBoolean(
            this,
            "default",
            "user_enable_appcamera",
            false
        )
    }

    /**
     * Reads the flag that setupSysConfig has just written through saveFalconConfig, and requests
     * the Falcon URI only when that flag is on.
     */
    private fun initFalconAPIData() {
        val isStartFalcon = SPUtils.getBoolean(
            this,
            "default",
            "sys_enable_falcon_service",
            false
        )
        if (isStartFalcon)
            FalconAPIRequest.falconURIRequest()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards every permission result to PermissionRequestUtil after the default handling.
        PermissionRequestUtil.handlePermissionResultsAndReset(
            requestCode,
            permissions,
            grantResults
        )
    }
}
