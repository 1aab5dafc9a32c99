/*
 * Builds the title row of a table by inflating layout_table_title into itself. Text and read-only
 * state are delegated to the inner FormTextView, and setRequired shows or hides a separate
 * required marker. The constructor flag decides whether that marker can ever appear.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormTableTitleView extends RelativeLayout implements FormViewBehavior<String> {

    FormTextView textView;

    LinearLayout textContainer;

    TextView tvRequireContent;

    boolean requireContentInVisible = true;

    /**
     * When requireContentInVisible is true the marker stays hidden for good; when it is false,
     * setRequired controls it.
     */
    public FormTableTitleView(Context context, boolean requireContentInVisible) {
        super(context);
        this.requireContentInVisible = requireContentInVisible;
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.layout_table_title,this);
        textContainer = findViewById(R.id.textContainer);
        textView = findViewById(R.id.formtextview);
        tvRequireContent = findViewById(R.id.tv_require_content);
    }

    @Override
    public void refresh(FormViewData<String> data) {
        textView.refresh(data);
    }

    @Override
    public void setReadonly(boolean isReadonly) {
        textView.setReadonly(isReadonly);
    }

    @Override
    public void setRequired(boolean isRequired) {
        // With the marker suppressed, isRequired is ignored; otherwise true shows the marker and
        // false removes it from layout with GONE.
        if(requireContentInVisible){
            tvRequireContent.setVisibility(View.GONE);
        }else{
            tvRequireContent.setVisibility(isRequired?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public FormTextView getTextView() {
        return textView;
    }

    public LinearLayout getTextContainer() {
        return textContainer;
    }

    public TextView getTvRequireContent() {
        return tvRequireContent;
    }
}
