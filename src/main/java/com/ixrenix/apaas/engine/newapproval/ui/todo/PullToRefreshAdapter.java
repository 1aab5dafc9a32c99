/*
 * BaseQuickAdapter that binds ProcessItem rows for one approval list. The query mode is fixed at
 * construction and decides which time, applicant and inviter views a row shows. For each item,
 * convert picks an icon from the define key and shows the urge tag only for "1". It fills in the
 * title and task name and formats one mode-specific time through DateValue. Finally it shows the
 * status either as a tinted text tag or as an icon.
 */
package com.ixrenix.apaas.engine.newapproval.ui.todo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.engine.newapproval.DateValue;
import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessItem;

import java.util.ArrayList;

public class PullToRefreshAdapter extends BaseQuickAdapter<ProcessItem, BaseViewHolder> {

    /**
     * The four query modes. A value outside them reaches the default branch of the mode switch and
     * shows an empty time.
     */
    public static final int QUERY_MINE = 0;
    public static final int QUERY_TODO = 1;
    public static final int QUERY_DONE = 2;
    public static final int QUERY_COMM = 3;

    int queryApprovalMode = QUERY_MINE;


    public PullToRefreshAdapter(int queryApprovalMode) {
        // Starts with an empty list; items are supplied later through BaseQuickAdapter.
        super(R.layout.newapproval_item_todo, new ArrayList<ProcessItem>());
        this.queryApprovalMode = queryApprovalMode;
    }


    @Override
    protected void convert(BaseViewHolder helper, ProcessItem item) {
        String defineKey = item.getDefineKey();
        ImageView imageView = (ImageView) helper.getView(R.id.imageView);
        Context context = imageView.getContext();
        // The define key must be non-null because a String switch dereferences it. Any
        // unrecognised key gets the commonflow icon.
        switch (defineKey) {
            case "leaveflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_leaveflow));
                break;
            case "contractflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_contractflow));
                break;
            case "expenseflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_expenseflow));
                break;
            case "commonflow":
            default:
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));
                break;
        }

        String name = item.getInstanceName();
        String tastName = item.getTaskName();
        String userName = item.getApplyUserName();

        TextView timeView = helper.getView(R.id.time);
        TextView subTimeView = helper.getView(R.id.sub_title_time);


        TextView ownerNameView = helper.getView(R.id.owner_name);
        TextView ownerStatusView = helper.getView(R.id.owner_status);
        TextView subApplyView = helper.getView(R.id.sub_apply_name);


        String timeStr = "";

        TextView pressTagTxtView = helper.getView(R.id.press_tag);
        // Only the exact string "1" shows the urge tag; null or any other value hides it.
        if ("1".equals(item.getUrge())) {
            pressTagTxtView.setVisibility(View.VISIBLE);
        } else {
            pressTagTxtView.setVisibility(View.GONE);
        }
        // The mode is fixed for each adapter, so every row takes the same branch. QUERY_DONE and
        // QUERY_MINE leave the views they don't touch in their layout state.
        switch (queryApprovalMode) {
            case QUERY_COMM:
                subTimeView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                ownerNameView.setVisibility(View.VISIBLE);
                ownerStatusView.setVisibility(View.VISIBLE);
                subApplyView.setVisibility(View.GONE);

                String ownerName = item.getTaskOwnerName();
                ownerNameView.setText("邀请人: " + ownerName);
                // The task status must be non-null here. "已过期" is shown as is; any other status
                // shows the end time formatted by DateValue.
                if (item.getTaskStatus().equals("已过期")) {
                    ownerStatusView.setText(item.getTaskStatus());
                } else {
                    DateValue etime = new DateValue(item.getEndTime());
                    ownerStatusView.setText(etime.getCustomText(context));
                }
                // The time view is hidden in this mode, but an empty timeStr still goes through
                // the formatting below.
                timeStr = "";
                break;
            case QUERY_DONE:
                subApplyView.setVisibility(View.VISIBLE);
                subApplyView.setText("发起人：" + userName);
                helper.setText(R.id.sub_title_time, "处理时间：");
                timeStr = item.getEndTime();
                break;
            case QUERY_TODO:
                subTimeView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                ownerNameView.setVisibility(View.GONE);
                ownerStatusView.setVisibility(View.GONE);
                subApplyView.setVisibility(View.VISIBLE);
                subApplyView.setText("发起人：" + userName);
                helper.setText(R.id.sub_title_time, "接收时间：");
                timeStr = item.getCreateTime();
                break;
            case QUERY_MINE:
                timeStr = item.getApplyTime();
                break;
            default:
                timeStr = "";
                break;
        }

        helper.setText(R.id.title, name);
        helper.setText(R.id.sub_title, tastName);

        // Every mode reaches this point, and whichever time string it chose is formatted into the
        // time view.
        DateValue df = new DateValue(timeStr);
        helper.setText(R.id.time, df.getCustomText(context));

        String statusName = item.getStatusName();
        TextView draftTag = helper.getView(R.id.draft_tag);
        ImageView imgView = helper.getView(R.id.ic_status);
        // A null or empty status hides both indicators. INVISIBLE keeps the tag's space while the
        // icon is removed from layout.
        if (statusName == null || statusName.equals("")) {
            draftTag.setVisibility(View.INVISIBLE);
            imgView.setVisibility(View.GONE);
        } else {
            draftTag.setVisibility(View.VISIBLE);
            // The icon is reset to GONE first so a recycled row cannot keep a previous item's
            // icon; only the icon statuses turn it back on.
            imgView.setVisibility(View.GONE);
            switch (statusName) {
                case "草稿":
                    draftTag.setBackgroundResource(R.drawable.bg_approval_s_draft);
                    break;
                case "处理中":
                    draftTag.setBackgroundResource(R.drawable.bg_approval_s_default);
                    break;
                case "通过":
                    // "通过", "已终止" and "不通过" swap the text tag for an image; the tag becomes
                    // INVISIBLE, so its space is kept.
                    draftTag.setVisibility(View.INVISIBLE);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_success);
                    break;
                case "已结束":
                    draftTag.setBackgroundResource(R.drawable.bg_approval_s_done);
                    break;
                case "已终止":
                    draftTag.setVisibility(View.INVISIBLE);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_stop);
                    break;
                case "不通过":
                    draftTag.setVisibility(View.INVISIBLE);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_fail);
                    break;
                case "退回":
                    draftTag.setBackgroundResource(R.drawable.bg_approval_s_fallback);
                    break;
                case "撤回":
                    draftTag.setBackgroundResource(R.drawable.bg_approval_s_withdraw);
                    break;
                // An unrecognised status gets the same background as "处理中".
                default:
                    draftTag.setBackgroundResource(R.drawable.bg_approval_s_default);
                    break;
            }
            // The text is set even when the tag is invisible, so the tag always carries the
            // current status.
            draftTag.setText(statusName);
        }
    }
}
