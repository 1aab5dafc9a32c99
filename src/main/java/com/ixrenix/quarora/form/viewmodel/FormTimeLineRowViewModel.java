/*
 * Supplies one timeline row: initView builds a TimeLineItemView with a sub-view chosen by rowType,
 * and viewDidLoad fills it from data.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean;
import com.ixrenix.quarora.timeline.view.TimeLineItemView;

public class FormTimeLineRowViewModel extends FormViewModel {
    TimeLineBaseBean data;
    /**
     * Read only in initView, so setRowType must be called before the view is built.
     */
    int rowType = 1;


    @Override
    public FormViewBehavior initView(Context appContext) {
        TimeLineItemView view = new TimeLineItemView(appContext);
        view.addNewSubView(rowType);
        return view;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setData(TimeLineBaseBean data) {
        this.data = data;
    }


    /**
     * Data is pushed once, when the view loads; a later setData does not refresh the row.
     */
    @Override
    public void viewDidLoad(FormViewBehavior viewBehavior) {
        super.viewDidLoad(viewBehavior);
        ((TimeLineItemView) getBehavior()).refreshView(data);
    }
}
