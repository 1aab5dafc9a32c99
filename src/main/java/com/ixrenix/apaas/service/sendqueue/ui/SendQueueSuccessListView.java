/*
 * ListView of completed sends from SendQueueService.querySuccessList, each row showing title and
 * success time under a fixed tip header. Every constructor chains to the three-argument one, which
 * adds the header, sets the adapter and loads the data. refresh refills the models list shared
 * with the adapter in place and notifies it.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;

import java.util.ArrayList;
import java.util.List;

public class SendQueueSuccessListView extends ListView {
    SendQueueAdapter adapter;
    /**
     * Initialised at declaration, which runs before the constructor body, so the list already
     * exists when init uses it.
     */
    List<SendQueueBean> models = new ArrayList<>();

    public SendQueueSuccessListView(Context context) {
        this(context, null);
    }

    public SendQueueSuccessListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendQueueSuccessListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        init(context);
    }

    private void init(Context context) {
        // The header is added before setAdapter, which older Android versions require for header
        // views. ListView then wraps the adapter, so list positions run one ahead of adapter
        // positions.
        addHeader();
        setAdapter(adapter = new SendQueueAdapter(context, models));
        refresh();
    }

    public void refresh() {
        models.clear();
        // Clearing and refilling the same list keeps the adapter pointed at the current data.
        models.addAll(SendQueueService.INSTANCE.querySuccessList());
        adapter.notifyDataSetChanged();
    }

    private void addFoot() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("温馨提示：已发送的只保存最近两周的数据");
        addFooterView(textView, null, true);
    }

    private void addHeader() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("温馨提示：已发送的只保存最近两周的数据");
        // The header text warns that sent records are kept only for the most recent two weeks.
        addHeaderView(textView, null, true);
    }

    class SendQueueAdapter extends BaseAdapter {
        Context context;
        List<SendQueueBean> models;

        public SendQueueAdapter(Context context, List<SendQueueBean> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public SendQueueBean getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the item layout's root layout parameters are not
                // resolved against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_success, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setValue(convertView, getItem(position), position);
            return convertView;
        }

        class ViewHolder {
            TextView tv_label, tv_sendtime;

            public void init(View view) {
                tv_label = view.findViewById(R.id.sendqueue_success_label);
                tv_sendtime = view.findViewById(R.id.sendqueue_success_sendtime);
            }

            public void setValue(View view, SendQueueBean model, int pos) {
                tv_label.setText(model.getTitle());
                // Shows the success time instead of the send time, turned into a string and
                // formatted with the yMdHms pattern.
                tv_sendtime.setText(DateUtilKt.formatTimestamp("" + model.getSendSuccessTime(), DateFormat.yMdHms));
            }
        }
    }
}
