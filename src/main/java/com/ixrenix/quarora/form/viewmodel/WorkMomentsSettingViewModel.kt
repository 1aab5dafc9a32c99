package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.view.WorkMomentsSettingView

/**
 * The work-moments tab setting (`workmomentssetting`): the dimensions (rows with dimensionid and
 * dimensionname, as the work-moments tabs read them) split into the ones shown, in their order
 * (rows with selected "1"), and the others. Tags are moved, removed from and added to the shown
 * list in the view; the value is the shown rows in their new order, each with its seq.
 */
class WorkMomentsSettingViewModel : FormControlViewModel(), ComplexValueProtocol,
    WorkMomentsSettingView.WorkMomentsSettingViewCallBack {

    private var sorted: MutableList<Map<String, Any?>> = mutableListOf()
    private var unSorted: MutableList<Map<String, Any?>> = mutableListOf()

    override fun clone(): Any {
        return (super.clone() as WorkMomentsSettingViewModel).also {
            it.sorted = sorted.toMutableList()
            it.unSorted = unSorted.toMutableList()
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return WorkMomentsSettingView(context).apply { setCallBack(this@WorkMomentsSettingViewModel) }
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        val rows = UpdateValue(value.fetchMetaValue<Any>(setterMixture?.keyName ?: "")).convertToList() ?: listOf()
        sorted.clear()
        unSorted.clear()
        rows.forEach { if (it["selected"]?.toString() == "1") sorted.add(it) else unSorted.add(it) }
        refreshView()
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val rows = sorted.mapIndexed { index, row -> row + ("seq" to index.toString()) }
        return FetchedValue(mapOf((getterMixture?.keyName ?: "") to rows))
    }

    override fun getCount(isSorted: Boolean): Int = list(isSorted).size

    override fun getItem(position: Int, isSorted: Boolean): String =
        list(isSorted)[position]["dimensionname"]?.toString() ?: ""

    override fun onItemMoved(from: Int, to: Int, isSorted: Boolean) {
        val list = list(isSorted)
        valueWillChange()
        list.add(to, list.removeAt(from))
        valueDidChange()
    }

    override fun onDeleteItem(index: Int) = move(sorted, unSorted, index)

    override fun onAddItem(index: Int) = move(unSorted, sorted, index)

    private fun list(isSorted: Boolean) = if (isSorted) sorted else unSorted

    private fun move(from: MutableList<Map<String, Any?>>, to: MutableList<Map<String, Any?>>, index: Int) {
        valueWillChange()
        to.add(from.removeAt(index))
        valueDidChange()
        refreshView()
    }

    private fun refreshView() {
        (behavior as? WorkMomentsSettingView)?.run {
            notifyDataSetChanged(true)
            notifyDataSetChanged(false)
        }
    }
}
