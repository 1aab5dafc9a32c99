package com.ixrenix.apaas.engine.bizuiengine.protocol;

import com.ixrenix.apaas.engine.form.model.FormIndexPath;

import java.util.List;

/**
 * The rows of an array control that the script operations work on: all of them, the ones shown
 * now (after a cache search), and the row that has the focus.
 */
public interface ArrayControlBaseProtocol {
    List<ArrayContainerRowVM> getTotalRowVMs();

    List<ArrayContainerRowVM> getCurrentRowVMs();

    FormIndexPath getFocusFormIndexPath();
}
