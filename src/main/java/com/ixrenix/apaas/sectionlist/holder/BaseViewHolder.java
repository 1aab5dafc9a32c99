/*
 * Base holder for the rows of a section table, which come in three view types. The constructor
 * looks up only the container that matches the given view type, using a layout id supplied by the
 * subclass, so the other two getters return null for that holder.
 */
package com.ixrenix.apaas.sectionlist.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 二维表格ViewHolder基类
 * */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder{

    /**
     * content表格中节点：1.表头  2.标题头  3.项
     */
    public static final int VIEW_TYPE_PARENT = 1;
    public static final int VIEW_TYPE_CHILD_PRODUCT = 2;
    public static final int VIEW_TYPE_CHILD_ROW = 3;

    protected ViewGroup groupView;
    protected ViewGroup proView;
    protected ViewGroup rowView;

    /**
     * The abstract id getters run during super construction, before any subclass field is set, so
     * subclasses must return constants from them; an unknown view type sets no container.
     */
    public BaseViewHolder(Context ctx, View itemView, int viewType) {
        super(itemView);
        switch (viewType) {
            case VIEW_TYPE_PARENT:
                groupView = (ViewGroup) itemView.findViewById(getGroupViewResId());
                break;
            case VIEW_TYPE_CHILD_PRODUCT:
                proView = (ViewGroup) itemView.findViewById(getChildProViewResId());
                break;
            case VIEW_TYPE_CHILD_ROW:
                rowView = (ViewGroup) itemView.findViewById(getChildRowViewResId());
                break;
        }
    }


    public ViewGroup getProView() {
        return proView;
    }

    public ViewGroup getRowView() {
        return rowView;
    }

    public ViewGroup getGroupView() {
        return groupView;
    }


    public abstract int getGroupViewResId();
    public abstract int getChildProViewResId();
    public abstract int getChildRowViewResId();

}
