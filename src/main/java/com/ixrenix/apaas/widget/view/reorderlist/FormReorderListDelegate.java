package com.ixrenix.apaas.widget.view.reorderlist;

/**
 * The rows of a reorder list, their index labels, and the moves made by dragging.
 */
public interface FormReorderListDelegate {
    int getItemCount();

    void onBindItemView(FormReorderListViewHolder holder, int position);

    String getRowAutoIndex(FormReorderListViewHolder holder, int position);

    void onMoveData(int fromPosition, int toPosition);

    default void onReorderedEvent() {
    }

    default void onItemClickEvent(int position) {
    }
}
