/*
 * Default methods that let callers read and change one row of an array container: the row's
 * checked flag, its data by key, and the value, picker options, hidden flag or other properties of
 * a named control in that row. Each method follows the same path: take the row view models from
 * getTotalRowVMs, turn the index-path map into a FormIndexPath, stop when that path is unknown or
 * its row is not below the list size, then find the control by name with firstVMByName. The
 * interface keeps no state of its own, so every read and write goes to the row view models and
 * their controls.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.form.model.FormIndexPath;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The row number in an index path is a position in the list returned by getTotalRowVMs, so the
 * order of that list decides which row each call touches.
 */
public interface ArrayRowControlFCProtocol extends ArrayControlBaseProtocol {

    /**
     * 设置数组行控件属性
     * @param newValue
     * @param propertyName
     * @param indexPath
     * @param ctrlName
     */
    default void setArrayRowCtrlProperty(String newValue,String propertyName,Map indexPath,String ctrlName) {
        // The list is read again on each call rather than kept, so each result follows whatever
        // getTotalRowVMs returns at that moment.
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        // An unknown index path makes the setter do nothing rather than pick a row.
        if (formIndexPath.isUnKnowIndexPath()) return;
        // Only the upper bound is checked here; with 3 rows, for example, row 3 or higher is
        // ignored without any error.
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVM = rowVMS.get(formIndexPath.row);
            // The lookup is limited to this row; a null result means the row has no control by
            // that name, and the call ends.
            FormViewModel controlVm = rowVM.firstVMByName(ctrlName);
            if(controlVm == null) return;
            // The value is passed as a string, and what propertyName means is left to the
            // control's setProperty.
            controlVm.setProperty(propertyName, newValue);
        }
    }

    /**
     * Adapter适配器中指定的Row是否为PickerItem
     * @param indexPath
     * @param ctrlName
     * @return
     */
    default boolean isArrayRowPickerControl(Map indexPath,String ctrlName) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return false;
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVm = rowVMS.get(formIndexPath.row);
            FormViewModel controlVM = rowVm.firstVMByName(ctrlName);
            // instanceof is false for null, so unknown paths, rows out of range, missing controls
            // and controls that are not PickerProtocol all end in false.
            if (controlVM instanceof PickerProtocol) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adapter适配器中指定的Row的Control属性
     * @param indexPath
     * @param ctrlName
     * @param field
     * @return
     */
    default Object getArrayRowControlValueByName(Map indexPath,String ctrlName,FCControlValueGetter field) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        // The empty string is the fallback on each failure path, so a caller cannot tell an empty
        // value from a missing row or control.
        if (formIndexPath.isUnKnowIndexPath()) return "";
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVM = rowVMS.get(formIndexPath.row);
            FormViewModel vm = rowVM.firstVMByName(ctrlName);
            if (vm != null && vm instanceof SimpleValueProtocol) {
                // A null field gives a null mixture, which makes this call act like the
                // two-argument overload below; otherwise the field is wrapped in
                // GetterPropertyMixture before fetchValue reads it.
                GetterPropertyMixture mixture = (field==null ? null:new GetterPropertyMixture(field));
                return ((SimpleValueProtocol)vm).fetchValue(mixture);
            }
        }
        return "";
    }

    /**
     * 获取数组某一行指定控件的值
     * @param indexPath
     * @param ctrlName
     * @return
     */
    default Object getArrayRowControlValueByName(Map indexPath,String ctrlName) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return "";
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVM = rowVMS.get(formIndexPath.row);
            FormViewModel vm = rowVM.firstVMByName(ctrlName);
            // A missing control fails instanceof and falls through to the empty-string result.
            if (vm instanceof SimpleValueProtocol) {
                return ((SimpleValueProtocol)vm).fetchValue(null);
            }
        }
        return "";
    }

    /**
     * 给数组某一行指定控件的value赋值
     * @param indexPath
     * @param ctrlName
     * @param newValue
     */
    default void setArrayRowControlValueByName(Map indexPath,String ctrlName,Object newValue) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return;
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVM = rowVMS.get(formIndexPath.row);
            FormViewModel vm = rowVM.firstVMByName(ctrlName);
            // Controls that do not implement SimpleValueProtocol are skipped; the second argument
            // to updateValue is always null here.
            if (vm instanceof SimpleValueProtocol) {
                ((SimpleValueProtocol)vm).updateValue(newValue, null);
            }
        }
    }

    /**
     * 设置数组某一行的picker控件选项数据
     * @param indexPath
     * @param ctrlName
     * @param setter
     * @param options
     */
    default void setArrayRowPickerControlValueByName(Map indexPath,String ctrlName,Map[] options,FCPickerControlOptionSetter setter) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return;
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVm = rowVMS.get(formIndexPath.row);
            FormViewModel controlVM = rowVm.firstVMByName(ctrlName);
            if (controlVM instanceof PickerProtocol) {
                // The setter is wrapped in SetterMixture and the options array in UpdateValue
                // before both go to updateOption2; controls that are not pickers are left
                // untouched.
                SetterMixture setterMixture = new SetterMixture(setter);
                ((PickerProtocol)controlVM).updateOption2(setterMixture, new UpdateValue(options));
            }
        }
    }

    /**
     * 设置数组列表中数据行是否被选中
     * @param indexPath
     * @param isChecked
     */
    default void setArrayRowIsChecked(Object indexPath,boolean isChecked) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        // indexPath is typed Object but cast to Map, so any value that is not a Map fails here
        // with ClassCastException.
        FormIndexPath formIndexPath = new FormIndexPath((Map) indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return;
        // The checked flag lives on the row view model itself, not on any control, so no control
        // lookup is needed.
        if (formIndexPath.row >= rowVMS.size()) return;
        ArrayContainerRowVM rowVM = rowVMS.get(formIndexPath.row);
        if (rowVM != null) {
            rowVM.isChecked = isChecked;
        }
    }

    /**
     * 获取数组列表中指定行是否被选中？
     * @param indexPath
     * @return
     */
    default boolean getArrayRowIsChecked(Object indexPath) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath((Map) indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return false;
        if (formIndexPath.row < rowVMS.size()) {
            // The row's own isChecked field is returned as is; unknown paths and rows out of range
            // report false.
            return rowVMS.get(formIndexPath.row).isChecked;
        }
        return false;
    }

    /**
     * 设置Array表格行中控件是否隐藏
     * @param isHidden
     * @param ctrlName
     * @param indexPath
     */
    default void setArrayRowsCtrlHidden(Boolean isHidden,String ctrlName,Object indexPath) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath((Map) indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return;
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVm = rowVMS.get(formIndexPath.row);
            FormViewModel controlVm = rowVm.firstVMByName(ctrlName);
            if(controlVm == null) return;
            // The hidden flag is stored as a string property: true becomes "1" and false becomes
            // "0".
            controlVm.setProperty("hidden", isHidden ? "1" : "0");
        }
    }

    /**
     * 获取表单中指定控件的Hidden属性
     * @param ctrlName
     * @param indexPath
     * @return
     */
    default boolean getArrayRowCtrlHidden(String ctrlName,Map indexPath) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return false;
        if (formIndexPath.row < rowVMS.size()) {
            ArrayContainerRowVM rowVm = rowVMS.get(formIndexPath.row);
            FormViewModel controlVm = rowVm.firstVMByName(ctrlName);
            // A missing control reports false, the same as an unknown path or a row out of range.
            if(controlVm != null) return controlVm.isHidden();
        }
        return false;
    }

    /**
     * TableView获取数据源
     * @param indexPath
     * @param key
     * @return
     */
    default Object getArrayRowValue(Map indexPath, String key) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return "";
        if (formIndexPath.row < rowVMS.size()) {
            // The value comes from the row's data by key, not from a control, and a null result
            // becomes "" to match the other fallbacks.
            Object obj = rowVMS.get(formIndexPath.row).fetchValue(key);
            return obj == null ? "" : obj;
        }
        return "";
    }

    /**
     * 给TableView某行的数据源赋值
     * @param indexPath
     * @param key
     * @param value
     */
    default void setArrayRowValue(Map indexPath, String key,Object value) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return;
        if (formIndexPath.row < rowVMS.size()) {
            // The write goes to the row's data under key; unknown paths and rows out of range drop
            // it without notice.
            rowVMS.get(formIndexPath.row).updateValue(key, value);
        }
    }

    /**
     * TableView获取数据源
     * @param indexPath
     * @param keys
     * @return
     */
    default Map getArrayRowValues(Map indexPath, List<String> keys) {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        FormIndexPath formIndexPath = new FormIndexPath(indexPath);
        if (formIndexPath.isUnKnowIndexPath()) return new HashMap();
        if (formIndexPath.row < rowVMS.size()) {
            // The keys go straight to the row's fetchValues; both fallbacks return a new empty
            // HashMap rather than null.
            return rowVMS.get(formIndexPath.row).fetchValues(keys);
        }
        return new HashMap();
    }
}
