/*
 * Holds a group row's header view, finds its form_dynamicview container, arrow icon and require
 * marker, and flips the arrow as the base holder's expansion state changes. It also keeps an
 * optional weakly held row model.
 */
package com.example.expandablelist.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.ixrenix.apaas.widget.R;

import java.lang.ref.WeakReference;

public class ConcreteParentViewHolder extends ParentViewHolder {
    private View itemView;

    protected ViewGroup headView;
    private ImageView ivArrow;
    private View tvRequire;


    /**
     * Default constructor.
     *
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public ConcreteParentViewHolder(View itemView) {
        // itemView must contain tv_require and iv_arrow, since setRequire and the expansion
        // overrides use them without null checks.
        super(itemView);
        this.itemView = itemView;
        this.headView = (ViewGroup)itemView.findViewById(R.id.form_dynamicview);
        this.ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        this.tvRequire = itemView.findViewById(R.id.tv_require);
    }

    public View getItemView() {
        return itemView;
    }

    public ViewGroup getHeadView() {
        return headView;
    }

    public void setRequire(boolean display) {
        // INVISIBLE keeps the marker's space, so the header layout does not shift.
        tvRequire.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            this.ivArrow.setImageResource(R.drawable.icon_arrow_up);
        } else {
            this.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        if (expanded) {
            this.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        } else {
            this.ivArrow.setImageResource(R.drawable.icon_arrow_up);
        }
    }

    /**
     * Weakly held, as in the child holder.
     */
    private WeakReference<Object> rowVM;
    public void setRowVM(Object rowVM) {
        this.rowVM = new WeakReference<Object>(rowVM);
    }

    public Object getRowVM() {
        Object rowVM = null;
        if(this.rowVM != null) {
            rowVM = this.rowVM.get();
        }
        return rowVM;
    }
}
