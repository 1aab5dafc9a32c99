package com.ixrenix.apaas.base.component.view;

/**
 * The value a control's view shows or reports, handed between a view model and its view.
 */
public class FormViewData<T> {
    private T value;

    public FormViewData(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
