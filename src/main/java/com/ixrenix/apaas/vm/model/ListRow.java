/*
 * A row view model for list containers that switches each child in formViewModels, as filled by
 * the base constructor, to the list view style.
 */
package com.ixrenix.apaas.vm.model;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;

public class ListRow extends ArrayContainerRowVM {
    public ListRow(FormViewModel vm) {
        super(vm);

        for (FormViewModel formViewModel : formViewModels) {
            formViewModel.setViewStyle(ViewStyle.List);
        }
    }
}
