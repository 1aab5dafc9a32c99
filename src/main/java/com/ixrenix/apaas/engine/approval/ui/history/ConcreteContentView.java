/*
 * Renders one approval trace inside a timeline step. After the layout is inflated into this view,
 * setData fills in the assignee, post, handle time and comments, hiding each one that is empty,
 * and tints the choice badge by the status the adapter decoded. initConcreteContentView must run
 * before setData, because setData looks up its child views in the inflated layout.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.TextViewBorder;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;

/**
 * 单个审批历史view
 */
public class ConcreteContentView extends LinearLayout{
    Context context;
    TextView assignee;
    TextView position;
    TextViewBorder choiceName;
    TextView time;
    TextView comments;
    /**
     * Width fills the parent and height wraps content, so stacked traces span the container. The
     * layout itself is not inflated until initConcreteContentView is called.
     */
    public ConcreteContentView(Context context){
        super(context);
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    /**
     * Attaches the inflated children to this view (attachToRoot is true), which is what lets
     * setData find them by id afterwards.
     */
    public void initConcreteContentView(){
        LayoutInflater.from(context).inflate(R.layout.approval_history_content,this,true);
    }
    public void setData(ProcessTraces processTraces, ApprovalStatus approvalStatus){
        assignee = findViewById(R.id.approval_assignee);
        position = findViewById(R.id.approval_position);
        time = findViewById(R.id.approval_handle_time);
        comments = findViewById(R.id.approval_comments);
        choiceName = findViewById(R.id.aproval_choice_name);
        String comment = processTraces.getComments();
        String time = processTraces.getHandleTime();
        String assignee = processTraces.getAssignee();
        // Each field shows only when it is non-empty; for example, a null handle time hides the
        // time view while the others stay visible.
        emptySet2Gone(comment,this.comments);
        emptySet2Gone(time,this.time);
        emptySet2Gone(assignee, this.assignee);
        // The post name is wrapped in parentheses, so a post of Manager shows as (Manager), and it
        // appears only when an assignee is also present.
        if(TextUtils.isEmpty(assignee) || TextUtils.isEmpty(processTraces.getPostName())) {
            position.setVisibility(GONE);
        } else {
            emptySet2Gone("("+processTraces.getPostName()+")", position);
        }


        // UNKNOWN leaves the badge colors untouched. AGREE and any unlisted status fall to the
        // default color, and each remaining status sets its own color on both text and border.
        if(approvalStatus == ApprovalStatus.UNKNOWN){
            choiceName.setText("");
        }else if (approvalStatus == ApprovalStatus.DISAGREE){
            choiceName.setTextColor(0xffff0000);
            choiceName.setBorderColor(0xffff0000);
        } else if(approvalStatus== ApprovalStatus.ROLLBACK){
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_fallback));
            choiceName.setBorderColor(getResources().getColor(R.color.approval_status_fallback));
        } else if (approvalStatus== ApprovalStatus.TERMINATED){
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_terminated));
            choiceName.setBorderColor(getResources().getColor(R.color.approval_status_terminated));
        } else if (approvalStatus== ApprovalStatus.WITHDRAW){
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_withdraw));
            choiceName.setBorderColor(getResources().getColor(R.color.approval_status_withdraw));
        }else {
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_default));
            choiceName.setBorderColor(getResources().getColor(R.color.approval_status_default));
        }
        // The badge text always comes from the trace's choice name and is set after the color
        // branch, so it replaces the empty text set for UNKNOWN; null and empty both end up as an
        // empty string.
        String choiceName= processTraces.getChoiceName();
        if(choiceName==null||choiceName.equals("")){
            this.choiceName.setText(""); //报空为空字符串
        }else {
            this.choiceName.setText(choiceName);
        }
    }
    /**
     * Shows item in view, or hides the view when item is null or empty. Visibility is set in both
     * branches, so the result does not depend on the view's earlier state.
     */
    private void emptySet2Gone(String item, TextView view){
        if(item==null||item.equals("")){
            view.setVisibility(GONE);
        }else{
            view.setVisibility(VISIBLE);
            view.setText(item);
        }
    }
}
