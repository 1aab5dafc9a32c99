/*
 * A fragment that shows one page of function items in a FormFunctionGridView. Items given to
 * setItem are kept in secondItems, so a grid created later in initContentView starts from them,
 * and an existing grid is refreshed at once. The grid's delegate sets each cell's text from the
 * item's title and passes clicks on to the delegate set on this fragment, if one is set.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.QuaroraBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FunctionFragment<T extends FunctionGridItemModel> extends QuaroraBaseFragment<FunctionFragment> {

    List<T> secondItems = new ArrayList<>();
    FormFunctionGridView gridView;
    FormFunctionGridView.Delegate<T> delegate;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_functionmenu_view, null, true);
        gridView = contentView.findViewById(R.id.formview_functionmenu_gridview);
        // Loads items that were stored before the view existed.
        gridView.refresh(new FormViewData<>(secondItems));
        gridView.setDelegate(new FormFunctionGridView.Delegate<T>() {
            @Override
            public void onItemClickEvent(T itemData, int position) {
                if (null != delegate)
                    delegate.onItemClickEvent(itemData,position);
            }

            @Override
            public void fillItemData(TextView titleView, T itemData) {
                titleView.setText(itemData.getTitle());
            }
        });
        return contentView;
    }

    public void setItem(List<T> items) {
        secondItems.clear();
        secondItems.addAll(items);
        // gridView stays null until initContentView runs; until then, only the stored copy of the
        // items is kept.
        if (null != gridView)
            gridView.refresh(new FormViewData<>(items));
    }

    public void setDelegate(FormFunctionGridView.Delegate dg) {
        this.delegate = dg;
    }

    @Override
    public FunctionFragment setTitle(String title) {
        return super.setTitle(title);
    }

    public static FunctionFragment newInstance() {
        return new FunctionFragment();
    }
}
