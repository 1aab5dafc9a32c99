/*
 * Default methods for an array control that expose its rows, the ArrayContainerRowVM list from
 * getTotalRowVMs, to scripted calls as counts, index-path maps and row data. The list is treated
 * as a single section 0. Row data is read through each row's fetchValue, and written through
 * updateValues2 with a SetterMixture built from the setter model. The structural operations, such
 * as inserting, moving and deleting, return false unless an implementer overrides them.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.viewmodel.PagingModel;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.form.model.FormIndexPath;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.utils.SafeParserKt;
import com.ixrenix.apaas.vm.viewmodel.FormArrayMiddlewareViewModelKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ArrayControlFCProtocol extends ArrayControlBaseProtocol {

    /**
     * Returns an empty list unless the implementer is a FormViewModel. A Map control value becomes
     * a one-element list, a List is added as is, and any other value gives an empty list.
     */
    default List<Map> getArrayControlData(FCArrayControlValueGetter valueGetter, String proType, boolean isAll) {
        if (!(this instanceof FormViewModel)) {
            return new ArrayList<>();
        }
        List<Map> data = new ArrayList<>();
        if (this instanceof FCControlProtocol) {
            Object controlValue = ((FCControlProtocol) this).fetchControlValue(valueGetter);
            if (controlValue instanceof Map) {
                data.add((Map) controlValue);
            }
            if (controlValue instanceof List) {
                data.addAll((List<Map>) controlValue);
            }
        }
        return data;
    }

    default Object getRowNumberInSection(Object section) {
        // Only the string "0" selects the single section. Any other value, including the integer
        // 0, gives 0.
        if (section instanceof String && section.equals("0")) {
            return getRowNumber();
        }
        return 0;
    }

    /**
     * Counts all rows, including rows that a filter hides from the current list.
     */
    default Object getRowNumber() {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        return rowVMS.size();
    }

    default int getSectionNumber() {
        return 0;
    }

    /**
     * Counts the checked flag across all rows, not only the visible ones.
     */
    default int getCheckedNumber() {
        int count = 0;
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();

        for (ArrayContainerRowVM rowVM : rowVMS) {
            if(rowVM.isChecked) count++;
        }
        return count;
    }

    default Object getAllRowsIndexPath() {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        List indexPaths = new ArrayList();
        for (int i = 0; i < rowVMS.size(); i ++) {
            // Row positions are indexes into the total row list, always in section 0.
            FormIndexPath path = new FormIndexPath(0, i);
            indexPaths.add(path.convertToMap());
        }
        return indexPaths;
    }

    default Object getCheckedRowsIndexPath() {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        List indexPaths = new ArrayList();
        // Positions are indexes into the total row list. The map is built here directly with
        // "section" and "row" keys.
        for (int i = 0; i < rowVMS.size(); i ++) {
            ArrayContainerRowVM rowVM = rowVMS.get(i);
            if (rowVM.isChecked) {
                Map indexPath = new HashMap();
                indexPath.put("section", 0);
                indexPath.put("row", i);
                indexPaths.add(indexPath);
            }
        }
        return indexPaths;
    }

    /**
     * Index paths, as getCheckedRowsIndexPath gives them, of the rows with a control changed from
     * its original value.
     */
    default Object getModifiedRowsIndexPath() {
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        List indexPaths = new ArrayList();
        for (int i = 0; i < rowVMS.size(); i ++) {
            if (FormArrayMiddlewareViewModelKt.isModifiedRow(rowVMS.get(i))) {
                indexPaths.add(new FormIndexPath(0, i).convertToMap());
            }
        }
        return indexPaths;
    }

    //指的是焦点所在的行, 而不仅仅是勾选的行
    default Map getFocusRowIndexPath() {
        List<ArrayContainerRowVM> totalVMS = getTotalRowVMs();
        List<ArrayContainerRowVM> currentVMS = getCurrentRowVMs();
        // The focus row is an index into the current, possibly filtered, list. When the two list
        // sizes differ and that row exists in the current list, it is mapped back to the total
        // list. Example: 10 rows in total and 3 shown, focus row 1, and that row sits at total
        // index 6, so {section 0, row 6} is returned. Otherwise the path is returned unchanged.
        FormIndexPath indexPath = getFocusFormIndexPath();
        //说明有过滤器进行搜索
        if (currentVMS.size() != totalVMS.size() && currentVMS.size() > indexPath.row) {
            ArrayContainerRowVM rowVM = currentVMS.get(indexPath.row);
            FormIndexPath newPath = new FormIndexPath(0, totalVMS.indexOf(rowVM));
            return newPath.convertToMap();
        } else {
            return indexPath.convertToMap();
        }
    }

    default boolean insertSections(Map[] aList, int section, FCArrayControlValueSetter modelValue) {
        return false;
    }

    /**
     * Splits the input maps by whether some row matches them. Each map is compared with the rows
     * in order, and the first matching row's index goes to sameIndexes. "and" needs every key to
     * match and "or" needs any key, comparing by toString. Example: {id:1} matches a row holding
     * "1". With no rows, otherData is replaced by the array itself. An unknown msgType leaves all
     * three lists empty.
     */
    default Object sameCheck(Map[] aList, List keys, String msgType) {
        Map resultData = new HashMap();

        List sameData = new ArrayList();
        List sameIndexes = new ArrayList();
        List otherData = new ArrayList();

        resultData.put("sameData",sameData);
        resultData.put("sameIndexes",sameIndexes);
        resultData.put("otherData",otherData);

        if (aList == null || aList.length == 0) {
            return resultData;
        }
        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();
        if (rowVMS == null || rowVMS.size() == 0) {
            resultData.put("otherData",aList);
            return resultData;
        }

        if ("and".equals(msgType)) {
            for (int i = 0 ; i < aList.length; i++) {
                Map data = aList[i];
                for (int j = 0; j < rowVMS.size(); j ++) {
                    // Empty keys are filled from the first map checked. Later maps then reuse
                    // those same keys, because the list is no longer empty.
                    if (keys == null || keys.size() == 0) {
                        keys = new ArrayList(data.keySet());
                    }
                    boolean isFound = true;
                    for (Object key : keys) {
                        Object value = data.get(key);
                        Object rowValue = rowVMS.get(j).fetchValue((String) key);

                        if (rowValue != null && value != null && value.toString().equals(rowValue.toString())) {
                        } else {
                            isFound = false;
                            break;
                        }

                    }
                    if (isFound) {
                        // Equality here is Map.equals, so a second equal map in the input is not
                        // added again. It also stays out of otherData.
                        if (!sameData.contains(data)) {
                            sameData.add(data);
                            sameIndexes.add(j);
                        }
                        break;
                    }
                }
            }
            for (int i = 0 ; i < aList.length; i++) {
                Map data = aList[i];
                if (!sameData.contains(data)) {
                    otherData.add(data);
                }
            }


        } else if ("or".equals(msgType)) {
            for (int i = 0 ; i < aList.length; i++) {
                Map data = aList[i];
                for (int j = 0; j < rowVMS.size(); j ++) {
                    if (keys == null || keys.size() == 0) {
                        keys = new ArrayList(data.keySet());
                    }
                    boolean isFound = false;
                    for (Object key : keys) {
                        Object value = data.get(key);
                        Object rowValue = rowVMS.get(j).fetchValue((String) key);
                        // A null on either side is skipped rather than counted as a mismatch.
                        if (rowValue == null || value == null) {
                        } else {
                            if (value.toString().equals(rowValue.toString())) {
                                isFound = true;
                                break;
                            }
                        }
                    }
                    if (isFound) {
                        if (!sameData.contains(data)) {
                            sameData.add(data);
                            sameIndexes.add(j);
                        }
                        break;
                    }
                }
            }

            for (int i = 0 ; i < aList.length; i++) {
                Map data = aList[i];
                if (!sameData.contains(data)) {
                    otherData.add(data);
                }
            }
        }
        return resultData;
    }

    default void updateList(Map[] aList, FCArrayControlValueSetter modelValue) {

        // Each null paging field gives 0. Other values go through safeToInt with 0 as the
        // fallback.
        PagingModel paging = new PagingModel(
                modelValue.getPageIndex() != null ?
                        SafeParserKt.safeToInt(modelValue.getPageIndex(), 0) : 0,
                modelValue.getPageSize() != null ?
                        SafeParserKt.safeToInt(modelValue.getPageSize(), 0) : 0,
                modelValue.getItemCount() != null ?
                        SafeParserKt.safeToInt(modelValue.getItemCount(), 0) : 0
        );

        SetterMixture setterMixture = new SetterMixture(modelValue);
        UpdateValue updateValue = new UpdateValue(aList);
        List<Map<String, Object>> data = updateValue.convertToList();
        // Only ArrayControlProtocol implementers apply the data, and they always receive a list,
        // never null. For other implementers the call does nothing.
        if (this instanceof ArrayControlProtocol) {
            if (data == null ) {
                data = new ArrayList<>();
            }
            ((ArrayControlProtocol)this).updateValue(setterMixture, data,  paging);
        }
    }

    /**
     * rowsData[k] is written to the row at indexes[k]. Indexes at or past the row count are
     * skipped silently and the method still returns true. Negative indexes must not be passed,
     * because they reach List.get.
     */
    default boolean updateRowsData(Map[] rowsData, int[] indexes, FCArrayControlValueSetter modelValue) {
        if (rowsData == null) return false;
        if (indexes == null) return false;
        if (rowsData.length != indexes.length) return false;

        SetterMixture setterMixture = new SetterMixture(modelValue);
        int controlIndex = 0;
        for (int i : indexes) {
            if (i < getTotalRowVMs().size()) {
                ArrayContainerRowVM call = getTotalRowVMs().get(i);
                if (call != null) {
                    call.updateValues2(setterMixture.getProperties(),rowsData[controlIndex]);
                }
            }
            controlIndex ++;
        }
        return true;
    }

    default boolean insertRows(Map[] aList, Map indexPath, FCArrayControlValueSetter modelValue) {
        return false;
    }

    default boolean reloadRows(Map[] rows, List<Map> indexPath, FCArrayControlValueSetter setterValue) {
        if (rows == null) return false;
        if (indexPath == null) return false;
        if (rows.length != indexPath.size()) return false;
        // Takes the row of each path and ignores its section. Example: paths with rows 2 and 5
        // give indexes [2, 5], which pair with rows[0] and rows[1] in updateRowsData.
        int[] indexes = new int[rows.length];

        int index = 0;
        for (Map path : indexPath) {
            FormIndexPath newPath = new FormIndexPath(path);
            indexes[index] = newPath.row;
            index ++;
        }
        return updateRowsData(rows, indexes, setterValue);
    }

    default boolean moveRow(Map rowIndexPathA, Map rowIndexPathB) {
        return false;
    }

    default boolean deleteSections(List aList) {
        return false;
    }

    default boolean deleteRows(List<Map> aList) {
        return false;
    }


}
