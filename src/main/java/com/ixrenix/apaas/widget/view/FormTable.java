/*
 * Wraps an XWTableView as a form component. A Builder collects column definitions, callbacks,
 * sizing and display flags, and create() passes the Builder to the constructor. The constructor
 * copies every setting and builds the table view straight away, so the view exists as soon as the
 * object does and getView can hand it to the form container. refresh pushes a TableModelData's row
 * count and statistics row into that view and toggles its empty placeholder. The notify methods
 * let callers redraw main rows after changing data the table reads.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.view.View;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.bean.TableModelData;
import com.ixrenix.apaas.widget.table.callback.XWTableRefreshCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.view.XWTableView;

import java.util.List;

public class FormTable implements FormViewBehavior<TableModelData> {

    private XWTableView       xwTableView;

    private Context           context;

    private int               expectRowHeight;

    private int               expectTableWidth;

    private int               freezeColumns;

    private List<XWTableColumn>   xwTableColumns;

    private XWTableViewCallback   xwTableViewCallback;

    private XWTableRefreshCallback     xwTableRefreshCallback;

    private boolean hasStatisticsrows;

    private boolean refreshable;

    private int flex;

    private String tableStyle;

    private boolean indexable;

    private boolean checkable;

    private String mergeablecol;

    private boolean hiddenheader;

    /**
     * Copies the builder's values field by field before calling initTableView, because
     * initTableView reads these fields. The column list and callbacks are stored as the same
     * references the builder held.
     */
    public FormTable(Context context,Builder builder){
        this.context = context;
        this.expectRowHeight = builder.expectRowHeight;
        this.expectTableWidth = builder.expectTableWidth;
        this.freezeColumns = builder.freezeColumns;
        this.xwTableColumns = builder.xwTableColumns;
        this.xwTableViewCallback = builder.xwTableViewCallback;
        this.xwTableRefreshCallback = builder.xwTableRefreshCallback;
        this.hasStatisticsrows = builder.hasStatisticsrows;
        this.refreshable = builder.refreshable;
        this.flex = builder.flex;
        this.tableStyle = builder.tableStyle;
        this.indexable = builder.indexable;
        this.checkable = builder.checkable;
        this.mergeablecol = builder.mergeablecol;
        this.hiddenheader = builder.hiddenheader;
        initTableView();
    }

    /**
     * Forwards each stored setting unchanged to XWTableView's own builder; any setting never set
     * on FormTable.Builder arrives as 0, false or null.
     */
    private void initTableView(){
        xwTableView = new XWTableView.Builder(context)
                .setExpectRowHeight(expectRowHeight)
                .setExpectTableWidth(expectTableWidth)
                .setFreezeColumns(freezeColumns)
                .setXwTableColumns(xwTableColumns)
                .setXwTableViewCallback(xwTableViewCallback)
                .setXwTableRefreshCallback(xwTableRefreshCallback)
                .setHasStatisticsrows(hasStatisticsrows)
                .setRefreshable(refreshable)
                .setFlex(flex)
                .setTableStyle(tableStyle)
                .setIndexable(indexable)
                .setCheckable(checkable)
                .setMergeablecol(mergeablecol)
                .setHiddenheader(hiddenheader)
                .create();

    }

    @Override
    public void refresh(FormViewData<TableModelData> data) {
        // Null data or a null value skips all table updates but still falls through to
        // cancelRefresh below, so a pending refresh ends even when nothing is loaded.
        if (data!=null && data.getValue()!=null) {
            TableModelData modelData = data.getValue();

            xwTableView.setTableDataCount(modelData.getDataCount());
            // The statistics row is replaced only when the model carries one; otherwise the row
            // already shown stays as it was.
            if(null != modelData.getStatisticsrow()){
                Statisticsrow statisticsrows = modelData.getStatisticsrow();
                xwTableView.updateStaticsData(statisticsrows);
            }

            xwTableView.updatePlaceholder();
            // The placeholder shows when the row count is zero or negative: a count of 0 shows it
            // and a count of 3 hides it.
            xwTableView.setPlaceholderVisible(modelData.getDataCount() <= 0);
        }

        // 当数据更新完成之后调用 取消刷新
        xwTableView.cancelRefresh();
    }

    /**
     * 刷新统计栏的数据
     * @param statisticsrow 统计栏
     */
    public void refreshStaticsData(Statisticsrow statisticsrow){
        // A null statistics row is ignored rather than clearing the one already shown.
        if(null != xwTableView && null != statisticsrow){
            xwTableView.updateStaticsData(statisticsrow);
        }
    }

    /**
     * Redraws all main-table rows from whatever data the table view reads; call this after
     * changing that data outside refresh.
     */
    public void notifyMainDataChanged() {
        if(null != xwTableView){
            xwTableView.notifyMainDataChanged();
        }
    }

    /**
     * Redraws only the row at rowPosition, for single-row edits where a full redraw is not needed.
     */
    public void notifyMainDataItemChanged(int rowPosition) {
        if(null != xwTableView){
            xwTableView.notifyMainDataItemChanged(rowPosition);
        }
    }

    @Override
    public View getView() {
        return xwTableView;
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    @Override
    public FormViewData<TableModelData> getData() {
        return null;
    }

    /**
     * Each setter stores one value and returns this for chaining. create can be called more than
     * once, giving a new FormTable and a new table view each time.
     */
    public static class Builder{

        private Context context;

        private int expectRowHeight;

        private int expectTableWidth;

        private int freezeColumns;

        private List<XWTableColumn> xwTableColumns;

        private XWTableViewCallback xwTableViewCallback;

        private XWTableRefreshCallback xwTableRefreshCallback;

        private boolean hasStatisticsrows;

        private boolean refreshable;

        private int flex;

        private String tableStyle;

        private boolean indexable;

        private boolean checkable;

        private String mergeablecol;

        private boolean hiddenheader;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setExpectRowHeight(int expectRowHeight) {
            this.expectRowHeight = expectRowHeight;
            return this;
        }

        public Builder setExpectTableWidth(int expectTableWidth) {
            this.expectTableWidth = expectTableWidth;
            return this;
        }

        public Builder setFreezeColumns(int freezeColumns) {
            this.freezeColumns = freezeColumns;
            return this;
        }

        /**
         * Stores the list reference itself, and FormTable keeps the same reference, so later
         * changes to this list are seen through FormTable's field.
         */
        public Builder setXwTableColumns(List<XWTableColumn> xwTableColumns) {
            this.xwTableColumns = xwTableColumns;
            return this;
        }

        public Builder setXwTableViewCallback(XWTableViewCallback xwTableViewCallback) {
            this.xwTableViewCallback = xwTableViewCallback;
            return this;
        }

        public Builder setXwTableRefreshCallback(XWTableRefreshCallback xwTableRefreshCallback) {
            this.xwTableRefreshCallback = xwTableRefreshCallback;
            return this;
        }

        public Builder setHasStatisticsrows(boolean hasStatisticsrows) {
            this.hasStatisticsrows = hasStatisticsrows;
            return this;
        }

        public Builder setRefreshable(boolean refreshable) {
            this.refreshable = refreshable;
            return this;
        }

        public Builder setFlex(int flex) {
            this.flex = flex;
            return this;
        }

        public Builder setTableStyle(String tableStyle) {
            this.tableStyle = tableStyle;
            return this;
        }

        public Builder setIndexable(boolean indexable) {
            this.indexable = indexable;
            return this;
        }

        public Builder setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        public Builder setMergeablecol(String mergeablecol) {
            this.mergeablecol = mergeablecol;
            return this;
        }

        public Builder setHiddenheader(boolean hiddenheader) {
            this.hiddenheader = hiddenheader;
            return this;
        }

        /**
         * Passes this builder to the FormTable constructor, which reads its fields directly.
         */
        public FormTable create(){
            return new FormTable(context,this);
        }
    }

}
