/*
 * Section view that shows a translated heading above a list of added-report entries, each drawn by
 * WorkReportDetaiAddAdapter from the list passed in.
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
import ixrenix.quarora.workreports.adapter.WorkReportDetaiAddAdapter;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDeatailAddView extends LinearLayout {

    private TextView lable;
    private ListView listView;
    private WorkReportDetaiAddAdapter addAdapter;


    public WorkReportDeatailAddView(Context context,String lableName, List<WorkReportDetailModel.detailAdd> addList){
        super(context);
        // The layout is attached to this view, so the heading and list lookups below resolve
        // against its ids.
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_add,this,true);
        lable = findViewById(R.id.container_lable);
        listView = findViewById(R.id.container_listview);
        lable.setText(MultiLanguageKt.translate(lableName));
        addAdapter = new WorkReportDetaiAddAdapter(addList,context);
        listView.setAdapter(addAdapter);



        // Runs once after binding; the list shows the adapter's data as it stands at construction.
        addAdapter.notifyDataSetChanged();
    }
}
