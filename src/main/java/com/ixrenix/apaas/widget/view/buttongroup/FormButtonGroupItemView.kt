package com.ixrenix.apaas.widget.view.buttongroup

import android.content.Context
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData

/**
 * A button of a button group; the group draws its buttons itself, so the button's own view is
 * empty.
 */
class FormButtonGroupItemView(context: Context) : View(context), FormViewBehavior<Any?> {
    override fun refresh(formViewData: FormViewData<Any?>?) {}

    override fun getView(): View = this
}
