/*
 * Configures the shared work report base for the user's own reports: report type "1" and the
 * matching load and refresh events.
 */
package com.ixrenix.quarora.form.viewmodel;

import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class WorkReportSendViewModel extends AbstractWorkReportViewModel {

    @Override
    public EventTriggerBean getRefreshEvent() {
        return getEvent("refreshMineWorkReport");
    }

    @Override
    public EventTriggerBean getEventNodeModel() {
        return getEvent("getMineWorkReport");
    }

    @Override
    public String getReportType() {
        return "1";
    }
}
