package com.ixrenix.apaas.widget.view.normallist;

/**
 * The rows of a normal list and what a tap or a tick on a row does.
 */
public abstract class FormNormalListDelegate {
    public abstract int getItemCount();

    public abstract void onBindItemView(FormNormalListViewHolder holder, int position);

    public boolean isItemCheck(int position) {
        return false;
    }

    public void updateItemCheck(int position, boolean checkStatus) {
    }

    public boolean isCanItemClick() {
        return false;
    }

    public void onItemClickEvent(int position) {
    }

    public boolean canShowArrow() {
        return false;
    }

    /**
     * A tap on a row that is not a tick.
     */
    public void onExecActionEvent(int position) {
        onItemClickEvent(position);
    }
}
