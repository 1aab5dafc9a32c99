/*
 * Sets up the form and page engine when the app starts. It gives the widget model manager one
 * downloader per media kind and hooks into user login, logout and cache clearing. It registers
 * page types, action handlers, a UI fly-code script and a table that maps widget type keys to
 * model and view model class names. The only state it keeps between calls is the merchant module:
 * login creates it, and logout and cache clearing call it. Handlers and widgets are registered by
 * fully qualified class name strings, so the compiler does not check that a name points to a real
 * class.
 */
package com.ixrenix.apaas.vm

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.service.WidgetRegister
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.servicese.clearcache.Clear
import com.ixrenix.apaas.servicese.clearcache.ClearCacheRegister
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleRegister
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.vm.form.FormAttachmentDownloader
import com.ixrenix.apaas.vm.form.FormPhotoDownloader
import com.ixrenix.apaas.vm.form.FormRichTextDownloader
import com.ixrenix.apaas.vm.form.FormShortVideoDownloader
import com.ixrenix.apaas.vm.form.FormWebViewFileDownloader
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPage
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPageActivity2
import com.ixrenix.apaas.vm.scene.flowPage.bean.FlowPageBean
import com.ixrenix.apaas.vm.scene.popview.CloseSubviewHandler
import com.ixrenix.apaas.vm.scene.popview.FormPopViewViewModel
import com.ixrenix.apaas.vm.scene.popview.PopSubviewHandler
import com.ixrenix.apaas.vm.scene.popview.bean.CloseSubviewBean
import com.ixrenix.apaas.vm.scene.popview.bean.FormPopViewBean
import com.ixrenix.apaas.vm.scene.popview.bean.PopSubviewBean
import com.ixrenix.apaas.vm.scene.print.PrintBean
import com.ixrenix.apaas.vm.scene.print.PrintHandler
import com.ixrenix.apaas.vm.scene.receipt.beanhandler.ReceiptBean
import com.ixrenix.apaas.vm.scene.receipt.beanhandler.ReceiptHandler
import com.ixrenix.apaas.vm.scene.report.FormReportPage
import com.ixrenix.apaas.vm.scene.report.ReportImp
import com.ixrenix.apaas.vm.scene.report.bean.RPConditionRequestBean
import com.ixrenix.apaas.vm.scene.report.bean.RPDatarequestBean
import com.ixrenix.apaas.vm.scene.report.bean.ReportPageBean
import com.ixrenix.apaas.vm.scene.report.handler.RPConditionRequestHandler
import com.ixrenix.apaas.vm.scene.report.handler.RPDatarequestHandler
import com.ixrenix.apaas.vm.scene.share.ShareBean
import com.ixrenix.apaas.vm.scene.share.ShareHandler
import com.ixrenix.apaas.widget.service.ImagerMerchantModule
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager

/**
 * Singleton that holds the startup wiring and the one mutable field shared by the login, logout
 * and clear-cache callbacks.
 */
object VMService {

    /**
     * Null until the first login, and replaced with a fresh instance on every login. Logout does
     * not set it back to null, so a later cache clear still reaches the last instance.
     */
    private var imagerMerchantModule: ImagerMerchantModule? = null

    /**
     * Does nothing but register things and configure the manager. The login, logout and
     * clear-cache logic only runs later, when those registered callbacks fire.
     */
    fun startup() {
        // The manager gets the application context first. It then gets one downloader each for
        // photos, attachments, rich text, web view files and short videos.
        QuaroraWidgetModelManager.init(ApplicationContext.context);
        QuaroraWidgetModelManager.setPhotoDownloader(FormPhotoDownloader());
        QuaroraWidgetModelManager.setAttchmentDownloader(FormAttachmentDownloader());
        QuaroraWidgetModelManager.setRichTextDownloader(FormRichTextDownloader());
        QuaroraWidgetModelManager.setWebViewFileDownloader(FormWebViewFileDownloader());
        QuaroraWidgetModelManager.setShortVideoDownloader(FormShortVideoDownloader());

        // The anonymous listener captures nothing from startup. It reads the current user and the
        // shared field each time a lifecycle event arrives.
        ServiceLifecycleRegister.register(object : ServiceLifecycle {

            override fun onUserLogin() {
                // The same user id sets the manager's storage path root and is passed to the
                // merchant module, so both work per user.
                val userId = UserInfo.userUniqueID
                QuaroraWidgetModelManager.setPathRoot(ApplicationContext.context,userId)

                // A new module is created on every login. Any earlier instance is simply dropped
                // here and is not logged out by this code.
                imagerMerchantModule = ImagerMerchantModule()
                // Tells the instance assigned on the line above which user has just logged in.
                imagerMerchantModule!!.onUserLogIn(userId)//通知
            }

            override fun onUserLogout() {
                // Tears down the widget model manager on logout. The next login sets its path root
                // again for the new user.
                QuaroraWidgetModelManager.onDestory()
                // Safe call: if no login has happened yet the field is null and nothing runs.
                imagerMerchantModule?.onUserLogOut()
            }
        })
        // Before the first login this callback has no effect, because the module field is still
        // null.
        ClearCacheRegister.register(object : Clear {
            override fun run() {
                imagerMerchantModule?.onClearCache()
            }
        })

        //注册form page相关
        PageTypeFactory.register("3", FlowPageBean::class.java, FormFlowPage::class.java, FormFlowPageActivity2::class.java)

        //注册handler
        ActionRegister.register(
                "popsubview",
                PopSubviewBean::class.java.name,
                PopSubviewHandler::class.java.name
        )
        // Pairs with the "popsubview" action registered just above: one opens a subview and this
        // one closes it, each with its own bean and handler.
        ActionRegister.register(
                "closesubview",
                CloseSubviewBean::class.java.name,
                CloseSubviewHandler::class.java.name
        )

        // "popview" goes to the widget registry, not the action registry, even though it sits
        // among action registrations; it maps the key to a bean and a view model.
        WidgetRegister.register(
                "popview",
                FormPopViewBean::class.java.name,
                FormPopViewViewModel::class.java.name
        )

        // Action keys map a bean class name to a handler class name, the same shape as the subview
        // actions above.
        ActionRegister.register(
                "print",
                PrintBean::class.java.name,
                PrintHandler::class.java.name
        )

        // Registers the "share" action key with its bean and handler class names.
        ActionRegister.register(
                "share",
                ShareBean::class.java.name,
                ShareHandler::class.java.name
        )

        // One of two report page actions, together with "rp_conditionrequest" below; their
        // handlers live in the report handler package.
        ActionRegister.register(
                "rp_datarequest",
                RPDatarequestBean::class.java.name,
                RPDatarequestHandler::class.java.name
        )

        // Registers the second report page action, "rp_conditionrequest", with its bean and
        // handler class names.
        ActionRegister.register(
                "rp_conditionrequest",
                RPConditionRequestBean::class.java.name,
                RPConditionRequestHandler::class.java.name
        )

        //注册report page相关
        PageTypeFactory.register(
                "201",
                ReportPageBean::class.java,
                FormReportPage::class.java,
                FormPageActivity2::class.java
        )

        // Page type "7" maps to exactly the same bean, page and activity as type "201" above, so
        // both codes open the same report page. Flow page type "3" uses FormFlowPageActivity2
        // instead of FormPageActivity2.
        PageTypeFactory.register(
                "7",
                ReportPageBean::class.java, FormReportPage::class.java,
                FormPageActivity2::class.java
        )

        // Registers the report implementation by class name and then its script under the key
        // "ReportScript", so report pages can reach both through the fly-code operation.
        UIFlyCodeBizOperation.registerUIFlyCodeImp(ReportImp::class.java.name)
        UIFlyCodeBizOperation.registerUIFlyCodeScript("ReportScript", ReportImp.script)

        // Registers the "receipt" action key with its bean and handler class names.
        ActionRegister.register(
                "receipt",
                ReceiptBean::class.java.name,
                ReceiptHandler::class.java.name
        )

        // Widget registration comes last and uses the name-building helpers below instead of class
        // literals.
        registerPlatformWidget()
    }

    /**
     * Maps each widget type key to a model class name and a view model class name built from short
     * names. Several keys reuse classes: "text" and "distance", "fragmenteditor" and
     * "dynamicpanel", "searchbar" and "filtertextinput", "dropdownbox" and "filterdropdownbox",
     * and "datepicker", "date" and "filterdatepicker".
     */
    private fun registerPlatformWidget() {
        // Both keys build to the same pair, for example
        // "com.ixrenix.apaas.vm.model.widget.FormTextBean" with
        // "com.ixrenix.apaas.vm.viewmodel.FormTextViewModel".
        WidgetRegister.register("text", getModelClass("FormTextBean"), getViewModelClass("FormTextViewModel"))
        WidgetRegister.register("distance", getModelClass("FormTextBean"), getViewModelClass("FormTextViewModel"))
        WidgetRegister.register("list", getModelClass("FormNormalListBean"), getViewModelClass("FormListViewModel"))
        WidgetRegister.register("filter", getModelClass("FormFilterBean"), getViewModelClass("FormFilterViewModel"))
        WidgetRegister.register("searchbar", getModelClass("FormSearchBarBean"), getViewModelClass("FormSearchBarViewModel"))
        WidgetRegister.register("icon", getModelClass("FormIconBean"), getViewModelClass("FormIconViewModel"))
        // "fragmenteditor" and "dynamicpanel" (next line) share both the bean and the view model.
        WidgetRegister.register("fragmenteditor", getModelClass("FormFragmentEditorBean"), getViewModelClass("FormFragmentEditorViewModel"))
        WidgetRegister.register("dynamicpanel", getModelClass("FormFragmentEditorBean"), getViewModelClass("FormFragmentEditorViewModel"))
        WidgetRegister.register("textinput", getModelClass("FormTextInputBean"), getViewModelClass("FormTextInputViewModel"))
        WidgetRegister.register("textinputarea", getModelClass("FormTextInputAreaBean"), getViewModelClass("FormTextInputAreaViewModel"))
        WidgetRegister.register("switch", getModelClass("FormSwitchBean"), getViewModelClass("FormSwitchViewModel"))
        WidgetRegister.register("button", getModelClass("FormButtonBean"), getViewModelClass("FormButtonViewModel"))
        WidgetRegister.register("datepicker", getModelClass("FormDatePickerBean"), getViewModelClass("FormDatePickerViewModel"))
        WidgetRegister.register("dropdownbox", getModelClass("FormDropdownListBean"), getViewModelClass("FormDropdownListViewModel"))
        WidgetRegister.register("functionmenu", getModelClass("FormFunctionMenuBean"), getViewModelClass("FormFunctionMenuViewModel"))
        // The view model short name here, FormNuLocViewModel, does not follow the bean name, so it
        // must be kept exactly as written.
        WidgetRegister.register("location", getModelClass("FormLocationBean"), getViewModelClass("FormNuLocViewModel"))
        WidgetRegister.register("report", getModelClass("FormReportBean"), getViewModelClass("FormReportViewModel"))

        // This and "daterange" below use view model names (FormAccordionExViewModel,
        // FormNewDateRangeViewModel) that differ from their bean names.
        WidgetRegister.register("accordion", getModelClass("FormAccordionBean"), getViewModelClass("FormAccordionExViewModel"))
        WidgetRegister.register("dynamictext", getModelClass("FormDynamicTextBean"), getViewModelClass("FormDynamicTextViewModel"))
        WidgetRegister.register("photo", getModelClass("FormPhotoBean"), getViewModelClass("FormPhotoViewModel"))
        WidgetRegister.register("shortvideo", getModelClass("FormShortVideoBean"), getViewModelClass("FormShortVideoViewModel"))
        WidgetRegister.register("attachment", getModelClass("FormAttachmentBean"), getViewModelClass("FormAttachmentViewModel"))
        WidgetRegister.register("selectbox", getModelClass("FormSelectBoxBean"), getViewModelClass("FormSelectBoxViewModel"))
        WidgetRegister.register("address", getModelClass("FormAddressBean"), getViewModelClass("FormAddressViewModel"))
        WidgetRegister.register("phonenumber", getModelClass("FormPhoneNumberBean"), getViewModelClass("FormPhoneNumberViewModel"))
        WidgetRegister.register("table", getModelClass("FormXWTableBean"), getViewModelClass("FormXWTableViewModel"))

        WidgetRegister.register("checkbutton", getModelClass("FormCheckButtonBean"), getViewModelClass("FormCheckButtonViewModel"))
        WidgetRegister.register("tabboard", getModelClass("FormTabBoardBean"), getViewModelClass("FormTabBoardViewModel"))
        WidgetRegister.register("image", getModelClass("FormImageBean"), getViewModelClass("FormImageViewModel"))
        WidgetRegister.register("sectionlist", getModelClass("FormSectionListBean"), getViewModelClass("FormSectionListViewModel"))
        WidgetRegister.register("currency", getModelClass("FormCurrencyBean"), getViewModelClass("FormCurrencyViewModel"))
        WidgetRegister.register("daterange", getModelClass("FormDateRangeBean"), getViewModelClass("FormNewDateRangeViewModel"))
        WidgetRegister.register("menu", getModelClass("FormMenuBean"), getViewModelClass("FormMenuViewModel"))
        WidgetRegister.register("menuitem", getModelClass("FormMenuItemBean"), getViewModelClass("FormMenuItemViewModel"))
        WidgetRegister.register("periodicpicker", getModelClass("FormPeriodicPickerBean"), getViewModelClass("FormPeriodicPickerViewModel"))
        WidgetRegister.register("buttongroup", getModelClass("FormButtonGroupBean"), getViewModelClass("FormButtonGroupViewModel"))
        WidgetRegister.register("buttongroupitem", getModelClass("FormButtonGroupItemBean"), getViewModelClass("FormButtonGroupItemViewModel"))
        // "sign", "scan" and "filteradvancesearch" have no widget-specific bean and use the
        // generic ControlBean from getDefaultModelClass.
        WidgetRegister.register("sign", getDefaultModelClass(), getViewModelClass("FormSignViewModel"))

        // The view model short name is FormLayoutModel, without the ViewModel suffix, but it is
        // still built under the viewmodel package.
        WidgetRegister.register("layout", getModelClass("FormLayoutBean"), getViewModelClass("FormLayoutModel"))
        // Reuses the layout bean but pairs it with a view model of its own.
        WidgetRegister.register("tabboardcontent", getModelClass("FormLayoutBean"), getViewModelClass("FormTabBoardContentViewModel"))
        WidgetRegister.register("panel", getModelClass("FormPanelBean"), getViewModelClass("FormPanelViewModel"))

        WidgetRegister.register("row", getModelClass("FormRowBean"), getViewModelClass("FormRowViewModel"))

        // This key and the two after it are filter and date aliases that reuse the search bar,
        // dropdown and date picker classes.
        WidgetRegister.register("filtertextinput", getModelClass("FormSearchBarBean"), getViewModelClass("FormSearchBarViewModel"))
        WidgetRegister.register("filterdropdownbox", getModelClass("FormDropdownListBean"), getViewModelClass("FormDropdownListViewModel"))
        WidgetRegister.register("date", getModelClass("FormDatePickerBean"), getViewModelClass("FormDatePickerViewModel"))

        WidgetRegister.register("filterdatepicker", getModelClass("FormDatePickerBean"), getViewModelClass("FormDatePickerViewModel"))
        WidgetRegister.register("sortbutton", getModelClass("FormSortButtonBean"), getViewModelClass("FormSortButtonViewModel"))
        WidgetRegister.register("scan", getDefaultModelClass(), getViewModelClass("FormScanViewModel"))
        WidgetRegister.register("filtersort", getModelClass("FormFilterSortBean"), getViewModelClass("FormFilterSortViewModel"))
        WidgetRegister.register("filteradvancesearch", getDefaultModelClass(), getViewModelClass("FormFilterAdvanceSearchViewModel"))

        WidgetRegister.register("interactivewebview", getModelClass("FormInteractiveBean"), getViewModelClass("FormInteractiveViewModel"))
        WidgetRegister.register("ultrawebview", getModelClass("FormUltraWebBean"), getViewModelClass("FormUltraWebViewModel"))

        WidgetRegister.register("xcprogress", getModelClass("FormXcProgressBean"), getViewModelClass("FormXcProgressViewModel"))
        WidgetRegister.register("xcpie", getModelClass("FormXcPieBean"), getViewModelClass("FormXcPieViewModel"))
        WidgetRegister.register("xcbar", getModelClass("FormXcBarBean"), getViewModelClass("FormXcBarViewModel"))
        WidgetRegister.register("xclinebar", getModelClass("FormXcLineBarBean"), getViewModelClass("FormXcLineBarViewModel"))

        WidgetRegister.register("richtexteditor", getModelClass("FormRichTextEditorBean"), getViewModelClass("FormRichTextEditorViewModel"))
        WidgetRegister.register("reorderlist", getModelClass("FormReorderListBean"), getViewModelClass("FormReorderListViewModel"))
        // Reuses FormTextBean, the same bean as "text", with a table-title view model of its own.
        WidgetRegister.register("tabletitle", getModelClass("FormTextBean"), getViewModelClass("FormTableTitleViewModel"))
        
        // 人员/对象选择字段
        WidgetRegister.register("memberpicker", getModelClass("FormMemberPickerBean"), getViewModelClass("FormMemberPickerViewModel"))
        // Same pattern as "memberpicker" above: a picker bean paired with its own view model.
        WidgetRegister.register("objpicker", getModelClass("FormObjPickerBean"), getViewModelClass("FormObjPickerViewModel"))
    }

    /**
     * For example, "FormTextViewModel" becomes "com.ixrenix.apaas.vm.viewmodel.FormTextViewModel".
     */
    private fun getViewModelClass(className: String): String {
        // Only joins strings. It never checks that the class exists, so a wrong short name shows
        // up only when the registry tries to use the name.
        return "com.ixrenix.apaas.vm.viewmodel.$className"
    }

    /**
     * For example, "FormTextBean" becomes "com.ixrenix.apaas.vm.model.widget.FormTextBean".
     */
    private fun getModelClass(className: String): String {
        // Only joins strings, like getViewModelClass. Model beans come from a different package
        // than view models.
        return "com.ixrenix.apaas.vm.model.widget.$className"
    }

    /**
     * Unlike getModelClass, this returns a fixed class from the base component bean package and
     * takes no short name.
     */
    private fun getDefaultModelClass() = "com.ixrenix.apaas.base.component.bean.ControlBean"
}
