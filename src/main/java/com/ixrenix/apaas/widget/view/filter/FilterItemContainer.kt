/*
 * Wraps each filter table item in a horizontal LinearLayout that fills its parent's width, wraps
 * its content height and centers its children.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol

/**
 * 筛选器中的每个表格项item，均包装在此类中
 */
class FilterItemContainer(context: Context) : LinearLayout(context), NotRebuildViewProtocol {
    init {
        setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
       gravity = Gravity.CENTER
    }

}
