/*
 * ListView adapter for the left column of an organization picker, with one row per OrganAreaNode
 * showing its name. The caller sets selectedPosition and redraws the list. Only a node with
 * children is painted as selected, with a blue background and white text, and rendering it records
 * that node as mSelectedItem. Every bind resets the other rows to a clear background and black
 * text.
 */
package com.ixrenix.quarora.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrenix.apaas.app.R;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;
import com.ixrenix.quarora.util.ViewHolderUtils;

import java.util.List;

/**
 * @description：组织结构选择左侧adapter
 */

public class AOrganStructLeftAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrganAreaNode> mDataList;
    private List<OrganAreaNode> mSelectedLists;//已选中的节点数据
    private OrganAreaNode mSelectedItem;
    /**
     * -1 means nothing is selected, since no row position matches it.
     */
    private int selectedPosition = -1;
    public AOrganStructLeftAdapter(Context context, List<OrganAreaNode> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    public AOrganStructLeftAdapter(Context context, List<OrganAreaNode> list,List<OrganAreaNode> selectlists) {
        this.mContext = context;
        this.mDataList = list;
        this.mSelectedLists = selectlists;
    }

    public List<OrganAreaNode> getList(){
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public OrganAreaNode getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //选择位置点方法
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrganAreaNode item = getItem(position);

        if(convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_organ_organstruct_item,parent,false);
        }

        TextView title = ViewHolderUtils.get(convertView, com.ixrenix.apaas.vm.R.id.tv_title);
        ConstraintLayout button = ViewHolderUtils.get(convertView, R.id.rt_layout);

        title.setText(item.name);
        // The colours are reset first because convertView may be recycled from a highlighted row.
        button.setBackgroundColor(0);
        title.setTextColor(mContext.getResources().getColor(R.color.black));
        //有子节点的item进行选中样式展示
        if(item.children.getChildrenNodes().size()>0){
            if(selectedPosition == position){
                mSelectedItem = item;
                button.setBackgroundResource(R.drawable.bg_blue_select);
                title.setTextColor(mContext.getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
            }else{
                button.setBackgroundColor(0);
                title.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }
        return convertView;
    }
}
