/*
 * Lets script code read and change photo controls on formPage2. Each photo method reads the page's
 * dataVMSet inside readVM and takes the first view model that implements both FCPhotoCtrlProtocol
 * and ViewVM and whose name equals ctrlName. If nothing matches, the call does nothing, or returns
 * 0 for a count and an empty string for a URL. The generic property and value overrides pass their
 * arguments unchanged to the CtrlOperationImp defaults.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCPhotoCtrlProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.engine.uiflycode.operation.PhotoCtrlOperation

/**
 *
 * 图片控件操作接口
 *
 */
internal interface PhotoCtrlOperationImp : CtrlOperationImp, PhotoCtrlOperation {
    /**
     *
     * 获取图片数量
     *
     * @param ctrlName 控件唯一标识
     * @return 图片数量
     */
    override fun getCount(ctrlName: String): Int {
        // readVM hands back whatever the lambda returns, so a missing control and a null count
        // both end up as 0 through the elvis.
        return formPage2.dataVMSet.readVM {
            // find stops at the first match, so if two photo controls share a name, only the
            // earlier one in dataVMSet is ever used.
            val photoCtrl = it.find { dataVM ->
                dataVM is FCPhotoCtrlProtocol && dataVM is ViewVM && dataVM.name == ctrlName
            } as FCPhotoCtrlProtocol?
            photoCtrl?.count
        } ?: 0
    }

    /**
     *
     * 获取图片链接
     *
     * @param ctrlName 控件唯一标识
     * @param index 图片在图片组中的顺序
     * @return 图片的链接
     */
    override fun getUrl(ctrlName: String, index: Int): String {
        // index goes to the control unchecked, so any range handling happens in the control's
        // getUrl; an unmatched name yields "".
        return formPage2.dataVMSet.readVM {
            val photoCtrl = it.find { dataVM ->
                dataVM is FCPhotoCtrlProtocol && dataVM is ViewVM && dataVM.name == ctrlName
            } as FCPhotoCtrlProtocol?
            photoCtrl?.getUrl(index)
        } ?: ""
    }

    /**
     *
     * 更新对应索引图片的tag值
     *
     * @param ctrlName 获取图片组控件名
     * @param index 需要修改的图片索引位置
     * @param tags 新的图片标记
     */
    override fun updateTag(ctrlName: String, index: Int, tags: List<String>) {
        // The block's result is discarded, so an unknown ctrlName silently updates nothing.
        formPage2.dataVMSet.readVM {
            val photoCtrl = it.find { dataVM ->
                dataVM is FCPhotoCtrlProtocol && dataVM is ViewVM && dataVM.name == ctrlName
            } as FCPhotoCtrlProtocol?
            photoCtrl?.updateTag(index, tags)
        }
    }

    /**
     * 设置控件
     */
    override fun setCtrlProperty(ctrlName: String, property: String, value: String) {
        // These overrides add no behaviour and exist only to bind each call to the
        // CtrlOperationImp implementation through super.
        super.setCtrlProperty(ctrlName, property, value)
    }

    override fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?) {
        super.setCtrlValue(ctrlName, value, setter)
    }

    override fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any {
        return super.getCtrlValue(ctrlName, getter)
    }

    override fun getProperty(ctrlName: String, propertyName: String): String {
        return super.getProperty(ctrlName, propertyName)
    }

    override fun getCtrlCode(ctrlName: String): String {
        return super.getCtrlCode(ctrlName)
    }
}
