/*
 * Binds a list of detail "add" entries to a ListView-style adapter, showing each entry's text and
 * its timestamp formatted as yyyy-MM-dd HH:mm, and reuses row views through a tagged ViewHolder.
 */
package ixrenix.quarora.workreports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;
import ixrenix.quarora.workreports.util.DateUtil;

/**
 *描述：岗位微离报详情加签<br>
 */
public class WorkReportDetaiAddAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<WorkReportDetailModel.detailAdd> addList;


    /**
     * The list is kept by reference, not copied, so edits to it show once notifyDataSetChanged is
     * called.
     */
    public WorkReportDetaiAddAdapter(List<WorkReportDetailModel.detailAdd> addList, Context context){
        this.addList = addList;
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be built before data arrives.
        return addList == null ? 0 : addList.size();
    }

    @Override
    public WorkReportDetailModel.detailAdd getItem(int i) {
        return addList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkReportDetailModel.detailAdd detailAdd = getItem(position);

        ViewHolder holder = null;
        // A fresh row is inflated only when there is no recycled view; otherwise the holder stored
        // in the view's tag supplies the cached TextViews.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_workreport_detail_additem, parent,false);
            holder.addtext = convertView.findViewById(R.id.addtext);
            holder.addtime = convertView.findViewById(R.id.addtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.addtext.setText(detailAdd.getAddtext());
        // addtime is handed to DateUtil as a timestamp and rendered to minute precision.
        holder.addtime.setText(DateUtil.paseStamp2Date(detailAdd.getAddtime(),"yyyy-MM-dd HH:mm"));
        return convertView;
    }


    private class ViewHolder{
        TextView addtext;
        TextView addtime;

    }
}
