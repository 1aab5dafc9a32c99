/*
 * A full-screen pick list that exchanges its data through shared fields on ActivityInnerService.
 * The caller must set pickItems and selectListener before starting this screen. The screen reads
 * the items, shows them in PickListView and narrows the shown list as the user types in the search
 * box. Tapping the right navigation button sends the selected items to the listener and closes the
 * screen. Both shared fields are cleared when the screen closes for good.
 */
package com.ixrenix.quarora.picklist.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.picklist.view.PickListView
import com.ixrenix.quarora.widget_master.R

class PickListInnerActivity : NavigationActivity() {

    private var data: List<PickListOptionValue>? = null

    private lateinit var pickListView: PickListView

    private lateinit var searchView: EditText

    /**
     * Read from the "filtertitle" extra. It is used, translated, as the search box hint.
     */
    private var filterTitle: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Takes the items handed over through ActivityInnerService; that reference is cleared once
        // the screen is destroyed for good. Without them, data stays null.
        if (ActivityInnerService.pickItems != null && ActivityInnerService.pickItems!!.get() != null) {
            data = ActivityInnerService.pickItems!!.get()
        }
        val bundle = intent.extras
        filterTitle= bundle?.getString("filtertitle")
        val title = bundle?.getString("title")
        title?.let {
            navigationBar.setTitle(it)
        }
        navigationBar.setRightButton("确定".translate())
        navigationBar.setHiddenRightButton(false)
        setContentView(R.layout.activity_pick_list)
        pickListView = findViewById(R.id.pick_list_view)
        searchView = findViewById(R.id.form_pick_list_search)
        // The view gets the full list at start, including a null list when nothing was handed
        // over.
        pickListView.refresh(FormViewData(data))
        pickListView.updateValue(data)
        searchView.hint = filterTitle?.translate()
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // A match is a case-sensitive substring test of each item's text against the trimmed
            // input. For example, "ap" matches "grape" but not "Apple". When data is null or
            // empty, the view keeps whatever it shows.
            override fun afterTextChanged(str: Editable) {
                if(""==str.trim()){
                    pickListView.refresh(FormViewData(data))
                }else{
                    val newData: MutableList<PickListOptionValue> = arrayListOf()
                    data?.apply {
                        if(this.isNotEmpty()){
                            this.forEach {
                                if(it.text.contains(str.trim())){
                                    newData.add(it)
                                }
                            }
                            pickListView.refresh(FormViewData(newData))
                        }
                    }
                }

            }
        })

    }

    override fun onClickRightButton() {
        clickOkPressed()
    }

    /**
     * With no listener set, the tap does nothing and the screen stays open.
     */
    private fun clickOkPressed() {
        if (ActivityInnerService.selectListener == null) return

        val listener = ActivityInnerService.selectListener!!

        listener.onSelect(pickListView.getSelectedItems())

        // Clearing the listener after one delivery stops a later tap from reporting the selection
        // twice.
        ActivityInnerService.selectListener = null

        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change the shared fields are kept so the recreated screen can
        // read them again.
        if (!isChangingConfigurations) {
            ActivityInnerService.selectListener = null
            ActivityInnerService.pickItems = null
        }
    }
}
