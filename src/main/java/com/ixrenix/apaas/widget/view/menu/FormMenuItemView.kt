package com.ixrenix.apaas.widget.view.menu

import android.content.Context
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData

/**
 * An entry of a menu control; the menu draws its entries itself, so the entry's own view is empty.
 */
class FormMenuItemView(context: Context) : View(context), FormViewBehavior<Any?> {
    override fun refresh(formViewData: FormViewData<Any?>?) {}

    override fun getView(): View = this
}
