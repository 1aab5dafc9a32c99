/*
 * Shows a list of items as a three-column grid. A Delegate fills each cell's title and receives
 * item clicks along with the clicked item and its position. The grid and its inner adapter share
 * one data list by reference, so refresh clears and refills that same list and then notifies the
 * adapter. getData wraps the current list in a new FormViewData.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormFunctionGridView<T> extends GridView implements FormViewBehavior<List<T>> {

    FormFunctionAdapter adapter;
    /**
     * The same list instance the adapter reads, so it is changed in place rather than reassigned.
     */
    List<T> data = new ArrayList<>();
    Delegate delegate;

    public FormFunctionGridView(Context context) {
        super(context);
        init(context);
    }

    public FormFunctionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        adapter = new FormFunctionAdapter(context, data);
        setNumColumns(3);
        setAdapter(adapter);
        // The clicked item comes from getItemAtPosition, which reads the adapter's getItem; the
        // cast to T is unchecked.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T itemData = (T) getItemAtPosition(position);
                if (null != delegate)
                    delegate.onItemClickEvent(itemData, position);
            }
        });
    }

    public void setDelegate(Delegate dg) {
        this.delegate = dg;
    }

    @Override
    public void refresh(FormViewData<List<T>> formViewData) {
        // Clearing and then adding keeps the list instance the adapter holds, so the notify makes
        // it show the new items.
        data.clear();
        List<T> viewData = formViewData.getValue();
        data.addAll(viewData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public FormViewData<List<T>> getData() {
        return new FormViewData<>(data);
    }

    @Override
    public View getView() {
        return this;
    }

    public interface Delegate<T> {
        void fillItemData(TextView titleView, T itemData);

        void onItemClickEvent(T itemData, int position);
    }

    public class FormFunctionAdapter extends BaseAdapter {

        Context context;
        List<T> data;

        FormFunctionAdapter(Context ctx, List<T> data) {
            this.context = ctx;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public T getItem(int index) {
            return data.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // A recycled convertView reuses the ViewHolder stored in its tag, so findViewById runs
            // only when a cell is first inflated. The cell text is set only through the delegate.
            if (null == convertView) {
                holder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.item_formview_functionwall, null);
                v.setTag(holder);
                holder.tv_text = v.findViewById(R.id.formview_functionwall_title);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            if (null != delegate)
                delegate.fillItemData(holder.tv_text, getItem(index));
            return v;
        }

    }

    class ViewHolder {
        TextView tv_text;
    }
}
