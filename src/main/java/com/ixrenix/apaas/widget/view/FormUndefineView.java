/*
 * Fallback view for a form component type with no matching view. refresh shows the received name
 * after a fixed "unknown control" label, and getData returns that same name.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormUndefineView extends LinearLayout implements FormViewBehavior<String> {

    TextView textView;

    /**
     * Stays empty until refresh runs, so getData called before any refresh yields an empty string.
     */
    String clazz = "";

    public FormUndefineView(Context context) {
        super(context);
        init(context);
    }

    public FormUndefineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_undefine_view,this);
        textView = findViewById(R.id.formview_undefine_tv);
    }

    @Override
    public void refresh(FormViewData<String> data) {
        // Expects non-null data; a null value is stored and shown as the text "null".
        clazz = data.getValue();
        textView.setText("未知控件：" + clazz);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(clazz);
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }
}
