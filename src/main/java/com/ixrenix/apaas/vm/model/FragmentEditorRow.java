/*
 * A row view model for a fragment editor that only passes its container to ArrayContainerRowVM.
 */
package com.ixrenix.apaas.vm.model;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;

public class FragmentEditorRow extends ArrayContainerRowVM {
    public FragmentEditorRow(FormViewModel containerVM) {
        super(containerVM);
    }
}
