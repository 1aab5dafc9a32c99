/*
 * Section view that shows a translated heading above a list of comments, each drawn by
 * WorkReportDetailCommentAdapter from the list given to the constructor.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.adapter.WorkReportDetailCommentAdapter;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDetailCommentView extends LinearLayout {

    private TextView lable;
    private ListView listView;
    private WorkReportDetailCommentAdapter commentAdapter;

    public WorkReportDetailCommentView(Context context, String lableName, List<WorkReportDetailModel.detailComment> commentList){
        super(context);
        // The layout is inflated into this view, so the container_lable and container_listview
        // lookups below depend on it.
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_comment,this,true);
        lable = findViewById(R.id.container_lable);
        listView = findViewById(R.id.container_listview);
        lable.setText(MultiLanguageKt.translate(lableName));
        commentAdapter = new WorkReportDetailCommentAdapter(commentList,context);
        listView.setAdapter(commentAdapter);



        // Runs once after binding; the list shows the adapter's data as it stands at construction.
        commentAdapter.notifyDataSetChanged();
    }
}
