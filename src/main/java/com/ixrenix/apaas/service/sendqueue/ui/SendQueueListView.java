/*
 * ListView showing the queue returned by SendQueueService.querySendQueueList, one row per
 * SendQueueBean, with status text, colour, spinner and resend/delete buttons chosen by the item's
 * status. Both constructors load the data immediately. The adapter holds the same models list
 * object, so refresh refills that list in place and notifies the adapter. Resend and delete go
 * straight to the service and do not reload the list here; the rows change only on a later refresh
 * call.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;

import java.util.ArrayList;
import java.util.List;

public class SendQueueListView extends ListView {
    /**
     * Shared with the adapter by reference, so it must be cleared and refilled, never reassigned,
     * or the adapter keeps reading the old list.
     */
    List<SendQueueBean> models;
    SendQueueAdapter adapter;

    public SendQueueListView(Context context) {
        super(context);
        models = new ArrayList<>();
        setAdapter(adapter = new SendQueueAdapter(context, models));
        refresh();
    }

    public SendQueueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        models = new ArrayList<>();
        setAdapter(adapter = new SendQueueAdapter(context, models));
        refresh();
    }


    public void refresh() {
        models.clear();
        models.addAll(SendQueueService.INSTANCE.querySendQueueList());
        // The divider is cleared on every refresh; the constructors rely on their first refresh
        // call to remove it.
        setDivider(null);
        adapter.notifyDataSetChanged();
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
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_sending, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled row brings back the holder stored in its tag on first inflation,
                // which saves the findViewById lookups.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setValue(convertView, getItem(position), position);
            return convertView;
        }

        class ViewHolder {
            TextView tv_label, tv_sendtime, tv_delete, tv_resent, tv_status;
            ProgressBar pb_loading;

            public void init(View view) {
                tv_label = view.findViewById(R.id.sendqueue_sending_label);
                tv_resent = view.findViewById(R.id.sendqueue_sending_resent);
                tv_delete = view.findViewById(R.id.sendqueue_sending_delete);
                tv_status = view.findViewById(R.id.sendqueue_sending_status);
                tv_sendtime = view.findViewById(R.id.sendqueue_sending_sendtime);
                pb_loading = view.findViewById(R.id.sendqueue_sending_loading);
            }

            public void setValue(View view, final SendQueueBean model, int pos) {
                // Maps the raw status value to an enum constant whose message becomes the status
                // text.
                ISendQueueModel.Status statuBean = ISendQueueModel.Status.match(model.getStatus());
                tv_label.setText(model.getTitle());
                tv_status.setText(statuBean.message);
                // The send time is turned into a string and formatted with the yMdHms pattern.
                tv_sendtime.setText(DateUtilKt.formatTimestamp("" + model.getSendtime(), DateFormat.yMdHms));
                // Each case sets every visibility and the colour, because a recycled row otherwise
                // keeps what the previous item set; the default branch leaves them unchanged.
                switch (statuBean) {
                    // Failed items get both action buttons and red status text. Sending items show
                    // only the spinner, and the other states show neither, all in grey.
                    case Failed:
                        tv_resent.setVisibility(VISIBLE);
                        tv_delete.setVisibility(VISIBLE);
                        pb_loading.setVisibility(GONE);
                        tv_status.setTextColor(0xffff0000);
                        break;
                    case Sending:
                        tv_resent.setVisibility(GONE);
                        tv_delete.setVisibility(GONE);
                        pb_loading.setVisibility(VISIBLE);
                        tv_status.setTextColor(0xff888888);
                        break;
                    case Success:
                        tv_resent.setVisibility(GONE);
                        tv_delete.setVisibility(GONE);
                        pb_loading.setVisibility(GONE);
                        tv_status.setTextColor(0xff888888);
                        break;
                    case Waiting:
                        tv_resent.setVisibility(GONE);
                        tv_delete.setVisibility(GONE);
                        pb_loading.setVisibility(GONE);
                        tv_status.setTextColor(0xff888888);
                        break;
                    default:
                        break;
                }

                // Listeners are set again on each bind so that a recycled row acts on the item it
                // now shows rather than on the first one it displayed.
                tv_resent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendQueueService.INSTANCE.resendTask(model);
                    }
                });
                tv_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendQueueService.INSTANCE.deleteTask(model);
                    }
                });
            }
        }
    }
}
