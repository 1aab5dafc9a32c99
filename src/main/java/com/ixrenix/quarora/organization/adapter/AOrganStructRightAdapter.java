/*
 * ListView adapter for the right column of the organization picker, listing the nodes of one level
 * by name with no selection styling. It reuses the left adapter's row layout. getList returns the
 * backing list itself, so changes made through it appear after a data-set notification.
 */
package com.ixrenix.quarora.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;
import com.ixrenix.quarora.util.ViewHolderUtils;

import java.util.List;

/**
 * @description：组织结构选择指定层级adapter
 */

public class AOrganStructRightAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrganAreaNode> m_datalist;

    private List<OrganAreaNode> mSelectedLists;//已选中的节点数据

    public AOrganStructRightAdapter(Context context, List<OrganAreaNode> list) {
        this.mContext = context;
        this.m_datalist = list;
    }

    public AOrganStructRightAdapter(Context context, List<OrganAreaNode> list, List<OrganAreaNode> selectlists) {
        this.mContext = context;
        this.m_datalist = list;
        this.mSelectedLists = selectlists;
    }

    @Override
    public int getCount() {
        return m_datalist.size();
    }

    @Override
    public OrganAreaNode getItem(int position) {
        return m_datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<OrganAreaNode> getList() {
        return m_datalist;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; after that, only the title text
        // is rewritten for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_organ_organstruct_item, parent, false);
        }

        TextView title = ViewHolderUtils.get(convertView, com.ixrenix.apaas.vm.R.id.tv_title);

        OrganAreaNode info = getItem(position);
        title.setText(info.name);

        return convertView;
    }
}
