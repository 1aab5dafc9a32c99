/*
 * Adapts calls on a list-style array control to an ArrayCtrlOperation. Each annotated public
 * method converts its FCValue, map or array arguments into maps, lists or int arrays. It wraps an
 * optional getter map in a value getter or setter object and forwards to the operation returned by
 * getOperation(). Batch edits go through updateListWithOperations, which dispatches each operation
 * map by its "type" entry to private helpers that turn Object arrays into lists. Scope-based
 * deletion first asks for focused, checked, modified or all index paths and then reuses
 * deleteRows; the class holds no state besides its constants.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.Compatibility;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayCtrlOperation;
import com.ixrenix.apaas.utils.SafeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FlyCodeAnnotation(name = "XPEFCArrayControl")
public class ArrayCtrlImp extends UIFlyCodeObject<ArrayCtrlOperation> {
    private static final String TAG = "ArrayCtrlImp";

    /**
     * Operation type names matched against the "type" entry in updateListWithMap; the reload-rows
     * and delete cases there match the literals "reloadRows", "delRows" and "delSections" instead.
     */
    private static final String RELOAD_ROWS = "reloadRow";
    private static final String RELOAD_SECTIONS = "reloadSections";
    private static final String INSERT_ROWS = "insertRows";
    private static final String INSERT_SECTIONS = "insertSections";
    private static final String DELETE_ROWS = "deleteRows";
    private static final String DELETE_SECTIONS = "deleteSections";
    private static final String MVOE_ROWS = "moveRow";
    public ArrayCtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "updateList")
    public boolean updateList(String arrayCtrlName, Map[] datas, Map getter) {

        // The getter map is wrapped in an FCArrayControlValueSetter before forwarding, and true is
        // returned unconditionally, since the operation's result is not read.
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        getOperation().updateList(arrayCtrlName, datas, arrayCtrlSetter);
        return true;
    }

    // 获取当前聚焦行索引
    @FlyCodeAnnotation(name = "getFocusRowIndexPath")
    public Map getFocusRowIndexPath(String ctrlName){
        // deleteInScope relies on this map carrying "row" and "section" keys before it deletes the
        // focused row.
        return getOperation().getArrayCtrlFocusRowIndexPath(ctrlName);
    }

    @FlyCodeAnnotation(name = "getArrayRowValue")
    public Object getArrayRowValue(String arrayCtrlName, FCValue indexPath, String key){
        // The FCValue index path is flattened into a HashMap before the lookup.
        Map indexMap = Compatibility.fcValue2HashMap(indexPath);
        return getOperation().getArrayRowValue(arrayCtrlName, indexMap, key);
    }
    //批量获取field数值
    @FlyCodeAnnotation(name = "getArrayRowValues")
    public Map getArrayRowValues(String arrayCtrlName,FCValue indexPath,FCValue keys){
        // With no keys given, every field of the row is returned exactly as the operation produces
        // it, with no filtering.
        if (keys.isNullOrUndefined()){
            Map indexMap=Compatibility.fcValue2HashMap(indexPath);
            return getOperation().getArrayRowValues(arrayCtrlName,indexMap,null);
        }
        // Otherwise all fields are still fetched with a null key list and filtered here, so the
        // result holds only requested keys that exist in the row; e.g. row {a:1, b:2} with keys
        // [a, c] gives {a:1}.
        List<String> keysList=(List<String>)Compatibility.fcValue2Object(keys);
        Map indexMap=Compatibility.fcValue2HashMap(indexPath);
        Map values=getOperation().getArrayRowValues(arrayCtrlName,indexMap,null);
        //过滤
        Map<String,Object> filterValues=new HashMap<>();
        // A null row or a key list that did not convert leaves the result as an empty map rather
        // than null.
        if (values != null && keysList != null) {
            for (Object key : (List<?>) keysList) {
                if (values.containsKey(key)) {
                    // Keys are stored through String.valueOf, so a non-string key arrives in the
                    // result as its text form.
                    filterValues.put(String.valueOf(key), values.get(key));
                }
            }
        }
        return filterValues;
    }
    //设置field数值
    @FlyCodeAnnotation(name = "setArrayRowValue")
    public void setArrayRowValue(String arrayCtrlName, Map indexPath, String fieldCode, Object newValue) {
        //校验参数合法性
        if (fieldCode==null||indexPath==null){
            // A missing field code or index path makes the call a silent no-op; the control name
            // and new value are not checked.
            return;
        }
        getOperation().setArrayRowValue(arrayCtrlName, indexPath, fieldCode, newValue);
    }

    @FlyCodeAnnotation(name = "getArrayRowControlValue")
    public Object getArrayRowControlValue(String arrayCtrlName, Map indexPath, String ctrlName , Map getter) {
        FCControlValueGetter fcControlValueGetter = null;
        // A null getter is passed on as null rather than wrapped.
        if (getter != null) {
            fcControlValueGetter = new FCControlValueGetter(getter);
        }
        return getOperation().getArrayRowControlValue(arrayCtrlName, indexPath, ctrlName, fcControlValueGetter);
    }
    @FlyCodeAnnotation(name = "setArrayRowControlValue")
    public void setArrayRowControlValue(String ctrlName, Map indexPath, String fieldCode, Object newValue) {
        getOperation().setArrayRowControlValue(ctrlName, indexPath, fieldCode, newValue);
    }
    @FlyCodeAnnotation(name = "updateListWithOperations")
    public boolean updateListWithOperations(String arrayCtrlName, Object operations) {
        // A single map is one operation. An Object[] is run in order and stops at the first
        // operation that returns false, leaving earlier ones applied. Array elements that are not
        // maps are skipped, and any other argument type yields false.
        if (operations instanceof Map) {
            return this.updateListWithMap(arrayCtrlName, (Map)operations);
        } else if (operations instanceof Object[]) {
            for(Object op: (Object[]) operations) {
                if (op instanceof Map){
                    boolean result = updateListWithMap(arrayCtrlName, (Map)op);
                    if (!result){
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private boolean updateListWithMap(String arrayCtrlName, Map operations) {
        // String.valueOf turns a missing "type" into "null", which matches no case and returns
        // false. Working types are "reloadRows", "insertRows", "insertSections", "delRows" and
        // "delSections"; "reloadSections" and "moveRow" break out and also return false.
        String op=String.valueOf(operations.get("type"));
        switch (op) {
            case "reloadRows":
                List<Map> reloadRowDatas = new ArrayList<>();
                List<Map> reloadRowIndexPaths = new ArrayList<>();
                // "rowDatas" and "indexPaths" must be Object arrays of maps; a missing entry or
                // another type throws instead of returning false.
                for (Object o : (Object[]) operations.get("rowDatas")) {
                    reloadRowDatas.add((Map) o);
                }
                for (Object o : (Object[]) operations.get("indexPaths")) {
                    reloadRowIndexPaths.add((Map) o);
                }
                return reloadRows(arrayCtrlName, reloadRowDatas, reloadRowIndexPaths, (Map) operations.get("setter"));
            case RELOAD_SECTIONS:
                break;
            case INSERT_ROWS:
                List<Map> insertRowDatas = new ArrayList<>();
                List<Map> insertRowIndexPaths = new ArrayList<>();
                for (Object o : (Object[]) operations.get("rowDatas")) {
                    insertRowDatas.add((Map) o);
                }
                for (Object o : (Object[]) operations.get("indexPaths")) {
                    insertRowIndexPaths.add((Map) o);
                }
                return insertRows(arrayCtrlName, insertRowDatas, insertRowIndexPaths, (Map) operations.get("setter"));
            case INSERT_SECTIONS:
                List<Map> insertRowSectionDatas = new ArrayList<>();
                List<Object> insertSectionIndexs = new ArrayList<>();
                // "sectionDatas" must be an Object array of maps and "sections" an Object array of
                // section index values.
                for (Object o: (Object[])operations.get("sectionDatas")){
                    insertRowSectionDatas.add((Map)o);
                }
                for (Object o: (Object[])operations.get("sections")){
                    insertSectionIndexs.add(o);
                }
                return insertSections(arrayCtrlName, insertRowSectionDatas, insertSectionIndexs,(Map)operations.get("setter"));
            case "delRows":
                List<Map> deletedRowIndexPaths = new ArrayList<>();
                for (Object o : (Object[]) operations.get("indexPaths")) {
                    deletedRowIndexPaths.add((Map) o);
                }
                return deleteRows(arrayCtrlName, deletedRowIndexPaths);
            case "delSections":
                Object[] sectionIndexes = null;
                // Unlike the other cases, a missing or non-array "sections" entry is caught here
                // and reported as false.
                if (operations.get("sections") instanceof Object[]) {
                    sectionIndexes = (Object[]) operations.get("sections");
                }
                if (sectionIndexes == null) {
                    return false;
                }
                List<Object> indexPathList = new ArrayList<>(sectionIndexes.length);
                Collections.addAll(indexPathList, sectionIndexes);
                return deleteSections(arrayCtrlName, indexPathList);
            case MVOE_ROWS:
                break;
        }
        return false;
    }

    @FlyCodeAnnotation(name = "reloadSections")
    /**
     * 重载指定的section数据，当前未实现，始终返回false
     *
     * @param arrayCtrlName数组控件名称
     * @param sectionDatas需要重载的section数据
     * @param sectionIndexPaths需要重载的section原索引下标
     * */
    public boolean reloadSections(String arrayCtrlName, FCValue sectionDatas,  FCValue sectionIndexPaths, Map getter) {
        return false;
    }

    @FlyCodeAnnotation(name = "reloadRows")
    /**
     * 重载指定的行数据
     *
     * @param arrayCtrlName 数组控件名称
     * @param rowDatas      需要重载的数据项（处理批量传入）
     * @param indexPaths    需要重载的数据项的原索引下标（对应在原数组中的位置，非位于重载后新数据的下标）
     * @param getter        数据结构
     */
    public boolean reloadRows(String arrayCtrlName, Map[] rowDatas, Map[] indexPaths, Map getter) {
        // A null indexPaths becomes an empty list before forwarding.
        List<Map> paths = new ArrayList<>(indexPaths != null ? indexPaths.length : 0);
        if (indexPaths != null) {
            Collections.addAll(paths, indexPaths);
        }
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        return getOperation().reloadRows(arrayCtrlName, rowDatas, (List) paths, arrayCtrlSetter);
    }

    private boolean reloadRows(String arrayCtrlName, List<Map> rowDatas, List<Map> indexPaths, Map getter) {
        // List form used by updateListWithMap: the lists are copied into an array and a fresh
        // list, then passed to the same operation call as the public overload.
        Map[] dataMaps = rowDatas.toArray(new Map[rowDatas.size()]);
        List<Map> paths = new ArrayList<>(indexPaths);
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        return getOperation().reloadRows(arrayCtrlName, dataMaps, (List) paths, arrayCtrlSetter);
    }

    private boolean insertRows(String arrayCtrlName, List<Map> rowDatas, List<Map> indexPaths, Map getter) {
        Map[] dataMaps = rowDatas.toArray(new Map[rowDatas.size()]);
        // Only the first index path is used as the insertion point; an empty list sends an empty
        // map.
        Map path = indexPaths.size() > 0? indexPaths.get(0):new HashMap();
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        return getOperation().insertRows(arrayCtrlName, dataMaps, path, arrayCtrlSetter);
    }

    private boolean insertSections(String arrayCtrlName, List<Map> rowDatas, List<Object> indexPaths, Map getter){
        //仅使用第一个section索引
        Map[] dataMaps = rowDatas.toArray(new Map[rowDatas.size()]);
        // The first value is parsed from its string form with SafeParser, e.g. sections [2, 5]
        // inserts at section 2; an empty list inserts at section 0.
        Integer section = indexPaths.size()>0?SafeParser.safeToInt(indexPaths.get(0).toString()):0;
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        return getOperation().insertSections(arrayCtrlName,dataMaps,section,arrayCtrlSetter);
    }

    @FlyCodeAnnotation(name = "insertSections")
    public boolean insertSections(String arrayCtrlName, Map[] rowDatas, int section, Map getter){
        // Null or empty data is rejected before the setter is built, so nothing reaches the
        // operation; the private list overload does no such check.
        if (rowDatas == null || rowDatas.length == 0) {
            return false;
        }
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        return getOperation().insertSections(arrayCtrlName,rowDatas,section,arrayCtrlSetter);
    }

    @FlyCodeAnnotation(name = "deleteSections")
    public boolean deleteSections(String arrayCtrlName, FCValue sectionIndexes) {
        // Only a value that converts to a List is forwarded; anything else returns false without
        // calling the operation.
        Object filterData = Compatibility.fcValue2Object(sectionIndexes);
        if (filterData instanceof List){
            return deleteSections(arrayCtrlName, (List)filterData);
        }
        return false;
    }

    private boolean deleteSections(String arrayCtrlName, List sectionIndexes) {
        return getOperation().deleteSections(arrayCtrlName, sectionIndexes);
    }


    @FlyCodeAnnotation(name = "insertRows")
    public boolean insertRows(String arrayCtrlName, Map[] rowDatas, Map indexPath, Map getter) {
        if (rowDatas == null || rowDatas.length == 0) {
            return false;
        }
        FCArrayControlValueSetter arrayCtrlSetter = new FCArrayControlValueSetter(getter);
        return getOperation().insertRows(arrayCtrlName, rowDatas, indexPath, arrayCtrlSetter);
    }

    @FlyCodeAnnotation(name = "deleteRows")
    public boolean deleteRows(String arrayCtrlName, FCValue indexPaths) {
        // As with deleteSections, only a converted List is forwarded, otherwise false is returned.
        Object filterData = Compatibility.fcValue2Object(indexPaths);
        if (filterData instanceof List){
            return deleteRows(arrayCtrlName, (List)filterData);
        }
        return false;
    }

    private boolean deleteRows(String arrayCtrlName, List<Map> indexPath) {
        // The list is copied before forwarding; deleteInScope and updateListWithMap also delete
        // through this overload.
        List<Map> paths = new ArrayList<>(indexPath);
        return getOperation().deleteRows(arrayCtrlName, (List) paths);
    }

    @FlyCodeAnnotation(name = "moveRow")
    public boolean moveRow(String arrayCtrlName, Map fromIndexPath, Map toIndexPath) {
        return getOperation().moveRow(arrayCtrlName, fromIndexPath, toIndexPath);
    }
    /**
     * 获取拥有Checked属性值的行数
     */
    @FlyCodeAnnotation(name = "getCheckedNumber")
    public int getCheckedNumber(String arrayCtrlName){
        return getOperation().getCheckedNumber(arrayCtrlName);
    }

    @FlyCodeAnnotation(name = "getData")
    public Object getData(String arrayCtrlName, Map getter) {
        // A null getter is forwarded as null instead of being wrapped.
        FCArrayControlValueGetter arrayCtrlGetter = null;
        if (getter != null) {
            arrayCtrlGetter = new FCArrayControlValueGetter(getter);
        }
        return getOperation().getData(arrayCtrlName, arrayCtrlGetter);
    }
    /**
     * 获取数组列表中指定行的 checked 属性值
     * @param arrayCtrlName数组控件名称
     * @param indexPath行索引
     */
    @FlyCodeAnnotation(name = "getArrayRowIsChecked")
    public Object getArrayRowIsChecked(String arrayCtrlName, Map indexPath){
        return getOperation().getArrayRowIsChecked(arrayCtrlName, indexPath);
    }
    /**
     * 设置数组列表中指定行是否被选中
     * @param arrayCtrlName数组控件名称
     * @param indexPath行索引
     * @param checked 设置是否勾选
     */
    @FlyCodeAnnotation(name = "setArrayRowIsChecked")
    public void setArrayRowIsChecked(String arrayCtrlName, Map indexPath, boolean checked){
        getOperation().setArrayRowIsChecked(arrayCtrlName, indexPath, checked);
    }
    /**
     * 获取制定section下的行数
     */
    @FlyCodeAnnotation(name = "getRowNumberInSection")
    public Object getRowNumberInSection(String arrayCtrlName, FCValue section){
        Object filterData = null;
        // Numeric section values are passed as integer text, e.g. 2 becomes "2"; other values go
        // through the generic FCValue conversion.
        if (section.isNumberValue()){
            filterData = String.valueOf(section.toIntValue());
        }else{
            filterData = Compatibility.fcValue2Object(section);
        }
        return getOperation().getRowNumberInSection(arrayCtrlName, filterData);
    }
    /**
     * 获取所有数据的IndexPath
     */
    @FlyCodeAnnotation(name = "getAllRowsIndexPath")
    public Object getAllRowsIndexPath(String arrayCtrlName){
        return getOperation().getAllRowsIndexPath(arrayCtrlName);
    }
    /**
     * 获取拥有Checked属性值为true的IndexPath
     */
    @FlyCodeAnnotation(name = "getCheckedRowsIndexPath")
    public Object getCheckedRowsIndexPath(String arrayCtrlName){
        return getOperation().getCheckedRowsIndexPath(arrayCtrlName);
    }
    /**
     * 获取行数统计
     */
    @FlyCodeAnnotation(name = "getRowNumber")
    public Object getRowNumber(String arrayCtrlName){
        return getOperation().getRowNumber(arrayCtrlName);
    }
    /**
     * 获取节数统计
     */
    @FlyCodeAnnotation(name = "getSectionNumber")
    public int getSectionNumber(String arrayCtrlName){
        return getOperation().getSectionNumber(arrayCtrlName);
    }

    /** 判断控件是否是picker控件 */
    @FlyCodeAnnotation(name = "isArrayRowPickerControl")
    public boolean isArrayRowPickerControl(String arrayCtrlName, FCValue indexPath, String controlName) {
        Map indexPathDict = Compatibility.fcValue2HashMap(indexPath);
        return getOperation().isArrayRowPickerControl(arrayCtrlName, indexPathDict, controlName);
    }

    /** 设置picker控件option */
    @FlyCodeAnnotation(name = "setArrayRowPickerControlValue")
    public void setArrayRowPickerControlValue(String arrayName, Map indexPath, String fieldCode, Map[] value, Map setter) {
        FCPickerControlOptionSetter fcPickerControlOptionSetter = new FCPickerControlOptionSetter(setter);
        getOperation().setArrayRowPickerControlValue(arrayName, indexPath, fieldCode, value, fcPickerControlOptionSetter);
    }
    /**
     * 删除指定行的数据，系统也会同步删除视图中指定下标行中的数据
     *
     * @param arrayCtrlName 数组控件名称
     * @param indexPaths    需要删除的数据项下标（处理批量传入）
     */
    @FlyCodeAnnotation(name = "delete")
    public void delete(String arrayCtrlName, Object[] indexPaths) {
        // Index values go through toIntArray, so each must be non-null and print as an integer.
        getOperation().delete(arrayCtrlName, toIntArray(indexPaths));
    }

    /**
     * 获取数组指定范围内的数据
     *
     * @param arrayCtrlName 数组控件名称
     * @param scope         范围，支持 all（所有数据）、modified（已修改的数据）、checked（已勾选数据）
     * @param getter        获取方法，可通过对象获取器的不同方法进行数据获取，如 objectGetter.raw()
     * @param exhaustive    是否查找全量，当需要读取指定范围的全量数据时，传递true
     */
    @FlyCodeAnnotation(name = "getInScope")
    public Map[] getInScope(String arrayCtrlName, String scope, Map getter, Boolean exhaustive) {
        // The getter map is wrapped here even when it is null, unlike getData, which passes null
        // through.
        FCArrayControlValueGetter fcArrayControlValueGetter = new FCArrayControlValueGetter(getter);
        // A null exhaustive flag is read as false.
        List list =  getOperation().getArrayContainerData(arrayCtrlName, fcArrayControlValueGetter, scope, exhaustive == null ? false : exhaustive);
        // No data gives a zero-length array, never null.
        if (list == null || list.size() == 0){
            return new Map[0];
        }
        Map[] res = new Map[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each element is cast to Map, so the operation's list must contain only maps.
            res[i] = (Map)list.get(i);
        }
        return res;
    }

    /**
     * 删除数组指定范围内的数据
     *
     * @param arrayCtrlName 数组控件名称
     * @param scope         范围，支持 all（所有数据）、modified（已修改的数据）、checked（已勾选数据）、focused（焦点所在行）。
     */
    @FlyCodeAnnotation(name = "deleteInScope")
    public boolean deleteInScope(String arrayCtrlName, String scope) {
        // A null scope is treated as "all", and an unknown scope returns false.
        if (scope == null) {
            scope = "all";
        }
        switch (scope) {
            case "focused"://聚焦行
                // The focused row is deleted only when its index path has both "row" and "section"
                // keys; that map is passed to deleteRows as is.
                Map focusId = this.getFocusRowIndexPath(arrayCtrlName);
                if (focusId.containsKey("row") && focusId.containsKey("section")) {
                    List<Map> indexs = new ArrayList<>();
                    indexs.add(focusId);
                    return this.deleteRows(arrayCtrlName, indexs);
                }
                return false;
            case "modified":
            case "checked":
                // Returns false when there are no such rows or the result is not a list.
                Object ids = "checked".equals(scope) ? this.getCheckedRowsIndexPath(arrayCtrlName) : getOperation().getModifiedRowsIndexPath(arrayCtrlName);
                if (ids instanceof List) {
                    List idsList = (List) ids;
                    if (idsList.size() > 0) {
                        return deleteRows(arrayCtrlName, idsList);
                    }
                }
                return false;
            case "all":
                // Index paths are built in section 0 from the total row count, e.g. a count of 3
                // gives rows 0, 1 and 2 of section 0; a zero count or a non-numeric result returns
                // false.
                Object allRowNum = this.getRowNumber(arrayCtrlName);
                if (allRowNum instanceof Number) {
                    List<Map> allIndexs = new ArrayList<>();
                    for (int i = 0; i < ((Number) allRowNum).intValue(); i++) {
                        Map indexInfo = new HashMap();
                        indexInfo.put("section", 0);
                        indexInfo.put("row", i);
                        allIndexs.add(indexInfo);
                    }
                    if (allIndexs.size() == 0) {
                        return false;
                    }
                    return deleteRows(arrayCtrlName, allIndexs);
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 更新指定行的数据（属性值或状态）
     *
     * @param arrayCtrlName 数组控件名称
     * @param rowsSetter    需要更新的数据
     * @param indexPaths    需要更新数据项的索引（处理批量传入）
     */
    @FlyCodeAnnotation(name = "update")
    public boolean update(String arrayCtrlName, Map[] rowsSetter, Object[] indexPaths, Map getter) {
        // Rows are addressed by plain integer indexes converted with toIntArray, not by
        // section/row maps.
        FCArrayControlValueSetter arrayControlValueSetter = new FCArrayControlValueSetter(getter);
        return getOperation().updateRows(arrayCtrlName, rowsSetter, toIntArray(indexPaths), arrayControlValueSetter);
    }

    @FlyCodeAnnotation(name = "appendData")
    public void appendData(String arrayCtrlName, Map[] value, String vtype, Map getter) {
        // Null or empty input returns silently, without building the setter.
        if (value == null || value.length == 0) {
            return;
        }
        FCArrayControlValueSetter arrayControlValueSetter = new FCArrayControlValueSetter(getter);
        getOperation().appendData(arrayCtrlName, value, vtype, arrayControlValueSetter);
    }

    @FlyCodeAnnotation(name= "appendSerializedData")
    public void appendSerializedData(String arrayCtrlName, String value, String vtype, Map getter){
        // A null or empty string returns silently before any parsing.
        if (value == null || value.length() == 0) {
            return;
        }
        FCArrayControlValueSetter arrayControlValueSetter = new FCArrayControlValueSetter(getter);
        try {
            Gson gson = new GsonBuilder().create();
            // The text must be a JSON array; Gson parses it into a List whose object entries
            // become maps.
            List datas = gson.fromJson(value, List.class);
            if (datas.size() == 0){
                return;
            }
            Map[] mapDataArr = new Map[datas.size()];
            int index = 0;
            // The index advances for every entry, so a non-map entry leaves a null slot at its
            // position and the array keeps the JSON order.
            for(Object obj : datas){
                if (obj instanceof Map) {
                    mapDataArr[index] = (Map) obj;
                }
                index++;
            }
            getOperation().appendData(arrayCtrlName, mapDataArr, vtype, arrayControlValueSetter);
        }catch (Exception e){
            // Any parse or append failure is swallowed here, so the caller gets no signal that it
            // failed.
            e.getStackTrace();
        }

    }

    @FlyCodeAnnotation(name = "sameCheck")
    public Object  sameCheck(String arrayCtrlName, Map[] subBizDatas, List fields, String filterChecked, FCValue expression) {
        // A null or empty mode is treated as "custom".
        if (TextUtils.isEmpty(filterChecked)){
            filterChecked = "custom";
        }
        if("custom".equals(filterChecked)){
            // Custom mode builds the result here: sameData and otherData hold input rows, while
            // sameIndexes holds positions in the control's current data.
            Map resMap = new HashMap();
            List sameData = new ArrayList();
            List sameIndexes = new ArrayList();
            List otherData = new ArrayList();
            resMap.put("sameData", sameData);
            resMap.put("sameIndexes", sameIndexes);
            resMap.put("otherData", otherData);

            // Without a function expression, or without input rows, the three lists are returned
            // empty.
            if(expression== null || !expression.isFunctionValue()){
                return resMap;
            }
            if(subBizDatas == null || subBizDatas.length == 0){
                return resMap;
            }
            for(int i = 0; i < subBizDatas.length; i++){
                Map data = subBizDatas[i];
                // The control's current data is read with a null getter once per input row and
                // must be a list of maps.
                List datas = (List) getOperation().getData(arrayCtrlName, null);
                if(datas == null || datas.size() <= 0){
                    continue;
                }
                for (int j = 0; j < datas.size(); j++) {
                    try {
                        // Each input row is compared with every existing row by calling the
                        // expression with (input, existing). True adds the input to sameData and
                        // the row index to sameIndexes; false adds the input to otherData; other
                        // results are ignored. E.g. input A against rows [X, Y], matching only Y,
                        // gives sameData [A], sameIndexes [1], otherData [A].
                        Object result = expression.callFunction(new Object[]{data, (Map) datas.get(j)});
                        if (result instanceof Boolean){
                            if ((boolean)result){
                                sameData.add(data);
                                sameIndexes.add(j);
                            }else{
                                otherData.add(data);
                            }
                        }
                    } catch (Exception e) {
                        // A failing call is logged and skipped, leaving that pair out of every
                        // list.
                        e.printStackTrace();
                    }
                }
            }

            return resMap;
        }
        // Other modes are handed to the operation together with the field list.
        return getOperation().sameCheck(arrayCtrlName, subBizDatas, fields, filterChecked);
    }

    private int[] toIntArray(Object[] indexPaths) {
        // Null or empty input gives an empty array.
        if (indexPaths == null || indexPaths.length == 0) {
            return new int[0];
        }
        int[] ret = new int[indexPaths.length];
        for (int index = 0; index < indexPaths.length; index++) {
            // Each element's toString is parsed by SafeParser, so a null element throws; e.g.
            // ["1", 2] gives [1, 2].
            ret[index] = SafeParser.safeToInt(indexPaths[index].toString());
        }
        return ret;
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
    public void setProperty(String newValue, String propertyName, String ctrlName, String arrayCtrlName, FCValue indexPath){
        // The FCValue index path is converted to a plain object, not forced into a map, before
        // forwarding.
        Object filterData = Compatibility.fcValue2Object(indexPath);
        getOperation().setProperty(newValue, propertyName, ctrlName, arrayCtrlName, filterData);
    }

    /**
     * 隐藏或显示数组行内控件
     * @param isHidden      是否隐藏
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "setHidden")
    public void setHidden(Boolean isHidden, String ctrlName, String arrayCtrlName, FCValue indexPath){
        // Same plain-object conversion of the index path as setProperty.
        Object filterData = Compatibility.fcValue2Object(indexPath);
        getOperation().setHidden(isHidden, ctrlName, arrayCtrlName, filterData);
    }

    /**
     * 设置数组行内控件是否必填
     * @param isRequired    是否必填
     * @param ctrlName      控件名称
     * @param arrayCtrlName 数组控件名称
     * @param indexPath     行索引
     */
    @FlyCodeAnnotation(name = "setRequired")
    public void setRequired(Boolean isRequired, String ctrlName, String arrayCtrlName, FCValue indexPath){
        // Same plain-object conversion of the index path as setProperty.
        Object filterData = Compatibility.fcValue2Object(indexPath);
        getOperation().setRequired(isRequired, ctrlName, arrayCtrlName, filterData);
    }

    /**
     * 空实现，不做任何处理
     */
    @FlyCodeAnnotation(name = "updateItem")
    public void updateItem(FCValue params){
    }
}
