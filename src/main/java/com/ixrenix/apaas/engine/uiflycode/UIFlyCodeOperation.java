/*
 * Combines the system, model, control, array, array-row, location, picker, page, combined-control
 * and photo-control operation interfaces into the single type that fly code runs against. It also
 * gives access to the form page and the business task request.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.engine.uiflycode.operation.ArrayCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayRowCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.CombinedCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.CtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.LocationOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.ModelOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.PageOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.PhotoCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.PickerCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;

public interface UIFlyCodeOperation extends SystemOperation, ModelOperation, CtrlOperation,
        ArrayCtrlOperation, ArrayRowCtrlOperation, LocationOperation,
        PickerCtrlOperation, PageOperation, CombinedCtrlOperation, PhotoCtrlOperation {
    Object getFormPage();

    BizTaskRequest getTaskRequest();
}
