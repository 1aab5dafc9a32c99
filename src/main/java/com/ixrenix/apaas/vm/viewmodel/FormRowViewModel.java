/*
 * Row layout model that, on setModel, copies the row bean's deletable flag into a field marked for
 * Gson via @Expose and read through getDeletable.
 */
package com.ixrenix.apaas.vm.viewmodel;

import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.vm.model.widget.FormRowBean;

public class FormRowViewModel extends FormLayoutModel {

    @Expose
    private String deletable;

    public String getDeletable() {
        return deletable;
    }

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        deletable = ((FormRowBean) model).deletable;
    }
}
