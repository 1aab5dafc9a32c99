/*
 * Form view for one work report: a pull-to-refresh container that holds the report sections plus a
 * comment input. The constructor wires refresh to the listener. Each refresh call clears the
 * container and rebuilds the sections from the new model in a fixed order: content, optional
 * additions, recipients, optional comments. Sending from the comment box checks the text and hands
 * a comment object to the listener, which owns both submission and ending the refresh.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDetailView extends LinearLayout implements FormViewBehavior<WorkReportDetailModel>, TextView.OnEditorActionListener {

    private Context context;
    private WorkReportDetailModel detailModel;
    private WorkReportDetailListener listener;
    private EditText commentContent;
    private WorkReportDetailRecipientView recipientView;
    private WorkReportDeatailAddView addView;
    private WorkReportDetailCommentView commentView;
    private LinearLayout layout_2;
    /**
     * Created anew on each refresh and reused for every send until the next one, so the listener
     * receives the same object each time.
     */
    private WorkReportDetailModel.detailComment submitCommentBean;
    private WorkReportDetailContentView contentView;

    public WorkReportDetailView(Context context, final WorkReportDetailListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail, this, true);
        SwipeRefreshLayout swipeReLayout = findViewById(R.id.swipeRefeshLayout);
        swipeReLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout is passed along so the listener can stop the spinner; this view never
                // clears it itself.
                listener.refreshAdd(swipeReLayout);
            }

        });



        layout_2 = findViewById(R.id.workreport_detail_layout);



    }

    @Override
    public void refresh(FormViewData<WorkReportDetailModel> formViewData) {
        detailModel = formViewData.getValue();

        // Clearing first keeps repeated refresh calls from stacking duplicate sections.
        layout_2.removeAllViews();

        if (detailModel != null) {

            contentView = new WorkReportDetailContentView(context, detailModel);
            layout_2.addView(contentView);

            // getAddList and getCommentList must return non-null lists; an empty list just skips
            // that section.
            if (detailModel.getAddList().size() > 0) {
                addView = new WorkReportDeatailAddView(context, "补写报告", detailModel.getAddList());
                layout_2.addView(addView);
            }

            // The recipient section is added for every non-null model, even when the receiver text
            // is empty.
            recipientView = new WorkReportDetailRecipientView(context, "接收人", detailModel.getDetailReceiver());
            layout_2.addView(recipientView);

            if (detailModel.getCommentList().size() > 0) {
                commentView = new WorkReportDetailCommentView(getContext(), "评论", detailModel.getCommentList());
                layout_2.addView(commentView);
            }
        }


        submitCommentBean = new WorkReportDetailModel.detailComment();
        // The input lookup and editor listener are set up here rather than in the constructor, so
        // sending works only after the first refresh.
        commentContent = findViewById(R.id.comment_message);
        commentContent.setOnEditorActionListener(this);

    }

    @Override
    public void setReadonly(boolean b) {
    }

    @Override
    public FormViewData<WorkReportDetailModel> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        doOperation(actionId);

        // Returning true consumes every editor action, not only send.
        return true;
    }

    private void doOperation(int actionId) {

        // Only the send action does anything. Blank text or text longer than 100 characters shows
        // a toast (101 is rejected, 100 accepted), and with no model loaded nothing happens and
        // the text stays.
        if (actionId == EditorInfo.IME_ACTION_SEND) {

            if (StringUtil.isBlank(commentContent.getText().toString())){
                Toast.makeText(context,MultiLanguageKt.translate(getResources().getString(R.string.comment_null)),Toast.LENGTH_SHORT).show();
            }else if (commentContent.getText().toString().length() > 100){
                Toast.makeText(context,MultiLanguageKt.translate(getResources().getString(R.string.comment_too_long)),Toast.LENGTH_SHORT).show();
            } else if (detailModel != null) {

                // The comment id field carries the report's detail id; the box is cleared only
                // after the comment goes to the listener.
                submitCommentBean.setCommentId(detailModel.getDetailId());
                submitCommentBean.setCommentText(commentContent.getText().toString());
                listener.submitComment(submitCommentBean);
                commentContent.setText("");
            }
        }

    }

    /**
     * Callbacks the host supplies: submitComment receives the filled comment, and refreshAdd
     * receives the layout whose pull gesture triggered it.
     */
    public interface WorkReportDetailListener{

        void submitComment(WorkReportDetailModel.detailComment commentBean);
        void refreshAdd(SwipeRefreshLayout refreshLayout);

    }

}
