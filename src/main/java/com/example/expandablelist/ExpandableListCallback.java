/*
 * Hooks through which the caller supplies row views, fills them with each row's key-value data,
 * and hears about touches and expand or collapse events; ListAdapter calls the create, bind and
 * touch hooks, and ViewCreator relays expansion changes.
 */
package com.example.expandablelist;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.expandablelist.holder.ConcreteChildViewHolder;
import com.example.expandablelist.holder.ConcreteParentViewHolder;

import java.util.HashMap;

public interface ExpandableListCallback {

    void onBindItemParentViewHolder(ConcreteParentViewHolder viewHolder, int position, HashMap<String, String> data);

    void onBindItemParentViewHolder(View viewHolder, int position, HashMap<String, String> data);

    void onBindItemChildViewHolder(ConcreteChildViewHolder viewHolder, int parentPosition, int childPosition, HashMap<String, String> data);

    void onBindItemChildViewHolder(View viewHolder, int parentPosition, int childPosition, HashMap<String, String> data);

    /**
     * ListAdapter casts the returned view to FormAccordionItemView, and the parent holder searches
     * it for form_dynamicview, iv_arrow and tv_require.
     */
    View createHeaderView(ViewGroup parentViewGroup);

    /**
     * Must likewise be a FormAccordionItemView holding form_dynamicview.
     */
    View createContentView(ViewGroup childViewGroup);

    /**
     * Fires for every touch event reaching the header, moves included, before the header handles
     * it; headView is the holder's form_dynamicview group.
     */
    void onGroupTouch(int position, ViewGroup headView, MotionEvent ev);

    /**
     * Also fires once per touch event, with only the positions.
     */
    void onChildTouch(int parentPosition, int childPosition);

    void onParentViewExpanded(int parentPosition);

    void onParentViewCollapsed(int parentPosition);

    /**
     * Does nothing and returns null views, so a subclass can override just the hooks it needs; the
     * create hooks still need real views for rows to be built.
     */
    class EmptyExpandableListCallback implements ExpandableListCallback {
        @Override
        public void onBindItemParentViewHolder(ConcreteParentViewHolder viewHolder, int position, HashMap<String, String> data) {

        }

        @Override
        public void onBindItemParentViewHolder(View viewHolder, int position, HashMap<String, String> data) {

        }

        @Override
        public void onBindItemChildViewHolder(ConcreteChildViewHolder viewHolder, int parentPosition, int childPosition, HashMap<String, String> data) {

        }

        @Override
        public void onBindItemChildViewHolder(View viewHolder, int parentPosition, int childPosition, HashMap<String, String> data) {

        }

        @Override
        public View createHeaderView(ViewGroup parentViewGroup) {
            return null;
        }

        @Override
        public View createContentView(ViewGroup childViewGroup) {
            return null;
        }

        @Override
        public void onGroupTouch(int position, ViewGroup headView, MotionEvent ev) {

        }

        @Override
        public void onChildTouch(int parentPosition, int childPosition) {

        }

        @Override
        public void onParentViewExpanded(int parentPosition) {

        }

        @Override
        public void onParentViewCollapsed(int parentPosition) {

        }
    }
}
