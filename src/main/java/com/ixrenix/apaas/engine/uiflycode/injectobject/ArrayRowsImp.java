package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayRowCtrlOperation;

import java.util.Map;

/**
 * Exposed to fly code as XPEFCArrayRowControl. Unlike the same-named methods on XPEFCArrayControl,
 * index paths arrive here as plain maps and are passed straight to the operation without
 * conversion or null checks.
 */
@FlyCodeAnnotation(name = "XPEFCArrayRowControl")
public class ArrayRowsImp extends UIFlyCodeObject<ArrayRowCtrlOperation> {

    private static final String TAG = "ArrayRowsImp";

    public ArrayRowsImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }
    /**
     * 设置数组行内控件的属性
     * @param newValue      属性新值
     * @param propertyName  属性名
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "setProperty")
    public void setProperty(String newValue, String propertyName, String ctrlName, String arrayCtrlName, Map indexPath){
        // Script-facing argument order puts the value first, then control, then array, then index
        // path. The operation call keeps that same order.
        getOperation().setArrayRowsCtrlProperty(newValue, propertyName, ctrlName, arrayCtrlName, indexPath);
    }

    /**
     * 隐藏或显示数组行内控件
     * @param isHidden      是否隐藏
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "setHidden")
    public void setHidden(Boolean isHidden, String ctrlName, String arrayCtrlName, Map indexPath){
        getOperation().setArrayRowsCtrlHidden(isHidden, ctrlName, arrayCtrlName, indexPath);
    }


    /**
     * 获取数组行内控件的hidden属性值
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "getHidden")
    public boolean getHidden(String ctrlName, String arrayCtrlName, Map indexPath){
        // The hidden flag is returned exactly as the operation reports it for the control in that
        // row.
        return getOperation().getArrayRowCtrlHidden(ctrlName,arrayCtrlName,indexPath);
    }
    /**
     * 设置数组行内控件是否必填
     * @param isRequired    是否必填
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "setRequired")
    public void setRequired(Boolean isRequired, String ctrlName, String arrayCtrlName, Map indexPath){
        getOperation().setArrayRowCtrlRequired(isRequired, ctrlName, arrayCtrlName, indexPath);
    }

    /**
     * 设置数组行内控件是否只读
     * @param isReadonly    是否只读
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "setReadonly")
    public void setReadonly(Boolean isReadonly, String ctrlName, String arrayCtrlName, Map indexPath){
        getOperation().setArrayRowCtrlReadonly(isReadonly, ctrlName, arrayCtrlName, indexPath);
    }

    /**
     * 获取数组行某一个控件是否只读状态
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "getReadonly")
    public boolean getReadonly(String ctrlName, String arrayCtrlName, Map indexPath){
        return getOperation().getArrayRowCtrlReadonly(ctrlName, arrayCtrlName, indexPath);
    }
}
