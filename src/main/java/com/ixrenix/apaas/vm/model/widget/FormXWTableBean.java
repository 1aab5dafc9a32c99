/*
 * Builds the view model for a table widget from its JSON definition. The constructor reads the
 * table-level flags and parses optional statistics rows with Gson. It then takes the row template
 * under "rows", optionally puts generated index and check-button columns in front, and turns it
 * into a layout bean (rowBean) plus one bean per column. Each visible column also yields an
 * event-free copy, a header cell and, when statistics rows exist, a footer cell; these are kept in
 * parallel lists in visible order. Lookups and readonly overrides act on rowBean and its children.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FormXWTableBean extends FormArrayControlBean {
    public String refreshable;
    public String primaryKey;
    public String style;
    public String freezeCol;
    public String indexable;
    public String expectSheetWidth;
    public String expectRowHeight;
    public ViewBean rowBean;
    public String rowReadOnly;
    public String checkable;
    public String mergeablecol;
    /**
     * True only when "statisticsrow" parsed to a non-empty list; it also decides whether
     * bottomColumns gets filled.
     */
    public boolean hasStatisticsRows = false;
    public String hiddenheader;

    //表头
    public List<ViewBean> headerColumns = new ArrayList<ViewBean>();
    //表尾
    public List<ViewBean> bottomColumns = new ArrayList<ViewBean>();

    //全量子组件
    public List<ViewBean> totalColumns = new ArrayList<ViewBean>();
    //可见子组件
    public List<ViewBean> visibleColumns = new ArrayList<ViewBean>();
    //剔除事件属性后的可见子组件
    public List<ViewBean> noEventVisibleColumns = new ArrayList<>();

    /**
     * Stays null when the key is absent, is not an array, or fails to parse.
     */
    public List<Statisticsrow> statisticsRows;

    //保存单元格编号与列的对应关系
    public Map<String, Integer> codeColumnPosMap = new HashMap<>();

    public FormXWTableBean(JsonObject data) {
        super(data);

        freezeCol = getJsonStr(data, "freezecol", "0");
        refreshable = getJsonStr(data, "refreshable");
        style = getJsonStr(data, "style");
        primaryKey = getJsonStr(data, "primarykey");
        indexable = getJsonStr(data, "indexable", "0");
        checkable = getJsonStr(data, "checkable", "0");
        mergeablecol = getJsonStr(data, "mergeablecol");
        hiddenheader = getJsonStr(data, "hiddenheader", "0");

        // These checks force "0" whenever getJsonStr hands back an empty value, so freezeCol and
        // indexable are never empty after this point.
        if (TextUtils.isEmpty(freezeCol)) { //如果为空，设置默认值为0。为不冻结。
            freezeCol = "0";
        }
        if (TextUtils.isEmpty(indexable)) { //如果为空，设置默认值为0。为不显示行序号。
            indexable = "0";
        }

        try {
            //合计行
            if (data.has("statisticsrow") && data.get("statisticsrow").isJsonArray()){
                Gson gson = new Gson();
                // A JsonSyntaxException here is only printed, so a malformed statistics array
                // leaves statisticsRows null and the table without a footer.
                statisticsRows = gson.fromJson(data.get("statisticsrow"), new TypeToken<List<Statisticsrow>>() {}.getType());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (statisticsRows != null && statisticsRows.size()>0) {
            hasStatisticsRows = true;
        }

        setDefaultMinHeight("80");

        try {
            // rows is the caller's own JsonObject, so the "content" and "type" properties written
            // below change the data that was passed in.
            JsonObject rows = data.getAsJsonObject("rows");
            if (rows != null) {
                JsonArray columnItems;
                //初始化表格列数据时通过判断有无key为columnitems确认使用columnitems还是content
                if (rows.has("columnitems")) {
                    // "columnitems" wins when it is present; otherwise "content" must hold an
                    // array, or the exception skips all column setup through the catch at the end.
                    columnItems = rows.get("columnitems").getAsJsonArray();
                } else {
                    columnItems = rows.get("content").getAsJsonArray();
                }

                if (columnItems != null){

                    if("1".equals(indexable)){ //表格显示行序号
                        //定义行号控件
                        String indexcode = "text-" + UUID.randomUUID().toString() + "_autoindex";
                        JsonObject indexBean = new JsonObject();
                        indexBean.addProperty("type", "text");
                        indexBean.addProperty("code", indexcode);
                        indexBean.addProperty("name", "_autoindex");
                        indexBean.addProperty("value", "");
                        indexBean.addProperty("width", "30");

                        JsonArray newColumnItems = new JsonArray();
                        newColumnItems.add(indexBean);
                        for(int i = 0;i< columnItems.size();i++){
                            newColumnItems.add(columnItems.get(i));
                        }
                        columnItems = newColumnItems;
                    }

                    // This runs after the index step, so when both flags are "1" the order is
                    // check button, index column, then the defined columns.
                    if("1".equals(checkable)){ //表格显示选择按钮
                        //定义选择按钮
                        String checkcode = "checkbutton-" + UUID.randomUUID().toString() + "_checkbutton";
                        JsonObject checkBean = new JsonObject();
                        checkBean.addProperty("type", "checkbutton");
                        checkBean.addProperty("code", checkcode);
                        checkBean.addProperty("name", "_checkbutton");
                        checkBean.addProperty("value", "");
                        checkBean.addProperty("width", "30");

                        JsonArray newColumnItems = new JsonArray();
                        newColumnItems.add(checkBean);
                        for(int i = 0;i< columnItems.size();i++){
                            newColumnItems.add(columnItems.get(i));
                        }
                        columnItems = newColumnItems;
                    }

                    //统一以content保存列数据
                    rows.add("content", columnItems);
                }

                // Forcing type "layout" makes createViewBean build the row as a container over the
                // content columns.
                rows.addProperty("type", "layout");
                JsonObject layoutData = rows;
                rowBean = createViewBean(layoutData, this);

                expectSheetWidth = getJsonStr(layoutData, "width", "0");
                expectRowHeight = getJsonStr(layoutData, "height", "0");
                rowReadOnly = getJsonStr(layoutData, "readonly", "");

                if (columnItems != null){
                    // pos counts visible columns only, so it is a column's index in
                    // visibleColumns, noEventVisibleColumns and headerColumns; for example, A
                    // visible, B hidden and C visible gives A→0 and C→1.
                    int pos = 0;
                    for (int i = 0; i < columnItems.size(); i++) {
                        JsonObject item = columnItems.get(i).getAsJsonObject();
                        ViewBean column = createBean(item, this);

                        // A null bean is skipped entirely: it is not added to totalColumns and
                        // does not advance pos.
                        if(column == null){
                            continue;
                        }

                        //剔除所有事件属性
                        if(!column.getHidden().equals("1")) { //只有可见列才单独保存
                            visibleColumns.add(column);

                            // Deep copies leave the shared item untouched, so removing eventlist
                            // or changing type for the derived beans does not affect column or
                            // rowBean.
                            JsonObject noEventItem = item.deepCopy();
                            noEventItem.remove("eventlist");
                            ViewBean noEvevntColumn = createBean(noEventItem, this);
                            noEventVisibleColumns.add(noEvevntColumn);

                            //表头
                            JsonObject headerItem = item.deepCopy();
                            headerItem.addProperty("type", "tabletitle");
                            // An explicit width is copied to the header; without one, width is set
                            // to an empty string rather than left absent.
                            if(!headerItem.has("width")){ //如果单独设置了宽度，就不用强制设置为空了
                                headerItem.addProperty("width", "");
                            }
                            // The cast relies on createBean returning a FormTextBean for type
                            // "tabletitle"; otherwise the exception ends the loop and later
                            // columns are not added.
                            FormTextBean headerColumn = (FormTextBean) createBean(headerItem, this);
                            // The header drops the column's text color, border, weight and
                            // background so that it takes no cell styling.
                            headerColumn.color = "";
                            headerColumn.borderVisible = "";
                            headerColumn.fontWeight = "";
                            headerColumn.setBgColor("");
                            headerColumns.add(headerColumn);

                            if (hasStatisticsRows) {
                                //表尾
                                JsonObject bottomItem = item.deepCopy();
                                bottomItem.addProperty("type", "text");
                                if(!bottomItem.has("width")){
                                    bottomItem.addProperty("width", "");
                                }
                                ViewBean bottomColumn = createBean(bottomItem, this);
                                bottomColumn.setBgColor("");
                                bottomColumns.add(bottomColumn);
                            }

                            if(!TextUtils.isEmpty(column.getCode())){
                                // Maps the cell code to the column's visible position, which lets
                                // a code be resolved to a column index.
                                codeColumnPosMap.put(item.get("code").getAsString(), pos);
                            }
                            pos++;
                        }

                        // totalColumns holds every non-null column, hidden ones included, in
                        // definition order.
                        totalColumns.add(column);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure keeps the columns added so far; the lists are not rolled back.
            e.printStackTrace();
        }

    }

    //取消响应事件
    public void overrideReadonly(boolean readonly){
        // Only the direct children of rowBean are changed, and nothing happens when rows were
        // absent.
        if(rowBean != null){
            for (ViewBean childBean:rowBean.subViewModels) {
                childBean.setReadonly(readonly?"1":"0");
            }
        }
    }

    @Override
    public ViewBean findModelWithCode(String code) {
        // Lookups search only the row template, not the header or footer beans, and return null
        // when there is no row.
        if(rowBean != null){
            return  rowBean.findModelWithCode(code);
        }
        return null;
    }

    @Override
    public ViewBean findModelWithName(String name) {
        if(rowBean != null){
            return  rowBean.findModelWithName(name);
        }
        return null;
    }

}
