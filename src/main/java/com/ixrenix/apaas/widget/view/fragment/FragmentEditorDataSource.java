/*
 * The contract through which FragmentEditorAdapter reads row count, titles and display and delete
 * flags, and through which it hands each row holder over for binding by data-source row index.
 */
package com.ixrenix.apaas.widget.view.fragment;

public interface FragmentEditorDataSource {
    int getItemCount();
    boolean canDeleteRow();
    boolean canCleanAllRows();
    String getFragmentHeaderTitle();
    String getFragmentFooterTitle();
    String getFragmentRowHeaderTitle(int position);
    void onBindViewHolder(FragmentEditorHolder holder, int position);
    boolean isDisplayHeader();
    boolean isDisplayFooter();
    boolean isDisplayRowHeader();
}
