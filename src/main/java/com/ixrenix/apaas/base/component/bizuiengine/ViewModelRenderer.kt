/*
 * Walks a FormViewModel tree and attaches each view to a Yoga-based layout, storing on each view
 * model the node, parent layout and root layout it was placed in. The three-argument entry
 * requires the root view to be an IFormLayout, and the four-argument overload then renders
 * children recursively.
 */
package com.ixrenix.apaas.base.component.bizuiengine

import android.app.Activity
import android.util.Log
import android.view.View

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.IFormLayout
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView

object ViewModelRenderer {

    /**
     * 无响应式 渲染
     */

    /// 渲染
    fun render(activity: Activity, rootView: FormDynamicView, viewModel: FormViewModel) {
        val params = viewModel.layoutParamConfig(activity)

        val view = viewModel.getView(activity)
        // A root view that is not an IFormLayout renders nothing, and none of its children are
        // visited.
        if (view !is IFormLayout) return
        val node = rootView.appendView(view, params)
        viewModel.yogaNode = node
        viewModel.rootLayout = rootView.layout

        if (viewModel.childNodes.isEmpty()) return

        for (item in viewModel.childNodes) {
            // rootLayout was set just above, so every descendant shares rootView.layout.
            render(activity, viewModel.rootLayout, view, item)
        }
    }

    /**
     * Works the same as render and also logs each direct child's name under the TestRender tag.
     */
    fun rendertest(activity: Activity, rootView: FormDynamicView, viewModel: FormViewModel) {
        val params = viewModel.layoutParamConfig(activity)
        val view = viewModel.getView(activity)
        if (view !is IFormLayout) return
        val node = rootView.appendView(view, params)
        viewModel.yogaNode = node
        viewModel.rootLayout = rootView.layout

        if (viewModel.childNodes.isEmpty()) return

        for (item in viewModel.childNodes) {
            Log.d("TestRender", item.name)
            render(activity, viewModel.rootLayout, view, item)
        }
    }

    fun render(activity: Activity, rootView: YogaLayoutS, layout: IFormLayout, viewModel: FormViewModel) {
        try {
            val params = viewModel.layoutParamConfig(activity)
            val view = viewModel.getView(activity).also {
                it.visibility = if (viewModel.isHidden) View.GONE else View.VISIBLE
            }
            // Hidden view models are not appended and get no yogaNode, but their layouts are
            // recorded and their children are still appended into the hidden view.
            if (view.visibility == View.VISIBLE) {
                viewModel.yogaNode = layout.appendView(view, params)
            }
            viewModel.parentLayout = layout
            viewModel.rootLayout = rootView

            if (viewModel.childNodes.isEmpty()) return
            if (view !is IFormLayout) return
            for (item in viewModel.childNodes) {
                render(activity, rootView, view, item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
