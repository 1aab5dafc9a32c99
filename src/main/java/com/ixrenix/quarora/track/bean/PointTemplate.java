/*
 * Holds a point's icon, a form view model and an attendance flag, set only through the
 * constructors and setters since the class does no parsing of its own.
 */
package com.ixrenix.quarora.track.bean;

import com.ixrenix.apaas.base.component.FormViewModel;

/**
 * 对入参的"pointTemplate"字段序列化
 **/
public class PointTemplate {

    private String pointIcon;


    private FormViewModel formViewModel;

    private boolean isAttendance;

    public PointTemplate() {
    }

    /**
     * Leaves the attendance flag at its default of false, so call setAttendance afterwards when a
     * point needs it.
     */
    public PointTemplate(String pointIcon, FormViewModel viewModel) {
        this.pointIcon = pointIcon;
        formViewModel = viewModel;
    }

    public String getPointIcon() {
        return pointIcon;
    }

    public void setPointIcon(String pointIcon) {
        this.pointIcon = pointIcon;
    }

    public FormViewModel getFormViewModel() {
        return formViewModel;
    }

    public void setFormViewModel(FormViewModel formViewModel) {
        this.formViewModel = formViewModel;
    }

    /**
     * The setter drops the "is" prefix while the getter keeps it, following the usual bean naming
     * for a boolean property.
     */
    public void setAttendance(boolean attendance) {
        isAttendance = attendance;
    }

    public boolean isAttendance() {
        return isAttendance;
    }
}
