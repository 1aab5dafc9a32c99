/*
 * Wraps an ExpandableList in a form component whose value is an item count. The constructor builds
 * the list view once from an empty group list, with an empty-state placeholder placed behind its
 * content. Each refresh passes the count on to the list and shows the placeholder only when the
 * count is zero or less.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.example.expandablelist.ExpandableList;
import com.example.expandablelist.ExpandableListCallback;
import com.example.expandablelist.adapter.ParentData;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.PlaceholderType;

import java.util.ArrayList;
import java.util.List;

public class FormAccordion<E> implements FormViewBehavior<Integer> {

    private static final String TAG = "FormAccordion";


    /**
     * Created in createAccordion; it is only added to the layout when the list's root view is a
     * ViewGroup.
     */
    private ArrayPlaceholderView placeholder;

    private View view;

    private ExpandableList expandableList;


    public FormAccordion(Context context, String spreadStatus, ExpandableListCallback adapter){

       this.view = createAccordion(context,spreadStatus,adapter);


    }

    /**
     * Builds the list with no groups; rows come later through the adapter callback when refresh
     * passes it a count.
     */
    private View createAccordion(Context context, String spreadStatus, ExpandableListCallback adapter) {

        ArrayList<ParentData> groups = new ArrayList<>();

        // Only the exact string "all" selects SpreadMode.all; null or any other value falls back
        // to multi.
        ExpandableList.SpreadMode spreadMode = (spreadStatus!=null && spreadStatus.equals("all")) ? ExpandableList.SpreadMode.all: ExpandableList.SpreadMode.multi;

        expandableList = ExpandableList.with(context);

        expandableList.setSpreadMode(spreadMode);

        View expandableView = expandableList.load(groups).create(adapter);

        placeholder = new ArrayPlaceholderView(context);

        if (expandableView instanceof ViewGroup) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) expandableView).addView(placeholder, 0,layoutParams);
        }

        Log.d(TAG,"create Accordion view");
        return expandableView;

    }

    @Override
    public void refresh(FormViewData<Integer> data) {

        Integer newData = data.getValue();

        placeholder.setVisibility(newData>0?View.GONE:View.VISIBLE);

        expandableList.refresh(newData);

    }

    /**
     * Switches the placeholder to its Empty look; visibility stays under refresh's control.
     */
    public void updatePlaceholder(){


        placeholder.setPlaceholderType(PlaceholderType.Empty);

    }

    @Override
    public View getView() {
        return view;
    }
}
