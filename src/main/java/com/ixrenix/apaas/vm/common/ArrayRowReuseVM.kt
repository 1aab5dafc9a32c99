/*
 * Keeps one rendered set of row views for a template row model and moves it between row models as
 * rows are shown. The constructor clears the template's behaviors, renders it into the dynamic
 * view and stores each resulting behavior in viewMap under its control code. attachRowVM gives
 * those cached behaviors to the incoming row's models by matching code, replays their load and
 * display callbacks, then detaches them from the previously attached row. That row is held only
 * weakly, and attaching the same row twice in a row returns at once.
 */
package com.ixrenix.apaas.vm.common

import android.app.Activity
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import java.lang.ref.WeakReference

/**
 * 内容: 针对动态数据行控件，由于原有行模型会随着数据的加载而创建新的ViewModel对象与UI视图，导致频繁的视图绑定，资源释放。
 *      此类中，针对固定的行模型，创建且仅创建一组唯一的（描述单行内容）UI视图，并存储在map中，后续加载复用原有的视图。
 *      通过将生成的视图绑定至行模型，工作系统与协议系统的组件联动。
 */
internal class ArrayRowReuseVM(dynamicView: FormDynamicView,
                               vm: FormViewModel) {
    //缓存map，维护行模型与视图的对应关系。key-策划配置的控件标识 value-动态创建的视图
    private val viewMap: MutableMap<String, FormViewBehavior<*>> = mutableMapOf()
    private var dynamicView: FormDynamicView? = null
    /**
     * Held weakly so the cache never keeps a row alive; once the row is collected, get() yields
     * null and the next attach is not treated as a repeat.
     */
    private var lastRowVM: WeakReference<ArrayContainerRowVM>? = null
    init {
        this.dynamicView = dynamicView
        resetVM(vm)
        ViewModelRenderer.render(dynamicView.context as Activity, dynamicView, vm)
        vm.subVMs.forEach {
            viewMap[it.code] = it.behavior
        }
        viewMap[vm.code ?: ""] = vm.behavior
    }
    fun attachRowVM(rowVM: ArrayContainerRowVM) {
        if (rowVM == lastRowVM?.get()) {
            return
        }
        reuseVMs(rowVM.rowVMs)
        // The new row takes the views first, then the old row's models are cleared. resetLastRowVM
        // only nulls behaviors that still equal the cached ones.
        resetLastRowVM()
        lastRowVM = WeakReference(rowVM)
    }

    fun attachRowVM(rowVM: ArrayContainerRowVM, targetVM: FormViewModel) {
        if (rowVM == lastRowVM?.get()) {
            return
        }
        reuseVMs(ViewModelFactory.Util.flatViewModel(targetVM))
        // Unlike the one-argument overload, this clears the previous row's first model with
        // targetVM's code and that model's direct sub-models, without comparing against the cache.
        resetVM(lastRowVM?.get()?.firstVMByCode(targetVM.code))
        lastRowVM = WeakReference(rowVM)
    }

    private fun reuseVMs(vms: List<FormViewModel>) {
        vms.forEach { vm ->
            viewMap[vm.code]?.let {
                vm.behavior = it
                vm.rootLayout = dynamicView?.layout
            }
        }
        // Runs over every model, including ones with no cached view: reapplies the hidden flag as
        // "1" or "0", calls viewDidLoad when a behavior exists, then prepares display and clears
        // any earlier constraint check result left from the previous row.
        vms.forEach { vm ->
            vm.setHidden(if (vm.isHidden) "1" else "0")
            vm.behavior?.let {
                vm.viewDidLoad(it)
            }
            vm.viewPrepareDisplay()
            (vm as? ConstraintCheckProtocol)?.resetCheckResult()
        }
    }

    private fun resetLastRowVM() {
        val vms = lastRowVM?.get()?.rowVMs
        vms?.forEach({ vm ->
            val behavior = viewMap[vm.code]
            // Only detaches when the old model still points at the shared cached view.
            if (vm.behavior == behavior){
                vm.behavior = null
            }
        })
    }

    private fun resetVM(vm: FormViewModel?){
        vm?.subVMs?.forEach({subVM ->
            subVM.behavior = null
        })
        vm?.behavior = null
    }
}
