/*
 * Basic form container that reuses the base scaffold, inflates activity_page_basic2 and hands the
 * paasform view back as the form body.
 */
package com.ixrenix.apaas.engine.bizuiengine.activity

import android.view.View
import com.ixrenix.apaas.engine.R

/**
 * 业务表单界面-基础的paas表单容器
 */
open class FormPageActivity2 : FormPageBaseActivity2() {
    private lateinit var rootView: View
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_page_basic2)
        rootView = findViewById(R.id.paasform)
    }

    override fun renderBodyToView(): View {
        return rootView
    }


}
