/*
 * Builds the view-model trees for a page's body, menu and subviews, and exposes flattened lists of
 * them. makeViewModelTree creates each tree through ViewModelFactory. It then reads allViewModels,
 * which flattens and caches every model, and gives each one the formViewModelCallback from
 * Callback. Both flattened getters fill their backing list on the first read that finds it empty.
 * Each getter returns a fresh array copy.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory

class PageUISet(callback: Callback) {
    interface Callback {
        val formViewModelCallback: FormViewModelCallback
    }

    private val callback: Callback = callback

    var menuViewModel: FormViewModel? = null
        private set
    var rootViewModel: FormViewModel? = null
        private set
    var subViewModels: Array<FormViewModel>? = null
        private set

    val allBodyViewModels: Array<FormViewModel>
        get() {
            // The list is filled only while it is empty. With no root it stays empty and is
            // recomputed on every read.
            if (_allBodyViewModels.isEmpty()) {
                val viewModels = mutableListOf<FormViewModel>()

                var tViewModel = rootViewModel
                // Only the root body tree is flattened here; subviews and the menu are excluded.
                if (tViewModel != null) viewModels += ViewModelFactory.Util.flatViewModel(tViewModel)
                _allBodyViewModels.addAll(viewModels)
            }

            return _allBodyViewModels.toTypedArray()
        }

    private val _allBodyViewModels = mutableListOf<FormViewModel>()

    /**
     * 平铺所有的ViewModel对象
     */
    private val _allViewModels = mutableListOf<FormViewModel>()
    val allViewModels: Array<FormViewModel>
        get() {
            // The flattening order is the root, then each subview in array order, then the menu.
            if (_allViewModels.isEmpty()) {
                val viewModels = mutableListOf<FormViewModel>()
                var tViewModel = rootViewModel
                if (tViewModel != null) viewModels += ViewModelFactory.Util.flatViewModel(tViewModel)

                val tSubViewModels = subViewModels
                if (tSubViewModels != null)
                    tSubViewModels.forEach {
                        viewModels += ViewModelFactory.Util.flatViewModel(it)
                    }

                tViewModel = menuViewModel
                if (tViewModel != null) viewModels += ViewModelFactory.Util.flatViewModel(tViewModel)
                _allViewModels.addAll(viewModels)
            }
            return _allViewModels.toTypedArray()
        }

    fun makeViewModelTree(body: ViewBean?, menu: ViewBean?, subviews: Array<ViewBean>?) {
        // All three trees must be assigned before allViewModels is read below, because that read
        // fills the cache.
        rootViewModel = body?.run {
            ViewModelFactory.makeViewModelTree(this)
        }
        subViewModels = subviews?.map {
            // A null tree for any subview throws NullPointerException here.
            ViewModelFactory.makeViewModelTree(it)!!
        }?.toTypedArray()
        menuViewModel = menu?.run {
            ViewModelFactory.makeViewModelTree(this)
        }
        // 为所有平铺后的ViewModel设置回调
        val callback = this.callback.formViewModelCallback
        // This read flattens and caches the full model list, so every nested model receives the
        // callback.
        allViewModels.forEach {
            it.setFormViewModelCallback(callback)
        }
    }

}
