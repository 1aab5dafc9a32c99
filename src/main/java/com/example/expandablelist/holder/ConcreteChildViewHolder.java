/*
 * Holds a child row's view, its form_dynamicview container and an optional weakly held row model
 * for the caller.
 */
package com.example.expandablelist.holder;

import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.ixrenix.apaas.widget.R;

import java.lang.ref.WeakReference;

public class ConcreteChildViewHolder extends ChildViewHolder {
    private View itemView;
    private ViewGroup contentView;
    /**
     * Weak, so the holder does not keep the model from being collected.
     */
    private WeakReference<Object> rowVM;

    public ConcreteChildViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Null if the content view lacks form_dynamicview.
        this.contentView = (ViewGroup) itemView.findViewById(R.id.form_dynamicview);
    }

    public View getItemView() {
        return itemView;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void bind(String text) {

    }

    public void setRowVM(Object rowVM) {
        this.rowVM = new WeakReference<Object>(rowVM);
    }

    /**
     * Null when never set or already collected.
     */
    public Object getRowVM() {
        Object rowVM = null;
        if(this.rowVM != null) {
            rowVM = this.rowVM.get();
        }
        return rowVM;
    }
}
