/*
 * Backs a form section that shows a list of cost entries built from page navigation data. The list
 * starts empty, and viewDidLoad pushes it to the FormCostManage view. updateMenuValue converts
 * each PageNavigationModel into a CostBean, stores the list and refreshes the view.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.quarora.form.costmanager.bean.CostBean
import com.ixrenix.quarora.form.costmanager.form.FormCostManage

class ExpenseManageViewModel : FormViewModel(), NavigationMenuProtocol {

    private var dataSource: List<CostBean> = ArrayList()
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context?): FormViewBehavior<*> {
        // A null context throws here.
        return FormCostManage(context!!)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        updateView()
    }

    private fun updateView() {
        behavior?.refresh(FormViewData(this.dataSource))
    }

    override fun updateMenuValue(menuData: List<Any>) {
        // An empty menu is ignored, so the previously shown list stays.
        if (menuData.isNotEmpty()) {
            val list = mutableListOf<CostBean>()
            // Unchecked cast: an element that is not a PageNavigationModel throws only when it is
            // reached in the loop.
            for (model in (menuData as List<PageNavigationModel>)) {
                val bean = CostBean().apply {
                    title = model.title
                    pageCode = model.pagecode
                    resIcon = model.icon
                    description = model.description
                }
                list.add(bean)
            }
            // The whole list is replaced, not merged, before the view refresh.
            this.dataSource = list
            updateView()
        }
    }
}
