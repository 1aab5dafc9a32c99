/*
 * Builds a scrollable table widget as a vertical LinearLayout stacking a Yoga-measured header used
 * only for sizing, a visible header row, a RecyclerView of data rows, an optional statistics
 * footer and an empty-state placeholder. A Builder collects the settings, and init either creates
 * these views in code (flex 0) or inflates them with a SwipeRefreshLayout. After the first global
 * layout, widths from the Yoga pass size the header and footer and create the row layout manager.
 * One horizontal offset, mHorizontalOffset, keeps header, footer and rows aligned whichever of
 * them starts the scroll, and the first freezeColumns columns stay put while the rest slide.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView;
import com.ixrenix.apaas.base.component.view.PlaceholderType;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.adapter.XWTableRowViewAdapter;
import com.ixrenix.apaas.widget.table.callback.XWTableRefreshCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.layoutmanager.XWTableLayoutManager;
import com.ixrenix.apaas.widget.table.model.Rules;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;
import com.ixrenix.apaas.widget.table.model.TextRectInfo;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.DensityUtil;
import com.ixrenix.apaas.widget.table.util.MeasureTextUtil;
import com.ixrenix.apaas.widget.table.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data arrives through setTableDataCount and the notify methods, while updateStaticsData fills the
 * footer; none of these affect column sizing, which is fixed once by the global layout listener.
 */
public class XWTableView extends LinearLayout {
    /**
     * Elevation given to frozen header and footer columns, so they draw above the columns that
     * slide underneath them.
     */
    private static final float Z_ORDER_VALUE = 3.0f;
    //单元格最小高度
    private int minRowHeight;
    //表格数据多选模式
    private boolean checkable;
    //默认列宽（没有配置列宽时使用）
    private int defaultCellWidth;
    //标题（表头）层
    private XWTableHeaderYogaLayout headerYogaLayout;
    /**
     * Visible header row; its column views are added only after the Yoga pass has produced widths.
     */
    private XWTableHeaderLayout headerLayout;
    //底部（统计）层
    private XWTableBottomLayout bottomLayout;
    /**
     * Head views taken from tableColumns in column order, skipping columns that have none; null
     * columns are not added.
     */
    private List<View> headerColumnViews;
    /**
     * Footer views taken from tableColumns, filled together with columnViewMap by
     * constructBottomColumnViews.
     */
    private List<View> bottomColumnViews;
    /**
     * Maps each footer view to the column that supplied it, so updateStaticsData can look up the
     * column code for a view.
     */
    private Map<View, XWTableColumn> columnViewMap = new HashMap<>();
    //数据列表层
    private XWTableRecyclerview contentRV;
    /**
     * Empty-state view, shown or hidden only through setPlaceholderVisible.
     */
    private ArrayPlaceholderView placeholder;
    //横滑偏移量
    private int mHorizontalOffset;
    // 主体rv适配器
    private XWTableRowViewAdapter rowViewAdapter;
    /**
     * Stays null when flex is 0, because only the inflated layout contains a refresh container;
     * every use checks for null.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    //主体rv布局管理器
    private XWTableLayoutManager xwTableLayoutManager;
    /**
     * Scrolls that start in the data rows reach the header and footer through this listener, which
     * forwards each horizontal delta.
     */
    private RecyclerView.OnScrollListener contentRVScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dx is the rows' own horizontal scroll, so the header and footer follow the same
            // clamped offset.
            scrollHeadAndBottomLayout(headerLayout, bottomLayout, dx);
        }
    };

    //headerLayout layout变化监听
    private View.OnLayoutChangeListener headerLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A fresh layout puts the header children back at their laid-out positions, so a
            // nonzero offset has to be applied again here.
            if (Math.abs(mHorizontalOffset) > 0) {
                int distance = 0;
                //先处理左侧
                if (mHorizontalOffset < 0) {
                    // Example: an offset of -30 gives a distance of 30, moving the columns back
                    // toward the left edge.
                    distance = -mHorizontalOffset;
                } else {//再处理右侧
                    // Largest allowed offset is the table width minus the visible width; for
                    // example 1200 - 800 = 400.
                    int widthAbove = actualTableWidth - XWTableView.this.getWidth();
                    if (mHorizontalOffset >= widthAbove) {
                        distance = widthAbove - mHorizontalOffset;
                    }
                }
                // Frozen columns are moved child by child with the full current offset, while
                // unfrozen headers scroll as one group by the boundary correction; the correction
                // is 0 when the offset is inside the range.
                if (freezeColumns > 0) {
                    offsetFreezeColumnHorizontal(headerLayout, mHorizontalOffset);
                } else {
                    offsetColumnHorizontal(headerLayout, distance);
                }
            }
        }
    };


    //bottomLayout layout变化监听
    private View.OnLayoutChangeListener bottomLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Same re-application as the header listener, applied to the footer row so both stay
            // aligned after the footer is laid out again.
            if (Math.abs(mHorizontalOffset) > 0) {
                int distance = 0;
                //先处理左侧
                if (mHorizontalOffset < 0) {
                    distance = -mHorizontalOffset;
                } else {//再处理右侧
                    int widthAbove = actualTableWidth - XWTableView.this.getWidth();
                    if (mHorizontalOffset >= widthAbove) {
                        distance = widthAbove - mHorizontalOffset;
                    }
                }
                if (freezeColumns > 0) {
                    offsetFreezeColumnHorizontal(bottomLayout, mHorizontalOffset);
                } else {
                    offsetColumnHorizontal(bottomLayout, distance);
                }
            }
        }
    };

    //主体内容需要固定的列数
    private int freezeColumns;
    //多列序号模式
    private boolean indexable;
    //表格实际所需宽度
    private int actualTableWidth;
    //期望表格宽度
    private int expectTableWidth;
    //期望表格单元格高度
    private int expectRowHeight;
    //表格样式
    private String tableStyle;
    //表格是否具备合并能力，合并依据
    private String mergeablecol;
    //表格是否含有 统计行
    private boolean hasStatisticsrows;
    //是否允许下拉刷新
    private boolean refreshable;
    //自适应宽度模式
    private int flex;
    //头部标题列集合
    private List<XWTableColumn> tableColumns;
    //表头是否隐藏
    private boolean hiddenheader;
    private XWTableViewCallback xwTableViewCallback;
    private XWTableRefreshCallback xwTableRefreshCallback;
    /**
     * Called by the layout manager when the rows' adapter changes; it scrolls the header and
     * footer back by the whole offset and resets it, so all three start again from the left edge.
     */
    private XWTableLayoutManager.RvAdapterChangedListener rvAdapterChangedListener = new XWTableLayoutManager.RvAdapterChangedListener() {
        @Override
        public void onAdapterChanged() {
            if (freezeColumns > 0) {
                offsetFreezeColumnHorizontal(headerLayout, -mHorizontalOffset);
                offsetFreezeColumnHorizontal(bottomLayout, -mHorizontalOffset);
            } else {
                offsetColumnHorizontal(headerLayout, -mHorizontalOffset);
                offsetColumnHorizontal(bottomLayout, -mHorizontalOffset);
            }
            // Reset after the offsets are undone, because the undo calls need the old value.
            mHorizontalOffset = 0;
        }
    };
    /**
     * One-shot setup: reads the Yoga layout of the hidden header and then builds the real header,
     * footer and row layout manager from it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {  // 获取到头部Yoga布局的layout尺寸后，再初始化recyclerView的布局管理器以及相关设置
            YogaNode yogaNode = headerYogaLayout.getYogaNode();
            // Returns without removing the listener, so the setup is tried again on the next
            // layout pass.
            if (yogaNode == null) {
                return;
            }
            // Height is read before the Yoga header is hidden, and it becomes the height of the
            // visible header.
            int headHeight = (int) headerYogaLayout.getYogaNode().getLayoutHeight();
            headerYogaLayout.setVisibility(View.GONE);
            float tableWidth = yogaNode.getLayoutWidth();
            actualTableWidth = (int) tableWidth;
            // Hands the measured node and the columns to Utils.resetTableColumnWidth before any
            // column views are added from those columns.
            Utils.resetTableColumnWidth(yogaNode, tableColumns);
            if (!hiddenheader) {
                headerLayout.getLayoutParams().height = headHeight;
                headerLayout.addColumnViews(tableColumns, headerColumnViews);
            }
            // The layout manager is created only now, because it needs the measured table width;
            // rows cannot be laid out before this point.
            setRVLayouManager(actualTableWidth);
            if (hasStatisticsrows) {
                bottomLayout.addBottomColumnViews(tableColumns, bottomColumnViews);
            }
            // Removed only on success, so the setup runs once per view.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Copies every Builder setting before init, because init reads flex, tableStyle, tableColumns
     * and the flags to decide what to build.
     */
    public XWTableView(Context context, Builder builder) {
        super(context);
        this.expectRowHeight = builder.expectRowHeight;
        this.expectTableWidth = builder.expectTableWidth;
        this.freezeColumns = builder.freezeColumns;
        this.tableColumns = builder.xwTableColumns;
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
        init(context);
    }

    /**
     * A SwipeRefreshLayout takes no height from its rows: where the table's height is unbounded
     * (scroll content) it is given its rows' height as its minimum.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (swipeRefreshLayout != null && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Measures the rows with the table's own specs so that their full height is known
            // before LinearLayout measures the refresh container.
            contentRV.measure(widthMeasureSpec, heightMeasureSpec);
            // Updates the minimum only when it differs, so an unchanged value is not set again on
            // every measure pass.
            if (swipeRefreshLayout.getMinimumHeight() != contentRV.getMeasuredHeight()) {
                swipeRefreshLayout.setMinimumHeight(contentRV.getMeasuredHeight());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds the child views and then wires the adapter, listeners and header touch, in an order
     * that needs the column view lists and the views to exist before they are configured.
     */
    private void init(Context context) {
        // An empty or null style falls back to "default", so header, footer and adapter always get
        // a non-empty style.
        tableStyle = TextUtils.isEmpty(tableStyle) ? "default" : tableStyle;
        headerColumnViews = constructHeaderColumnViews();
        bottomColumnViews = constructBottomColumnViews();
        defaultCellWidth = (int) getResources().getDimension(R.dimen.table_cell_default_width);
        minRowHeight = (int) getResources().getDimension(R.dimen.table_min_row_height);
        setOrientation(VERTICAL);
        // flex 0 builds the children in code with no refresh container; any other value inflates
        // R.layout.tableview, which supplies the SwipeRefreshLayout.
        if (flex == 0) {
            headerYogaLayout = new XWTableHeaderYogaLayout(context);
            headerLayout = new XWTableHeaderLayout(context);
            contentRV = new XWTableRecyclerview(context);
            bottomLayout = new XWTableBottomLayout(context);
            placeholder = new ArrayPlaceholderView(context);
            // Uses the default cell width dimension as the placeholder's minimum height.
            placeholder.setMinimumHeight((int) getResources().getDimension(R.dimen.table_cell_default_width));
            addView(headerYogaLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(headerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(contentRV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(bottomLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Inflated views are found by id, so the layout must contain every id used here or
            // these fields are null.
            LayoutInflater.from(context).inflate(R.layout.tableview, this);
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
            headerYogaLayout = findViewById(R.id.headerYogaLayout);
            headerLayout = findViewById(R.id.headerLayout);
            contentRV = findViewById(R.id.recyclerView);
            bottomLayout = findViewById(R.id.bottomLayout);
            placeholder = findViewById(R.id.placeholder);
        }
        // Columns are placed into the hidden Yoga header now; their measured sizes are read later
        // by onGlobalLayout.
        initHeadYogaLayout();
        // Hides the footer when no statistics row is configured; it is hidden again below in every
        // case until updateStaticsData shows it.
        if (!hasStatisticsrows) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(GONE);
            }
        }
        // Pull-to-refresh exists only in the inflated layout; refreshable turns the gesture on or
        // off, and the callback may be null.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(refreshable);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (xwTableRefreshCallback != null) {
                        xwTableRefreshCallback.onRefresh();
                    }
                }
            });
        }
        // Footer starts hidden in every case; updateStaticsData makes it visible when
        // hasStatisticsrows is set.
        bottomLayout.setVisibility(GONE);
        contentRV.setHeaderYogaLayout(headerYogaLayout);
        contentRV.setFlex(flex);
        contentRV.setExpectRowHeight(expectRowHeight);
        contentRV.setColumns(tableColumns);
        // The adapter is created here but attached to the RecyclerView only in setTableDataCount.
        rowViewAdapter = new XWTableRowViewAdapter(contentRV, xwTableViewCallback);
        headerLayout.setTableStyle(tableStyle);
        bottomLayout.setTableStyle(tableStyle);
        rowViewAdapter.setTableStyle(tableStyle);
        // Stable ids let RecyclerView keep row views matched to items across notifyDataSetChanged.
        rowViewAdapter.setHasStableIds(true);
        // Without an item animator, notifyItemChanged rebinds a row in place with no change
        // animation.
        contentRV.setItemAnimator(null);
        rowViewAdapter.setExpectRowHeight(expectRowHeight);
        contentRV.addOnScrollListener(contentRVScrollListener);
        headerLayout.addOnLayoutChangeListener(headerLayoutChangeListener);
        bottomLayout.addOnLayoutChangeListener(bottomLayoutChangeListener);
        // Column widths are not known until the first layout, so header, footer and layout manager
        // setup waits for this listener.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        headerLayout.setHeaderTouchListener(new XWTableHeaderLayout.HeaderTouchListener() {
            @Override
            public void touch(int dx, int dy) {
                // A finger drag to the right (positive dx) must reduce the offset to reveal left
                // columns, hence the sign flip.
                scrollAllViews(headerLayout, bottomLayout, contentRV, -dx);
            }
        });
    }

    /**
     * 设置表格数据
     *
     * @param dataCount
     */
    public void setTableDataCount(int dataCount) {
        // The adapter is attached again on each call, then given the row count and the merge
        // setting.
        contentRV.setAdapter(rowViewAdapter);
        rowViewAdapter.setDataCount(dataCount);
        rowViewAdapter.setMergeablecol(mergeablecol);
    }

    /**
     * 设置布局管理器
     *
     * @param width
     */
    private void setRVLayouManager(int width) {
        // Built with the measured table width from the Yoga pass, plus the frozen column count and
        // flex mode.
        xwTableLayoutManager = new XWTableLayoutManager(getContext(), width);
        xwTableLayoutManager.setFreezeColumns(freezeColumns);
        xwTableLayoutManager.setFlex(flex);
        contentRV.setLayoutManager(xwTableLayoutManager);
        // Lets an adapter change reset the header and footer offset through
        // rvAdapterChangedListener.
        xwTableLayoutManager.setRvAdapterChangedListener(rvAdapterChangedListener);
    }

    /**
     * header和底部layout移动逻辑
     *
     * @param groupOne
     * @param groupTwo
     * @param dx
     */
    private void scrollHeadAndBottomLayout(ViewGroup groupOne, ViewGroup groupTwo, int dx) {
        // A zero delta changes nothing, so the offset and the views are left as they are.
        if (dx == 0) {
            return;
        }
        // Clamps the delta so the new offset stays between 0 and actualTableWidth minus the view
        // width. Example: width 400 allowed, offset 350, dx 100 gives distance 50 and offset 400;
        // offset 30, dx -50 gives distance -30 and offset 0.
        int distance;
        //左侧极限（越界）条件
        if (mHorizontalOffset + dx < 0) {
            distance = -mHorizontalOffset;
        } else {//右侧极限（越界）条件
            // Computed on every call from the current view width, so a resize changes the limit.
            int widthAbove = actualTableWidth - getWidth();
            if (mHorizontalOffset + dx >= widthAbove) {
                distance = widthAbove - mHorizontalOffset;
            } else {//其他情况
                distance = dx;
            }
        }
        // Updated before moving the views so the layout-change listeners reapply the new value.
        mHorizontalOffset += distance;
        // Only the header and footer move here; the rows have already scrolled themselves, which
        // is what produced dx.
        if (freezeColumns > 0) {
            offsetFreezeColumnHorizontal(groupOne, distance);
            offsetFreezeColumnHorizontal(groupTwo, distance);
        } else {
            offsetColumnHorizontal(groupOne, distance);
            offsetColumnHorizontal(groupTwo, distance);
        }
    }

    //由头部表格触发横滑时，同步移动header、底部layout及数据列表
    private void scrollAllViews(ViewGroup groupOne, ViewGroup groupTwo, XWTableRecyclerview contentRV, int dx) {
        // Handles scrolls that start on the header, so unlike scrollHeadAndBottomLayout it also
        // moves the rows and updates the layout manager.
        if (dx == 0) {
            return;
        }
        int distance;
        //左侧极限（越界）条件
        if (mHorizontalOffset + dx < 0) {
            distance = -mHorizontalOffset;
        } else {//右侧极限（越界）条件
            // The limit is kept at zero or more, so a table no wider than the view gets a distance
            // of 0 and stays put. Example: table 800, view 1000, offset 0, dx 20 gives distance 0.
            int widthAbove = Math.max(0, actualTableWidth - getWidth());
            if (mHorizontalOffset + dx >= widthAbove) {
                distance = widthAbove - mHorizontalOffset;
            } else {//其他情况
                distance = dx;
            }
        }
        // Shared offset, read later by the layout-change listeners and by
        // rvAdapterChangedListener.
        mHorizontalOffset += distance;
        if (freezeColumns > 0) {
            offsetFreezeColumnHorizontal(groupOne, distance);
            offsetFreezeColumnHorizontal(groupTwo, distance);
        } else {
            offsetColumnHorizontal(groupOne, distance);
            offsetColumnHorizontal(groupTwo, distance);
        }
        // Rows move only when visible; the layout manager gets the same distance for its frozen
        // columns and the new total offset, so rows laid out later line up with the header.
        if (contentRV != null && contentRV.getVisibility() == VISIBLE) {
            contentRV.offsetChildrenHorizontal(-distance);
            // xwTableLayoutManager exists only after the first global layout; this call depends on
            // that setup having run.
            xwTableLayoutManager.offsetFreezeColumnHorizontal(distance);
            xwTableLayoutManager.setmHorizontalOffset(mHorizontalOffset);
        }
    }

    /**
     * Slides every column after the frozen ones by the distance; the first freezeColumns children
     * stay put and are raised so the sliding columns pass beneath them.
     */
    private void offsetFreezeColumnHorizontal(ViewGroup viewGroup, int distance) {
        if (viewGroup == null || viewGroup.getVisibility() != VISIBLE) {
            return;
        }
        // Missing children are skipped, so freezeColumns larger than the child count is tolerated
        // here.
        for (int i = 0; i < freezeColumns; i++) {
            View lockView = viewGroup.getChildAt(i);
            if (lockView != null) {
                lockView.setZ(Z_ORDER_VALUE);
            }

        }
        int count = viewGroup.getChildCount();
        // Negative because a larger content offset means the columns move left on screen.
        for (int i = freezeColumns; i < count; i++) {
            viewGroup.getChildAt(i).offsetLeftAndRight(-distance);
        }
        // Redraws the group, since the children's positions changed without a new layout.
        viewGroup.invalidate();
    }

    /**
     * 平移指定view的其余列
     *
     * @param childGroup view
     * @param distance   偏移量 横向坐标偏移值
     */
    private void offsetColumnHorizontal(ViewGroup childGroup, int distance) {
        // Without frozen columns the whole group scrolls its content, moving all columns together;
        // hidden or null groups are left alone.
        if (childGroup != null && childGroup.getVisibility() == VISIBLE) {
            childGroup.scrollBy(distance, 0);

        }
    }


    /**
     * Writes statistics values into the footer in two passes: first into the column-supplied
     * footer views while the footer has no column view map entries, then into the footer's own
     * mapped views.
     */
    public void updateStaticsData(Statisticsrow statisticsrow) {

        if (hasStatisticsrows) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        // First pass only while the footer map is empty, that is before addBottomColumnViews has
        // filled it; values then go into the views taken from the columns.
        if (bottomLayout != null && bottomLayout.getColumnViewMap().size() == 0 && statisticsrow != null && statisticsrow.getKeyStaticsValueMap() != null) {
            if (bottomColumnViews != null) {
                for (int i = 0; i < bottomColumnViews.size(); i++) {
                    View itemView = bottomColumnViews.get(i);
                    if (itemView instanceof TextView) {
                        TextView textView = (TextView) itemView;
                        XWTableColumn column = columnViewMap.get(itemView);
                        String message = statisticsrow.getKeyStaticsValueMap().get(column.getCode());
                        // Finds the first data column after the optional index and checkbox
                        // columns: 0 with neither, 1 with one of them, 2 with both. Example:
                        // indexable true, checkable false gives 1.
                        int colIndex1 = 0;
                        if (!indexable && !checkable) {
                            colIndex1 = 0;
                        } else {
                            if (indexable && checkable) {
                                colIndex1 = 2;
                            } else {
                                colIndex1 = 1;
                            }
                        }
                        // That first data column shows the statistics title instead of its value,
                        // unless the column has its own rule or the title is empty.
                        if (column.getIndex() == colIndex1 && !statisticsrow.getKeyRulesMap().containsKey(column.getCode())) {
                            if (!TextUtils.isEmpty(statisticsrow.getTitle())) {
                                message = statisticsrow.getTitle();
                            }
                        }
                        if (TextUtils.isEmpty(message)) {
                            message = "";
                        }
                        textView.setText(message);
                        Rules rules = statisticsrow.getKeyRules(column.getCode());
                        // Default text colour is black; a rule colour replaces it when present.
                        String color = "#000000";
                        if (rules != null && !TextUtils.isEmpty(rules.getColor())) {
                            color = rules.getColor();
                        }
                        int textColor;
                        // A colour string Color.parseColor rejects falls back to black instead of
                        // failing the update.
                        try {
                            textColor = Color.parseColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                            textColor = Color.BLACK;
                        }
                        textView.setTextColor(textColor);
                    }
                }
            }
        }
        // Second pass over the footer's own column-to-view map; it runs on every call once the map
        // exists, so later updates reach the views on screen.
        if (bottomLayout != null && bottomLayout.getColumnViewMap() != null && statisticsrow != null && statisticsrow.getKeyStaticsValueMap() != null) {
            Set<Map.Entry<XWTableColumn, View>> entrys = bottomLayout.getColumnViewMap().entrySet();
            for (Map.Entry<XWTableColumn, View> entry : entrys) {
                XWTableColumn column = entry.getKey();
                // Assumes every footer view in the map is a TextView; any other view type ends the
                // update with a ClassCastException.
                TextView itemView = (TextView) entry.getValue();
                String message = statisticsrow.getKeyStaticsValueMap().get(column.getCode());
                // Same first-data-column rule as the first pass: 0, 1 or 2 depending on the index
                // and checkbox columns.
                int colIndex2 = 0;
                if (!indexable && !checkable) {
                    colIndex2 = 0;
                } else {
                    if (indexable && checkable) {
                        colIndex2 = 2;
                    } else {
                        colIndex2 = 1;
                    }
                }
                // Title replaces the value only for that first data column, when it has no rule
                // and the title is not empty.
                if (column.getIndex() == colIndex2 && !statisticsrow.getKeyRulesMap().containsKey(column.getCode())) {
                    if (!TextUtils.isEmpty(statisticsrow.getTitle())) {
                        message = statisticsrow.getTitle();
                    }
                }
                if (TextUtils.isEmpty(message)) {
                    message = "";
                }
                itemView.setText(message);
                Rules rules = statisticsrow.getKeyRules(column.getCode());
                String color = "#000000";
                if (rules != null && !TextUtils.isEmpty(rules.getColor())) {
                    color = rules.getColor();
                }
                int textColor;
                try {
                    textColor = Color.parseColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                    textColor = Color.BLACK;
                }
                itemView.setTextColor(textColor);
            }
            // New texts can change the footer's size, so it is laid out again.
            bottomLayout.requestLayout();

        }
    }

    /**
     * 初始化placeholder
     */
    public void updatePlaceholder() {
        // Switches the placeholder to its empty-data look; visibility is set separately.
        placeholder.setPlaceholderType(PlaceholderType.Empty);
    }

    /**
     * 显示占位符
     *
     * @param isVisible
     */
    public void setPlaceholderVisible(boolean isVisible) {
        // Only changes visibility; the rows stay in place.
        placeholder.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Rebinds all rows; does nothing before the adapter exists.
     */
    public void notifyMainDataChanged() {
        if (rowViewAdapter != null) {
            rowViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds a single row; exceptions from notifyItemChanged, such as a row during layout, are
     * logged and not thrown.
     */
    public void notifyMainDataItemChanged(int row) {
        if (rowViewAdapter != null) {
            try {
                rowViewAdapter.notifyItemChanged(row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the refresh spinner; does nothing when flex is 0 because there is no refresh
     * container.
     */
    public void cancelRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Collects table settings for create; unset fields keep Java defaults of 0, false and null, so
     * flex 0 builds the table in code and no columns means empty header and footer.
     */
    public static class Builder {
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

        /**
         * The context is stored and used only when create builds the view.
         */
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

        /**
         * 0 builds the table in code without pull-to-refresh; any other value inflates the layout
         * with it and is also passed to the rows and layout manager.
         */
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
         * Each call builds a new view from the current settings, so one Builder can create several
         * tables.
         */
        public XWTableView create() {
            return new XWTableView(context, this);
        }
    }


    /**
     * Sets up the hidden Yoga header as a row of column views whose measured widths later become
     * the table's column widths.
     */
    private void initHeadYogaLayout() {
        headerYogaLayout.setExpectTableWidth(expectTableWidth);
        YogaLayoutS.LayoutParams layoutParams = new YogaLayoutS.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexDirection, YogaFlexDirection.ROW.intValue());  // 从左到右排列
        // A positive expected width becomes the Yoga base width; otherwise the width comes from
        // the columns alone.
        if (expectTableWidth > 0) {
            layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, expectTableWidth);  // 设置布局宽的基准值
        }
        YogaLayoutS.applyLayoutParams(layoutParams, headerYogaLayout.getYogaNode(), headerYogaLayout);
        // An empty or null column list leaves the Yoga header with no children, so the measured
        // width comes only from its own settings.
        if (tableColumns != null && tableColumns.size() > 0) {
            for (XWTableColumn config : tableColumns) {
                View headView = config.getHeadView();
                YogaLayoutS.LayoutParams layoutParams1 = config.getLayoutParams();
                if (headView != null && layoutParams1 != null) {
                    // Tracks whether any width setting exists, so a column with none can be sized
                    // from its title.
                    boolean isSet = false;
                    if (config.getFlex() > 0) {
                        layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, config.getFlex());
                        isSet = true;
                    }
                    if (config.getConfigWidth() > 0) {
                        layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, config.getConfigWidth());
                        isSet = true;
                    }
                    if (config.getMinWidth() > 0) {
                        layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minWidth, config.getMinWidth());
                        isSet = true;
                    }
                    if (config.getMaxWidth() > 0) {
                        layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.maxWidth, config.getMaxWidth());
                        isSet = true;
                    }
                    // With no flex or width settings, the column is as wide as its title text
                    // measured within 300dp, using "标题" when the title is empty.
                    if (!isSet) {
                        int colWidth = DensityUtil.dip2px(getContext(), (float) 300);
                        String title = TextUtils.isEmpty(config.getTitle()) ? "标题" : config.getTitle();
                        TextRectInfo textRectInfo = MeasureTextUtil.calculateTextRect(getContext(), title, colWidth);
                        layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, textRectInfo.getWidth());
                    }
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height, 1E21F);
                    // Every header cell is at least the minimum row height from resources.
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minHeight, minRowHeight);
                    // All margins are zeroed, so column widths add up to the row width with no
                    // gaps.
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginVertical, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginHorizontal, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginStart, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginEnd, 0);
                    layoutParams1.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginAll, 0);
                    // Adds the head view with its layout params to the Yoga header, in column
                    // order.
                    headerYogaLayout.addColumnView(headView, layoutParams1);
                } else {
                    // The first column without a head view or layout params ends the loop, so
                    // later columns are not added to the Yoga header.
                    return;
                }
            }
        }
    }


    /**
     * Builds the list in column order from each column's head view, used later to fill the visible
     * header.
     */
    private List<View> constructHeaderColumnViews() {
        List<View> views = new ArrayList<>();
        if (tableColumns != null && tableColumns.size() > 0) {
            for (XWTableColumn config : tableColumns) {
                View headView = config.getHeadView();
                if (headView != null) {
                    views.add(headView);
                }
            }
        }
        return views;
    }

    /**
     * Builds the footer view list and, for each view, records its column in columnViewMap.
     */
    private List<View> constructBottomColumnViews() {
        List<View> views = new ArrayList<>();
        if (tableColumns != null && tableColumns.size() > 0) {
            // Counts every column, including skipped ones, so tableColumns.get(index) is always
            // the column that supplied the view.
            int index = 0;
            for (XWTableColumn config : tableColumns) {
                View bottomView = config.getBottomView();
                if (bottomView != null) {
                    views.add(bottomView);
                    columnViewMap.put(bottomView, tableColumns.get(index));
                }
                index++;
            }
        }

        return views;
    }

}
