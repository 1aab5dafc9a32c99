/*
 * A sort toggle for a filter: setModel reads the pipe-separated valueSets and the starting value
 * from FormSortButtonBean, and viewDidLoad binds them to a FormSortButtonView. The current
 * selection lives in curSortValue. The view's sort callback, onViewDataChange and the external
 * updateValue all write it, and both fetchValue overloads read it. setModel has to run before
 * viewDidLoad, because viewDidLoad uses value and valueSets.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.SortValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SorterValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormSortButtonBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.filter.FormSortButtonView

class FormSortButtonViewModel : FormControlViewModel(),
    SimpleValueProtocol,
    SorterValueProtocol,
    FilterContentCtrl {

    /**
     * Raw sort options joined by "|", for example "asc|desc"; null or empty means the view gets
     * the default nil, asc, desc set.
     */
    var valueSets: String? = null

    /**
     * Live selection; value below only carries the starting selection that viewDidLoad hands to
     * the view as its default.
     */
    var curSortValue: String? = null
    var value: String? = null

    override var filterItemType: FilterItemType = FilterItemType.HALF_LINE

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        valueSets = (model as FormSortButtonBean).valueSets
        // When the model value is null or empty, the fallback is SortValue.getName(1); also()
        // stores the same string in curSortValue, so both fields start out equal.
        value = (if (TextUtils.isEmpty(getTheModel().getValue())) SortValue.getName(1) else getTheModel().getValue()).also { curSortValue = it }
    }

    private fun getTheModel(): FormSortButtonBean {
        return model as FormSortButtonBean
    }


    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSortButtonView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val formView = formViewBehavior as FormSortButtonView
        try {
            formView.setTextColor(getTheModel().color)
            formView.setText(getTheModel().text)
            formView.setDefaultValue(value)
            formView.setViewObservable(this)
            var sortArray: Array<String>? = null
            if (!TextUtils.isEmpty(valueSets)) {
                // The pipe is escaped because split takes a regex here, so "asc|desc" becomes
                // ["asc", "desc"].
                sortArray = valueSets?.split("\\|".toRegex())?.toTypedArray()
            }
            if (sortArray?.isNotEmpty() == true) {
                val sorts: MutableList<SortValue> = mutableListOf()
                for (sort in sortArray) {
                    // Each name goes through SortValue.valueOf. Any exception inside this try is
                    // only printed, and the remaining bindings are skipped.
                    sorts.add(SortValue.valueOf(sort))
                }
                formView.setValueSet(sorts)
            } else {
                // 未配置排序项时使用默认排序项
                val result = StringBuffer()
                // Builds "nil|asc|desc", which splits into three names in that order.
                result.append("nil|").append("asc|").append("desc")

                sortArray = result.toString().split("\\|".toRegex()).toTypedArray()
                val sorts: MutableList<SortValue> = mutableListOf()
                for (sort in sortArray) {
                    sorts.add(SortValue.valueOf(sort))
                }
                formView.setValueSet(sorts)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so the sort callback is attached even when binding the value
        // set threw.
        formView.setSortCallBack(getSortCallBack())
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) {
            return
        }
        // A null value is ignored. Unlike the view callback, this path fires no
        // valueWillChange/valueDidChange and only refreshes the view.
        curSortValue = value.toString()
        behavior?.refresh(FormViewData(curSortValue))
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return curSortValue
    }

    private fun getSortCallBack() : FormSortButtonView.SortCallBack {
        // Changes made by the user are bracketed by valueWillChange/valueDidChange so observers
        // see them; a null from the view falls back to SortValue.getName(1).
        return FormSortButtonView.SortCallBack { value ->
            valueWillChange()
            curSortValue = value ?: SortValue.getName(1)
            valueDidChange()
        }
    }

    override fun onViewHeightChange() {
        // Only a parent that is a FormFilterViewModel is marked dirty, together with this control,
        // so the layout is recomputed after the height changes.
        val parent = this.getParentModel() as? FormFilterViewModel
        parent?.markYogaDirty()
        markYogaDirty()
    }

    override fun onViewDataChange(formViewData: FormViewData<*>) {
        // Stores the view's value as a string and refreshes, without observer notifications.
        this.curSortValue = formViewData.getValue().toString()
        this.behavior?.refresh(formViewData)
    }

    override fun fetchValue(): String {
        // Never returns null; it falls back to SortValue.getName(1) while curSortValue is null.
        return this.curSortValue ?: SortValue.getName(1)
    }
}
