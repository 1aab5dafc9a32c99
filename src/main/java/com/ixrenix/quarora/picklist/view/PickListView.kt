/*
 * Shows a list of pick options as rows, each with a bold label and either a checkbox or a radio
 * button, and tracks which options are selected. updateValue points both mLists and originValue at
 * the caller's list. A click toggles the item's isSelected in the base class's data list, and for
 * single-select items it first clears other selections. The click handler then stores that list in
 * mLists and redraws. getSelectedItems reads from mLists, so it reflects either the list given to
 * updateValue or the one from the last click.
 */
package com.ixrenix.quarora.picklist.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.ixrenix.apaas.widget.view.FormListView
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.widget_master.R

class PickListView : FormListView<PickListOptionValue> {
    /**
     * List read by getSelectedItems; set by updateValue and replaced by the base data list after
     * each handled click.
     */
    private var mLists: List<PickListOptionValue>? = null
    /**
     * List from updateValue whose selected flags a single-select click clears, even when it is not
     * the same list as the clicked data.
     */
    private var originValue: List<PickListOptionValue>? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView()
    }

    private fun initView() {

        setDelegate(object : FormListViewDelegate<PickListOptionValue> {
            override fun fillItemView(linearLayout: LinearLayout) {
                LayoutInflater.from(linearLayout.context)
                    .inflate(R.layout.item_pick_list, linearLayout, true)
            }

            override fun fillItemData(
                view: View,
                linearLayout: LinearLayout,
                item: PickListOptionValue,
                position: Int
            ) {
                val textView = linearLayout.findViewById<TextView>(R.id.tv_item_name)
                val checkBox = linearLayout.findViewById<CheckBox>(R.id.cb_item_select)
                val radioButton = linearLayout.findViewById<RadioButton>(R.id.ra_item_select)
                textView.text = item.text
                textView.paint.isFakeBoldText = true
                checkBox.isChecked = item.isSelected
                radioButton.isChecked = item.isSelected
                // Both checked states were set above so whichever control is shown matches
                // isSelected; only that one is made visible here, and the other keeps the inflated
                // layout's visibility.
                if (item.multiSelectAble) {
                    checkBox.visibility = View.VISIBLE
                } else {
                    radioButton.visibility = View.VISIBLE
                }

            }

            override fun renderItemView(containerView: LinearLayout, position: Int) {

            }


            override fun onItemClickEvent(item: PickListOptionValue, position: Int) {
                // With no data, a click changes nothing and does not redraw.
                val data = this@PickListView.data.value
                //单选和多选切换
                if (data != null) {
                    if (!item.multiSelectAble) {
                        originValue?.apply {
                            forEach {
                                if (it.isSelected){
                                    it.isSelected = false
                                }
                            }
                        }

                        // When item is itself in originValue, the loop above has already cleared
                        // it, so this toggle leaves it selected; e.g. clicking an already selected
                        // A turns A off in the loop, then back on here.
                        item.isSelected = !item.isSelected
                        // Clears every entry of data other than item, multi-select ones included,
                        // so at most item stays selected.
                        data.forEach {
                            if (it != item) {
                                it.isSelected = false
                            }
                        }

                    } else {
                        // A multi-select click flips only this item's flag and leaves the others
                        // as they are.
                        item.isSelected = !item.isSelected
                    }
                    // Storing data lets getSelectedItems see the new flags, and refreshList then
                    // redraws the rows.
                    this@PickListView.mLists = data
                    this@PickListView.refreshList()
                }

            }


            override fun updateIsCheck(data: PickListOptionValue, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Builds a new list of the mLists entries whose isSelected is true, in list order; it is empty
     * when mLists is null or nothing is selected.
     */
    fun getSelectedItems(): MutableList<PickListOptionValue> {
        val result = mutableListOf<PickListOptionValue>()
        mLists?.forEach {
            if (it.isSelected) {
                result.add(it)
            }
        }
        return result
    }


    /**
     * Both fields reference the same list, so flag changes made through one are seen through the
     * other; nothing is redrawn here.
     */
    fun updateValue(item: List<PickListOptionValue>?) {
        this.mLists = item
        this.originValue = item
    }
}
