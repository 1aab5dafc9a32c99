/*
 * A display-only phone row: it inflates the list layout in a horizontal LinearLayout, refresh
 * stores the value and shows it in a TextView, and getData returns the stored value.
 */
package com.ixrenix.apaas.widget.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormPhoneNumberItemView extends LinearLayout implements FormViewBehavior<String> {
    private TextView tv_content;
    /**
     * Starts as "", so getData before any refresh returns an empty value.
     */
    private String value = "";
    private ViewObservable viewObservable = null;

    public ViewObservable getViewObservable(){
        return viewObservable;
    }

    public void setViewObservable(ViewObservable viewObservable){
        this.viewObservable = viewObservable;
    }

    public FormPhoneNumberItemView(Context context){
        super(context);
        init(context);
    }

    public FormPhoneNumberItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(final Context context){
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.list_phonenumber_view, this, true);

        tv_content = findViewById(R.id.formview_phonenumber_content);
    }

    /**
     * Does nothing, since the row shows only a TextView with nothing to lock.
     */
    @Override
    public void setReadonly(boolean readonly) {
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData<String> data) {
        // The value is stored as given, null included, and getData returns that same value.
        value= data.getValue();
        tv_content.setText(value);
    }

    @Override
    public View getView() {
        return this;
    }
}
