/*
 * Creates FormViewModel instances from ViewBean descriptions by finding a registered class for the
 * bean type, creating it reflectively and attaching the bean as its model. It then builds the
 * child tree recursively and can flatten it.
 */
package com.ixrenix.apaas.base.component.bizuiengine

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.service.WidgetRegister

object ViewModelFactory {

    fun makeViewModel(bean: ViewBean): FormViewModel? {
        val className =
            WidgetRegister.getViewModelClass(bean.type)
        if (className.isNullOrEmpty()) {
            return null
        }
        var viewModel: FormViewModel? = null
        try {
            // Requires a public no-argument constructor, and a missing or non-FormViewModel class
            // is printed and yields null.
            viewModel = Class.forName(className)
                .newInstance() as FormViewModel
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        viewModel?.apply {
            try {
                // If the bean is not a ControlBean, the failed cast is printed and the view model
                // is still returned without a model.
                setModel(bean as ControlBean)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return viewModel
    }

    //makeViewModel 生成对象以后到viewmodel module 再次组装树形结构
    fun makeViewModelTree(viewBean: ViewBean): FormViewModel? {
        return makeViewModel(viewBean).apply {
            viewBean.subViewModels.forEach {
                val vm = makeViewModelTree(it)
                // Children that fail to build are skipped, and if the parent is null its subtree
                // is still built and then discarded.
                if (vm != null && this != null) {
                    this.addChildView(vm)
                }
            }
        }
    }

    //当前页面的所有viewModel 的集合
    object Util {
        fun flatViewModel(rootViewModel: FormViewModel): List<FormViewModel> {
            val instance = mutableListOf<FormViewModel>()
            // Builds a pre-order list, so root A with children B(D) and C gives [A, B, D, C].
            instance.add(rootViewModel)
            for (item in rootViewModel.childNodes) {
                instance.addAll(flatViewModel(item))
            }
            return instance
        }
    }
}
