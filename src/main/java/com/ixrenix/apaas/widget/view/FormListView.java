/*
 * Shows a vertical list of items of type E in a recycler view that supports pull-to-refresh and
 * load-more, with an optional checkbox on each row. The view owns listData and shares it with
 * FormListAdapter, which inflates one row layout per position and lets a FormListViewDelegate
 * fill, render and react to each row. Check states live in itemChecked, keyed by position, so they
 * survive rebinding, while focusPosition and lastClickPosition record the last row touched.
 * refresh replaces the data and resets paging, append adds a page and advances PageHelper, and
 * wrapperListener passes the recycler's refresh and load-more callbacks on to the listeners set
 * here.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.PageHelper;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * FormListView
 * </p>
 */
public class FormListView<E> extends XRecyclerView implements FormViewBehavior<List<E>> {

    public final String TAG = getClass().getSimpleName();

    /**
     * The adapter gets this same list object in init, so refresh and append change the adapter's
     * data in place; setListData swaps both references together.
     */
    private List<E> listData = new ArrayList<>();
    private FormListViewDelegate<E> delegate;
    private FormListAdapter adapter;
    /**
     * Assigning this field directly leaves the current decoration unchanged; only setDivide
     * rebuilds it.
     */
    public boolean divide = true; //是否有分隔线
    public static String Checked = "Checked";
    public static String FocusPosition = "FocusPosition";
    public static String LastItemClickPosition = "LastItemClickPosition";
    public static String PageSize = "PageSize";
    private PageHelper pageHelper;
    SparseBooleanArray itemChecked; //记录列表各子项状态
    private OnCheckChangeListener onCheckChangeListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnPullRefreshListener onPullRefreshListener;
    MyDecoration decoration;
    /**
     * -1 means no row has been clicked yet.
     */
    private int lastClickPosition = -1;
    /**
     * -1 means no row has been tapped yet; a checkbox tap or a row click sets it, and so does
     * setFocusPosition.
     */
    private int focusPosition = -1;
    private boolean selectable = false;

    public FormListView(Context context) {
        super(context);
        init(context);
    }

    public FormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this after the field initializers have run, so listData and
     * wrapperListener already exist. Load-more and pull-refresh start disabled and are turned on
     * only when their listeners are set.
     */
    private void init(Context context) {
        pageHelper = new PageHelper();
        itemChecked = new SparseBooleanArray();
        adapter = new FormListAdapter(context, listData);
        decoration = new MyDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.formlistview_divider, false);
        addItemDecoration(decoration);
        // createLayoutManager runs during construction, so an override cannot rely on its own
        // subclass's fields being initialised yet.
        setLayoutManager(createLayoutManager(context));
        setAdapter(adapter);
        setBackgroundColor(Color.WHITE);
        setLoadingMoreEnabled(false);
        setPullRefreshEnabled(false);
        setLoadingListener(wrapperListener);
    }

    /**
     * The current decoration is removed first so dividers never stack. When divide is true a new
     * one is built, and its last argument is whether a load-more listener is set at that moment,
     * so calling this after setOnLoadMoreListener changes that argument.
     */
    public void setDivide(boolean divide) {
        this.divide = divide;
        if (decoration != null) {
            this.removeItemDecoration(decoration);
        }
        if (divide) {
            this.decoration = new MyDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.formlistview_divider, onLoadMoreListener != null);
            addItemDecoration(decoration);
        }

    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public FormViewData<List<E>> getData() {
        // Wraps the live list rather than a copy, so later changes to the view show up in the
        // returned data.
        return new FormViewData<List<E>>(listData);
    }

    /**
     * Only a List value replaces the contents, and a null list inside the data still empties the
     * view; any other value leaves listData untouched after reset(). itemChecked is not cleared
     * here, which refreshList does.
     */
    @Override
    public void refresh(FormViewData<List<E>> data) {
        reset();
        Object value = data.getValue();
        if (value instanceof List) {
            List<E> list = (List<E>) value;
            listData.clear();
            if (null != list) {
                listData.addAll(list);
            }
            adapter.notifyDataSetChanged();
            if (pageHelper != null) {
                pageHelper.reset();
            }
        }
    }

    /**
     * Replaces the list object in the view and in the adapter without notifying the adapter, so
     * rows redraw only on the next notify call.
     */
    public void setListData(List<E> data) {
        this.listData = data;
        adapter.listdata = data;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside listData, whereas the adapter's
     * getItem returns null past the end.
     */
    public E getItem(int position) {
        return listData.get(position);
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    public List<Integer> getCheckPosition() {
        return adapter.getCheckPosition();
    }

    /**
     * The state is stored only for an index inside the list; every row is redrawn either way.
     */
    public void setCheckPosition(int index, boolean selected) {
        adapter.setCheckPosition(index, selected);
        adapter.notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Drops every stored check state, so on the next bind each row takes its state from the
     * delegate's updateIsCheck again.
     */
    public void refreshList() {
        itemChecked.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a page of items to the end and advances PageHelper; a null value changes nothing, not
     * even the page index.
     */
    public void append(FormViewData<List<E>> data) {
        if (data.getValue() != null) {
            listData.addAll(data.getValue());
            adapter.notifyDataSetChanged();
            if (pageHelper != null) {
                pageHelper.pageNext();
            }
        }
    }

    public void notifyDataSetChangedItem(int pos) {
        adapter.notifyItemChanged(pos);
    }

    /**
     * The click listeners read position and itemData from the holder, which is updated on every
     * bind, rather than using the values captured when the listeners were made.
     */
    class FormViewHolder extends RecyclerView.ViewHolder {

        int position = -1; //viewholder的位置
        LinearLayout layout_container; //填写项
        CheckBox checkBox;
        E itemData; //数据

        public FormViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FormListAdapter extends RecyclerView.Adapter<FormViewHolder> {
        List<E> listdata;
        Context context;

        FormListAdapter(Context context, List<E> listdata) {
            this.context = context;
            this.listdata = listdata;
        }

        public E getItem(int position) {
            if (position < listdata.size())
                return listdata.get(position);
            else return null;
        }

        /**
         * Returning the position as the view type gives each position its own type. RecyclerView
         * therefore reuses a holder only for the same position, and onCreateViewHolder, which
         * calls the delegate's fillItemView, runs for each position that needs a new holder.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_formview_list, parent, false);
            FormViewHolder viewHolder = new FormViewHolder(view);
            viewHolder.layout_container = (LinearLayout) view.findViewById(R.id.formview_list_container);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.formview_list_checkbox);
            if (delegate != null)
                delegate.fillItemView(viewHolder.layout_container);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FormViewHolder holder, final int position) {
            final FormViewHolder viewHolder = holder;
            final E data = getItem(position);
            viewHolder.itemData = data;
            viewHolder.position = position;
            if (delegate != null)
                delegate.renderItemView(viewHolder.layout_container, position);
            //根据条件显示
            viewHolder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
            //根据条件设置是否选中（假如用户自行处理checkbox可以用这个方法）
            boolean status = false;
            if (delegate != null) status = delegate.updateIsCheck(data, position);
            // A stored state overrides the delegate. If row 3 first binds while updateIsCheck
            // returns true, true is stored; after the user unchecks it, put(3, false) makes the
            // next bind show false even though the delegate still returns true.
            boolean selected = itemChecked.get(position, status);
            itemChecked.append(position, selected);
            viewHolder.checkBox.setChecked(selected);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    E currentData = viewHolder.itemData;
                    int pos = viewHolder.position;
                    focusPosition = pos;
                    // CompoundButton toggles its state before calling the click listener, so this
                    // is the new state.
                    boolean checked = viewHolder.checkBox.isChecked();
                    itemChecked.put(pos, checked);
                    delegate.setIsCheck(currentData, pos);
                    if (onCheckChangeListener != null)
                        onCheckChangeListener.onCheck(pos, currentData, checked);
                }
            });
            // Rows get their position tags only when a delegate is set.
            if (delegate != null) {
                viewHolder.layout_container.setTag(position);
                viewHolder.itemView.setTag(position);
                delegate.fillItemData(viewHolder.itemView, viewHolder.layout_container, data, position);
            }
            //设置监听事件
            viewHolder.itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View dest) {
                    E currentData = viewHolder.itemData;
                    int pos = viewHolder.position;
                    // position is the value captured at this bind. If the holder has since been
                    // bound to another position, the click is dropped and all rows are redrawn
                    // instead of reporting a stale row.
                    if (pos != position) {
                        notifyDataSetChanged();
                        return;
                    }
                    lastClickPosition = pos;
                    focusPosition = pos;
                    if (delegate != null)
                        delegate.onItemClickEvent(currentData, pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listdata.size();
        }

        /**
         * Scans positions 0 to size-1 and keeps those marked true. A position that was never bound
         * reads as false, so it is reported unchecked even if updateIsCheck would return true for
         * it.
         */
        public List<Integer> getCheckPosition() {
            List<Integer> checkList = new ArrayList<>();
            for (int i = 0; i < listdata.size(); i++) {
                if (itemChecked.get(i)) {
                    checkList.add(i);
                }
            }
            return checkList;
        }

        public void setCheckPosition(int i, boolean status) {
            List<Integer> checkList = new ArrayList<>();
            // The range is checked against the view's listData. SparseBooleanArray.append falls
            // back to put when the key is not above the existing keys, so an existing entry is
            // overwritten.
            if (i >= 0 && i < listData.size()) {
                itemChecked.append(i, status);
            }
        }
    }

    /**
     * Pull-to-refresh stays enabled only while a listener is set; passing null disables it.
     */
    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        setPullRefreshEnabled(listener != null);
        this.onPullRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        setLoadingMoreEnabled(listener != null);
        this.onLoadMoreListener = listener;
        this.reset();
    }

    public int getPageIndex() {
        return pageHelper.getPageIndex();
    }

    /**
     * Installed in init. It passes each callback to the matching listener when one is set, so
     * listeners can be swapped or cleared without touching the recycler.
     */
    XRecyclerView.LoadingListener wrapperListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            if (onPullRefreshListener != null) {
                onPullRefreshListener.onRefresh();
            }
        }

        @Override
        public void onLoadMore() {
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    };

    public void setDelegate(FormListViewDelegate<E> delegate) {
        this.delegate = delegate;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    /**
     * fillItemView runs when a row's holder is created. renderItemView, updateIsCheck and
     * fillItemData run on each bind, setIsCheck runs when a checkbox is tapped, and
     * onItemClickEvent runs when a row is clicked.
     */
    public interface FormListViewDelegate<E> {
        default void setIsCheck(E data, int position) {
        }

        void renderItemView(LinearLayout container, int position);

        void fillItemView(LinearLayout container);

        void fillItemData(View itemView, LinearLayout container, E data, int position);

        boolean updateIsCheck(E data, int position);

        void onItemClickEvent(E data, int position);
    }

    public interface OnPullRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnCheckChangeListener<E> {
        void onCheck(int position, E item, boolean isCheck);
    }

    @Override
    public View getView() {
        return this;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(int focusPosition) {
        this.focusPosition = focusPosition;
    }

    public int getLastClickPostion() {
        return 0;
    }

}
