/*
 * Configures the shared work report base for received reports: report type "2" and the
 * received-report load and refresh events.
 */
package com.ixrenix.quarora.form.viewmodel;

import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class WorkReportReceiveViewModel extends AbstractWorkReportViewModel {

    @Override
    public EventTriggerBean getRefreshEvent() {
        return getEvent("refreshReceivedWorkReport");
    }

    @Override
    public EventTriggerBean getEventNodeModel() {
        return getEvent("getReceivedWorkReport");
    }

    @Override
    public String getReportType() {
        return "2";
    }
}
