/*
 * Registers the app's native components with the host framework's singleton registries: form
 * widget keys are mapped to a model class name and a view-model class name, and message type codes
 * are mapped to detail controller class names. register() is the only entry point and runs widget,
 * controller and then independent-view registration in that order. Every class is passed as a
 * fully qualified name string built by the helper methods. The compiler therefore does not check
 * that these classes exist, so renaming or moving one of them means editing the matching string
 * here.
 */
package com.ixrenix.quarora;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.service.WidgetRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;

public class NativeRegister {

    public static void register() {
        registerWidget();
        registerController();
        registerIndependentView();
    }
    private static void registerController() {
        // Each call links a whole array of message type codes to one controller class name, so
        // every code in an array opens the same detail controller; the codes must stay exactly as
        // the message source sends them.
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"3001", "3002", "3003"}, "com.ixrenix.quarora.controller.WorkReportDetailController");
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"4001"}, "com.ixrenix.quarora.controller.NoticeDetailController");
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"5001", "5002", "5003", "5004"}, "com.ixrenix.quarora.controller.StorePerformanceDetailController");
    }

    /**
     * Each entry pairs a widget key string with a model class name and a view-model class name.
     * Keys with no app-specific model use getDefaultModelClass(), the framework's generic
     * ControlBean. Keys may share a model while keeping separate view models, as the receive and
     * send report entries do with AbstractWorkReportBean.
     */
    private static void registerWidget() {
        //门店考勤打卡
        WidgetRegister.INSTANCE.register("quarora_attence", getAppModelClass("AttenceBean"), getAppVMClass("AttenceViewModel"));
        //门店工作轨迹
        WidgetRegister.INSTANCE.register("timeline", getAppModelClass("TimeLineBean"), getAppVMClass("TimeLineViewModel"));
        // The attendance record widget has no model of its own, so only its view model comes from
        // the app package.
        WidgetRegister.INSTANCE.register("quarora_attence_record", getDefaultModelClass(), getAppVMClass("AttenceRecordViewModel"));
        //个人中心
        WidgetRegister.INSTANCE.register("personal_page", getDefaultModelClass(), getAppVMClass("PersonalViewModel"));
        // 收件箱
        WidgetRegister.INSTANCE.register("receiveReport", getAppModelClass("AbstractWorkReportBean"), getAppVMClass("WorkReportReceiveViewModel"));
        // 发件箱
        WidgetRegister.INSTANCE.register("sendReport", getAppModelClass("AbstractWorkReportBean"), getAppVMClass("WorkReportSendViewModel"));
        // 日报明细
        WidgetRegister.INSTANCE.register("reportDetail", getDefaultModelClass(), getAppVMClass("WorkReportDetailViewModel"));
        // 写日报
        WidgetRegister.INSTANCE.register("writeDailyReport", getAppModelClass("WriteWorkReportBean"), getAppVMClass("WriteWorkReportViewModel"));
        //坐标轨迹
        WidgetRegister.INSTANCE.register("track", getAppModelClass("TrackMapBean"), getAppVMClass("TrackMapViewModel"));
        //费用申请
        WidgetRegister.INSTANCE.register("affairlistnav", getDefaultModelClass(), getAppVMClass("ExpenseManageViewModel"));
        // 连续扫描
        WidgetRegister.INSTANCE.register("continuescan", getAppModelClass("ContinueScanBean"), getAppVMClass("ContinueScanViewModel"));
        //扫一扫
        WidgetRegister.INSTANCE.register("scanner", getAppModelClass("FormScannerBean"), getAppVMClass("FormScannerViewModel"));
        //抄送人选择
        WidgetRegister.INSTANCE.register("recipient", getDefaultModelClass(), getAppVMClass("RecipientViewModel"));
        //组织选择
        WidgetRegister.INSTANCE.register("organization", getDefaultModelClass(), getAppVMClass("OrganizationViewModel"));
        //二维码
        WidgetRegister.INSTANCE.register("graphiccode", getAppModelClass("GraphicCodeBean"), getAppVMClass("GraphicCodeViewModel"));
        //数据树
        WidgetRegister.INSTANCE.register("datatree", getAppModelClass("DataTreeBean"), getAppVMClass("DataTreeViewModel"));
        //工作圈
        WidgetRegister.INSTANCE.register("workmoments", getAppModelClass("WorkMomentsBean"), getAppVMClass("WorkMomentsViewModel"));
        //工作圈设置控件
        WidgetRegister.INSTANCE.register("workmomentssetting", getAppModelClass("WorkMomentsSettingBean"), getAppVMClass("WorkMomentsSettingViewModel"));
        //表单单选下拉
        WidgetRegister.INSTANCE.register("picklist", getAppModelClass("FormPickListBean"), getAppVMClass("FormPickListViewModel"));
        //数字输入框
        WidgetRegister.INSTANCE.register("number", getAppModelClass("FormNumberBean"), getAppVMClass("NumberViewModel"));
        //范围数字输入框
        WidgetRegister.INSTANCE.register("numberinputrange", getAppModelClass("NumberInputRangeBean"), getAppVMClass("NumberInputRangeViewModel"));
        //级联选择器
        WidgetRegister.INSTANCE.register("cascade", getAppModelClass("FormCascadeBean"), getAppVMClass("FormCascadeViewModel"));
        //分组列表
        WidgetRegister.INSTANCE.register("grouplist", getAppModelClass("GroupListBean"), getAppVMClass("GroupListViewModel"));
        //WebView
        WidgetRegister.INSTANCE.register("webview", getAppModelClass("WebViewerBean"), getAppVMClass("WebViewerViewModel"));
        //日历控件
        WidgetRegister.INSTANCE.register("calendar", getAppModelClass("CalendarBean"), getAppVMClass("CalendarViewModel"));
        //标签分类选择器
        WidgetRegister.INSTANCE.register("tagselector", getAppModelClass("FormTagSelectorBean"), getAppVMClass("FormTagSelectorViewModel"));
        //图片浏览
        WidgetRegister.INSTANCE.register("imagebrowse", getAppModelClass("ImageBrowseBean"), getAppVMClass("ImageBrowseViewModel"));
        // The timeline row widget also keeps the generic ControlBean model and supplies only its
        // own view model.
        WidgetRegister.INSTANCE.register("timelinerow", getDefaultModelClass(), getAppVMClass("FormTimeLineRowViewModel"));
    }

    /**
     * Only adds the package prefix. For example, "AttenceViewModel" becomes
     * "com.ixrenix.quarora.form.viewmodel.AttenceViewModel".
     */
    private static String getAppVMClass(String vmClass) {
        return "com.ixrenix.quarora.form.viewmodel." + vmClass;
    }

    /**
     * Builds a class name under the app's form.model package: "TimeLineBean" becomes
     * "com.ixrenix.quarora.form.model.TimeLineBean". TextUtils.isEmpty is true for null as well as
     * empty text, so getAppModelClass(null) falls back to the framework ControlBean name instead
     * of producing a bare package prefix.
     */
    private static String getAppModelClass(String modelClass) {
        if (TextUtils.isEmpty(modelClass)) {
            return getDefaultModelClass();
        }
        return "com.ixrenix.quarora.form.model." + modelClass;
    }

    /**
     * Generic framework bean name, used directly by widgets that need no app-specific model and as
     * the fallback inside getAppModelClass.
     */
    private static String getDefaultModelClass() {
        return "com.ixrenix.apaas.base.component.bean.ControlBean";
    }

    private static void registerIndependentView() {
    }
}
