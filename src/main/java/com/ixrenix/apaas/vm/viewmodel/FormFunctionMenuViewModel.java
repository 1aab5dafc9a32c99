/*
 * Builds a grid menu from the model's item tree. setModel stores the top-level items, and initView
 * shows only the nested items of the first one, dropping those marked hidden. Titles are
 * translated when a cell is filled, and a tap starts the page named by the item's pagecode. The
 * list is built once, when the view is created.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.vm.model.widget.FormFunctionMenuBean;
import com.ixrenix.apaas.widget.view.functionmenu.FormFunctionGridView;

import java.util.ArrayList;
import java.util.List;

public class FormFunctionMenuViewModel extends FormViewModel {

    /**
     * Top-level items copied from the bean in setModel; initView reads it, so setModel must run
     * before the view is built.
     */
    @Expose
    List<FormFunctionMenuBean.FunctionItemModel> dataitems;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        dataitems = ((FormFunctionMenuBean) model).dataItems;
    }

    @Override
    protected FormViewBehavior initView(Context context) {


        FormFunctionGridView<FormFunctionMenuBean.FunctionItemModel> functionGridView = new FormFunctionGridView<FormFunctionMenuBean.FunctionItemModel>(context);
        // The delegate is set before the data, so cells can be filled and taps handled as soon as
        // the grid refreshes.
        functionGridView.setDelegate(new FormFunctionGridView.Delegate<FormFunctionMenuBean.FunctionItemModel>() {
            @Override
            public void fillItemData(TextView textView, FormFunctionMenuBean.FunctionItemModel item) {
                textView.setText(MultiLanguageKt.translate(item.getTitle()));
            }

            @Override
            public void onItemClickEvent(FormFunctionMenuBean.FunctionItemModel item, int position) {
                // A tap opens the item's page; items without one, or pages not found, do nothing.
                if (context instanceof Activity && !TextUtils.isEmpty(item.pagecode)) {
                    try {
                        FormPageActivityEntry.INSTANCE.start((Activity) context, item.pagecode, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // With no top-level items, the grid is returned without ever being refreshed.
        if (dataitems == null || dataitems.size() == 0) {
            return functionGridView;
        }

        // Only the first top-level item's children are shown; any further top-level items are
        // ignored.
        FormFunctionMenuBean.FunctionItemModel subModel = dataitems.get(0);
        List<FormFunctionMenuBean.FunctionItemModel> dataItems = subModel.dataitems;
        List<FormFunctionMenuBean.FunctionItemModel> dataList = new ArrayList();

        if (dataItems != null) {
            for (FormFunctionMenuBean.FunctionItemModel item : dataItems) {
                String status = null;
                try {
                    // hidden is also evaluated as a logic expression; if evaluation throws, status
                    // stays null and only a literal "1" can hide the item.
                    status = this.parseLogicExpression(item.hidden);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: hidden "1" is dropped, an expression that evaluates to "true" is
                // dropped, and anything else, including null, is shown.
                if (!"1".equals(item.hidden) && !"true".equals(status)) {
                    dataList.add(item);
                }
            }
        }

        // Hidden flags are not re-evaluated after this, since the filtered list is only computed
        // here.
        functionGridView.refresh(new FormViewData<>(dataList));
        return functionGridView;
    }


}
