package com.ixrenix.apaas.vm.scene.report

import com.google.gson.JsonArray
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.service.business.ReportAPIRequest
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.scene.report.bean.ReportPageBean

/**
 * 一屏报表页面: before the page is built, fetches the report fragments its descriptions name and
 * merges them into the page template; without them the template is shown as it is.
 */
class FormReportPage(private val reportPageBean: ReportPageBean) : FormPage2(reportPageBean) {

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        val codes = reportPageBean.reportDescList.map { it.descCode }.toTypedArray()
        Dispatcher.thread {
            val fragments = try {
                ReportAPIRequest.getReportFragments(taskRequest, codes).dataAsJson().asJsonArray
            } catch (e: Exception) {
                e.printStackTrace()
                JsonArray()
            }
            Dispatcher.main {
                reportPageBean.modifyPage(fragments)
                completionCallback()
            }
        }
    }
}
