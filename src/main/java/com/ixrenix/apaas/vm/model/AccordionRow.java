/*
 * A row view model for an accordion container. Both constructors set the container to the normal
 * view style. The row also holds a separate header view model, which stays null until setHeaderVM
 * is called.
 */
package com.ixrenix.apaas.vm.model;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;

import java.util.List;

public class AccordionRow extends ArrayContainerRowVM {

    private FormViewModel headerVM;

    AccordionRow(FormViewModel containerVM) {
        super(containerVM);
        containerVM.setViewStyle(ViewStyle.Normal);
    }

    AccordionRow(FormViewModel containerVM, List<FormViewModel> formViewModels) {
        super(containerVM, formViewModels);
        containerVM.setViewStyle(ViewStyle.Normal);
    }

    public void setHeaderVM(FormViewModel headerVM) {
        this.headerVM = headerVM;
    }

    public FormViewModel getHeaderVM() {
        return headerVM;
    }
}
