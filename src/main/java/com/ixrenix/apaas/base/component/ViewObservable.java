package com.ixrenix.apaas.base.component;

import com.ixrenix.apaas.base.component.view.FormViewData;

/**
 * What a control's view tells its view model: its height changed (the Yoga layout must be
 * recalculated) or the user changed its data.
 */
public interface ViewObservable {
    void onViewHeightChange();

    void onViewDataChange(FormViewData<?> formViewData);
}
