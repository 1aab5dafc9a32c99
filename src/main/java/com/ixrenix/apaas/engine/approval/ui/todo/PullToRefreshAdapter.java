/*
 * Binds each ProcessItem to an approval_item_todo row. Each row gets an icon chosen by the
 * definition key, the instance name, the task name, the applicant, a formatted time and a coloured
 * status tag. The queryDoneApproval flag passed at construction decides whether the row shows the
 * creation time or the end time; the to-do list passes false.
 */
package com.ixrenix.apaas.engine.approval.ui.todo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.engine.newapproval.DateValue;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessItem;

import java.util.ArrayList;

public class PullToRefreshAdapter extends BaseQuickAdapter<ProcessItem, BaseViewHolder> {

    /**
     * true makes rows show the end time instead of the creation time.
     */
    boolean queryDoneApproval = false;

    public PullToRefreshAdapter(boolean queryDoneApproval) {
        // Starts with an empty list. Data arrives later through setNewData and addData.
        super(R.layout.approval_item_todo, new ArrayList<>());
        this.queryDoneApproval = queryDoneApproval;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProcessItem item) {

        // icon
        String defineKey = item.getDefineKey();
        ImageView imageView = helper.getView(R.id.imageView);
        Context context = imageView.getContext();
        // Unknown keys fall back to the common-flow icon. defineKey must not be null, because a
        // switch on a null String throws NullPointerException.
        switch (defineKey) {
            case "expenseflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_expenseflow));
                break;
            case "contractflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_contractflow));
                break;
            case "commonflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));
                break;
            case "leaveflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_leaveflow));
                break;
            default:
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));
                break;
        }

        // title
        String title = item.getInstanceName();
        String subTitle = item.getTaskName();
        String applyUserName = item.getApplyUserName();
        // The mode picks the raw time string, and DateValue turns it into display text using the
        // view's context.
        String createTime = !queryDoneApproval ? item.getCreateTime() : item.getEndTime();
        helper.setText(R.id.title, title);
        helper.setText(R.id.sub_title, subTitle);
        helper.setText(R.id.who, applyUserName);
        helper.setText(R.id.time, new DateValue(createTime).getCustomText(context));

        // status tag
        String statusName = item.getStatusName();
        TextView textView = helper.getView(R.id.draft_tag);
        // Rows are recycled, so the tag's visibility is set on every bind and never carried over
        // from an earlier item. INVISIBLE keeps the tag's space in the layout.
        if (statusName == null || statusName.equals("")) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);

            switch (statusName) {
                case "草稿":
                    textView.setBackgroundResource(R.drawable.bg_approval_status_draft);
                    break;
                case "处理中":
                    // In-progress items show no tag, although the text is still set below.
                    textView.setVisibility(View.INVISIBLE);
                    break;
                case "退回":
                    textView.setBackgroundResource(R.drawable.bg_approval_status_fallback);
                    break;
                case "撤回":
                    textView.setBackgroundResource(R.drawable.bg_approval_status_withdraw);
                    break;
                case "已结束":
                    textView.setBackgroundResource(R.drawable.bg_approval_status_finished);
                    break;
                case "已终止":
                    textView.setBackgroundResource(R.drawable.bg_approval_status_terminated);
                    break;
                // Any other status gets the default background, with its own name as the text.
                default:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_default);
                    break;
            }
            textView.setText(statusName);
        }
    }
}
