/*
 * Adapts a SectionList to the form component interface without being a view itself: getView hands
 * out the SectionList's RecyclerView. Every data method passes straight to SectionList. The
 * FormViewData refresh does nothing and getData returns null, so data only moves through
 * RecyclerViewData lists: refresh replaces the list, loadMore appends to it, and the remove
 * methods take group or child positions.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.view.View;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.sectionlist.SectionList;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;

import java.util.List;

public class FormSectionList<E> implements FormViewBehavior<List<E>> {

    private SectionList sectionList;

    /**
     * The two flags are passed to SectionList, which decides whether pull-to-refresh and load-more
     * are active.
     */
    public FormSectionList(Context context, boolean refreshEnable, boolean loadMoreEnable) {
        sectionList = new SectionList(context, refreshEnable, loadMoreEnable);
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        sectionList.setRecyclerViewListener(onRecyclerViewListener);
    }

    /**
     * Reads the current list from SectionList instead of keeping a copy here.
     */
    public List<RecyclerViewData> getAllData(){
        return sectionList.getData();
    }

    /**
     * Does nothing; use the RecyclerViewData overloads to change content.
     */
    @Override
    public void refresh(FormViewData<List<E>> formViewData) {
    }

    public void refresh(List<RecyclerViewData> dataList) {
        sectionList.refresh(dataList);
    }

    public void refresh() {
        sectionList.refresh();
    }

    public void loadMore(List<RecyclerViewData> dataList) {
        sectionList.loadMore(dataList);
    }

    public void removeGroupByPos(int position) {
        sectionList.removeGroupByPos(position);
    }

    public void removeChildByPos(int groupPos, int childPos) {
        sectionList.removeChildByPos(groupPos, childPos);
    }

    public void removeGroups(List<Integer> positions) {
        sectionList.removeGroups(positions);
    }

    public void removeRows(List<int[]> positions) {
        sectionList.removeRows(positions);
    }

    public RecyclerViewData getGroupData(int position) {
        return sectionList.getGroupData(position);
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    /**
     * Always null; read the content through getAllData.
     */
    @Override
    public FormViewData<List<E>> getData() {
        return null;
    }

    @Override
    public View getView() {
        return sectionList.getRecyclerView();
    }
}
