package com.ixrenix.apaas.section.listener;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.section.holder.SectionViewHolder;

/**
 * Contract that SectionListAdapter and SectionListView delegate to. Positions called allRowIndex
 * or position count groups and children together in one flat list.
 */
public interface SectionCallBack {

    /**
     * The only values getItemViewType should return; for any other value onCreateViewHolder gets
     * no view.
     */
    int SECTION_GROUP = 1;
    int ROW_CHILD = 2;

    /**
     * get ViewType
     *
     * @param position
     */
    int getItemViewType(int position);

    /**
     * get child views count(group count + all children count)
     */
    int getItemCount();

    /**
     * get group view
     *
     * @param parent
     */
    View getGroupView(ViewGroup parent);

    /**
     * get child view
     *
     * @param parent
     */
    View getChildView(ViewGroup parent);

    /**
     * get by total index
     *
     * @param position
     * @return group position
     */
    int getSectionPosition(int position);

    /**
     * get child position in it's group
     *
     * @param position all position
     * @return child position
     */
    int getRowPosition(int position);

    /**
     * @param holder        section viewholder
     * @param section       group position
     * @param row           child position
     * @param allRowIndex   total position
     */
    void onBindChildHolder(SectionViewHolder holder, int section, int row, int allRowIndex);

    /**
     * @param holder         section viewholder
     * @param sectionIndex   group position
     * @param allRowIndex    total position
     */
    void onBindGroupHolder(SectionViewHolder holder, int sectionIndex, int allRowIndex);

    /**
     * headView is the holder's head view and may be null if the group layout lacks the head view
     * id.
     */
    void onGroupItemClick(int allRowIndex, int sectionIndex, View headView);

    /**
     * @param allRowIndex     all index
     * @param sectionIndex    group index
     * @param headView        group items head view
     */
    void onGroupItemLongClick(int allRowIndex, int sectionIndex, View headView);

    /**
     * child item touch
     *
     * @param AllRowIndex
     * @param sectionIndex
     * @param rowIndex
     */
    void onChildTouch(int AllRowIndex, int sectionIndex, int rowIndex);

    /**
     * group item touch
     *
     * @param AllRowIndex
     * @param sectionIndex
     */
    void onGroupTouch(int AllRowIndex, int sectionIndex);


    /**
     * rowView is the holder's row view and may be null if the child layout lacks the row view id.
     */
    void onChildItemClick(int AllRowIndex, int sectionIndex, int rowIndex, View rowView);

    void onChildItemLongClick(int AllRowIndex, int sectionIndex, int rowIndex, View rowView);

    /**
     * Called by SectionListView on pull to refresh. It does not reset the page index passed to
     * onLoadMore.
     */
    void onRefresh();

    /**
     * pageIndex starts at 1 on the first load and goes up by one on each later load.
     */
    void onLoadMore(int pageIndex);

}
