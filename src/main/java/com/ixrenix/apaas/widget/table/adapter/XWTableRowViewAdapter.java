/*
 * Supplies rows for a table RecyclerView. Each row is an XWTableRowLayout inflated from a layout
 * resource and filled with column views that the XWTableViewCallback creates in onCreateView and
 * fills per position in onBindView. The column list is read from the recycler view once, at
 * construction, and shared by every row and by height measurement. measureRowHeight binds a
 * position into one cached row model off-screen to compute its height. When a mergeable column is
 * set, binding also styles cell backgrounds from the model's style map.
 */
package com.ixrenix.apaas.widget.table.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.model.XWTableCellBgStyle;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.Utils;
import com.ixrenix.apaas.widget.table.view.XWTableCellLayout;
import com.ixrenix.apaas.widget.table.view.XWTableRecyclerview;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;

import java.util.List;
import java.util.Map;

public class XWTableRowViewAdapter extends RecyclerView.Adapter<XWTableRowViewAdapter.XWTableRowViewHolder> {

    private Context mContext;

    /**
     * Built on the first measureRowHeight call that has a callback, then reused by every later
     * measurement.
     */
    private XWRowModel measureRowModel;
    private List<XWTableColumn> columns;
    private XWTableViewCallback xwTableViewCallback;
    /**
     * Row count reported to the RecyclerView, zero until setDataCount is called.
     */
    private int dataCount;

    private String tableStyle = "default";
    private int expectRowHeight;
    private int minRowHeight;
    /**
     * When non-empty, onBindViewHolder applies merged-cell backgrounds after binding.
     */
    private String mergeablecol;
    private XWTableRecyclerview recyclerView;

    /**
     * Columns and context come from the recycler view, so it must already hold its columns; the
     * dimension is truncated to whole pixels.
     */
    public XWTableRowViewAdapter(XWTableRecyclerview recyclerView, XWTableViewCallback xwTableViewCallback) {
        this.columns = recyclerView.getColumns();
        this.recyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
        this.xwTableViewCallback = xwTableViewCallback;
        this.minRowHeight = (int) mContext.getResources().getDimension(R.dimen.table_min_row_height);
    }


    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public void setTableStyle(String tableStyle) {
        this.tableStyle = tableStyle;
    }

    @Override
    public XWTableRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        XWTableRowLayout tableRowLayout = (XWTableRowLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_row_view, parent, false);
        // Without a callback an empty XWRowModel is used; the expected height and style are set
        // before the column views are added.
        XWRowModel xwRowModel = new XWRowModel();
        if (xwTableViewCallback != null) {
            xwRowModel = xwTableViewCallback.onCreateView(tableRowLayout);
        }
        List<View> columnViews = xwRowModel.getColumnViews();
        tableRowLayout.setExpectRowHeight(this.expectRowHeight);
        tableRowLayout.setTableStyle(tableStyle);
        tableRowLayout.addColumnViews(columns, columnViews);
        return new XWTableRowViewHolder(tableRowLayout, xwRowModel);
    }

    @Override
    public void onBindViewHolder(XWTableRowViewHolder holder, int position) {
        // The callback binds first, so the style map read below belongs to this position.
        if (xwTableViewCallback != null) {
            xwTableViewCallback.onBindView(holder.xwRowModel, position);
        }
        List<View> columnViews = holder.xwRowModel.getColumnViews();
        if(!TextUtils.isEmpty(mergeablecol)) {
            Map<View, String> cellBgStyleMap = holder.xwRowModel.getCellBgStyleMap();
            // Only views with an entry in the style map are restyled. For example, a cell tagged
            // "bottom" gets its background resource and is hidden, so the cell above appears to
            // span both rows.
            for (View view : columnViews) {
                if(cellBgStyleMap.containsKey(view)) {
                    String cellBgStyleTile = cellBgStyleMap.get(view);
                    int cellBgResource = XWTableCellBgStyle.getCellBgResource(cellBgStyleTile) ;
                    // cells merged into the one above are hidden
                    if("middle".equals(cellBgStyleTile) || "bottom".equals(cellBgStyleTile)){
                        view.setVisibility(View.INVISIBLE);
                    }
                    // The background goes on the parent, so each column view must sit directly
                    // inside an XWTableCellLayout.
                    XWTableCellLayout cellLayout = (XWTableCellLayout) view.getParent();
                    cellLayout.setBackgroundResource(cellBgResource);
                }
            }

        }
    }

    /**
     * Returns 0 when no row model exists. Otherwise it binds the position into the cached model on
     * the given layout, resets column widths from the Yoga node, then measures the bound views.
     */
    public int measureRowHeight(XWTableRowLayout tableRowLayout,int position, YogaNode mYogaNode) {
        if(xwTableViewCallback!=null && measureRowModel == null) {
            measureRowModel = new XWRowModel();
            measureRowModel = xwTableViewCallback.onCreateView(tableRowLayout);
        }
        if (measureRowModel == null) {
            return 0;
        }


        List<View> columnViews = measureRowModel.getColumnViews();
        tableRowLayout.setTableStyle(tableStyle);
        tableRowLayout.addColumnViews(columns, columnViews);
        if (xwTableViewCallback != null) {
            xwTableViewCallback.onBindView(measureRowModel, position);
        }

        // Widths are reset first so the measurement below works from the widths taken from the
        // Yoga node.
        Utils.resetTableColumnWidth(mYogaNode,this.columns);

        return Utils.measureRowHeight(tableRowLayout.getContext(), this.columns, columnViews);
    }

    public List<XWTableColumn> getColumns() {

        return columns;
    }


    public void setMergeablecol(String mergeablecol) {
        this.mergeablecol = mergeablecol;
    }

    @Override
    public int getItemCount() {
        return this.dataCount;
    }

    public void setExpectRowHeight(int expectRowHeight) {
        this.expectRowHeight = expectRowHeight;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row model created with the view, so each bind fills the same column views.
     */
    class XWTableRowViewHolder extends RecyclerView.ViewHolder {
        XWRowModel xwRowModel;

        private XWTableRowViewHolder(View itemView,XWRowModel xwRowModel) {
            super(itemView);
            this.xwRowModel = xwRowModel;
        }
    }
}
