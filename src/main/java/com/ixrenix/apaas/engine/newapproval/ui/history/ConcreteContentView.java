/*
 * A full-width row that shows one approval trace: assignee with post, handle time, comments, a
 * category badge and a coloured choice label. Callers must call initConcreteContentView before
 * setData. setData finds its child views by id inside the inflated layout, and without inflation
 * those lookups return null. Empty text values hide their rows through emptySet2Gone. The colour
 * of the choice label depends on the status passed in.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;
import com.ixrenix.apaas.utils.StringUtil;

public class ConcreteContentView extends LinearLayout {


    Context context;
    TextView comments;
    TextView assignee;
    TextView time;
    TextView choiceName;
    TextView assigneeTask;

    /**
     * Only sets the layout params. The child views are not created until initConcreteContentView
     * runs.
     */
    public ConcreteContentView(Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initConcreteContentView() {
        // attachToRoot is true, so the inflated children become children of this view itself.
        LayoutInflater.from(context).inflate(R.layout.newapproval_history_content, this, true);
    }

    public void setData(ProcessTraces processTraces, TimeLineStatus.NotiStatus status) {
        // The views are looked up again on every setData call, so this works even when setData is
        // the first method to touch them after inflation.
        assignee = findViewById(R.id.approval_assignee);
        time = findViewById(R.id.approval_handle_time);
        comments = findViewById(R.id.approval_comments);
        choiceName = findViewById(R.id.aproval_choice_name);
        assigneeTask = findViewById(R.id.approval_type);
        String comments1 = processTraces.getComments();
        String handelTime = processTraces.getHandleTime();
        // For example, assignee "Li" with post "Manager" becomes "Li (Manager)". A blank or null
        // post leaves just "Li".
        String assigne = processTraces.getAssignee() + (StringUtil.isNotBlank(processTraces.getPostName()) ? (" (" + processTraces.getPostName() + ")") : "");
        emptySet2Gone(comments1, comments);
        emptySet2Gone(handelTime, time);
        emptySet2Gone(assigne, assignee);

        // The badge is only ever made visible here. Any other category leaves it as the layout
        // defines it.
        if (processTraces.getTaskCategory().equals("contersign")) {
            assigneeTask.setVisibility(View.VISIBLE);
            assigneeTask.setText("加签");
        }

        if (processTraces.getTaskCategory().equals("delegate")) {
            assigneeTask.setVisibility(View.VISIBLE);
            assigneeTask.setText("转办");
        }

        // POSITIVE uses the default status colour. Any other status, including NEGATIVE, uses the
        // fallback colour.
        if(status==TimeLineStatus.NotiStatus.POSITIVE) {
            choiceName.setTextColor(getResources().getColor(R.color.nu_approval_status_default));
        }else if(status==TimeLineStatus.NotiStatus.NEGATIVE) {
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_fallback));
        }else {
            choiceName.setText("");
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_fallback));
        }

        // Runs after the colouring, so this decides the final text. Null or empty gives an empty
        // label, but unlike the other fields the view stays visible.
        String choiceNameTxt = processTraces.getChoiceName();
        if (choiceNameTxt != null && !choiceNameTxt.equals("")) {
            choiceName.setText(choiceNameTxt);
        } else {
            choiceName.setText("");
        }
    }


    /**
     * Only null or "" hides the view. A whitespace-only string such as "  " counts as content and
     * is shown.
     */
    private void emptySet2Gone(String value, TextView textView) {
        if ((value == null) || (value.equals(""))) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(value);
        }
    }
}
