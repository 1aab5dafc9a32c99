/*
 * Shows a checkbox row with an optional text label, using a layout chosen by the view style. A tap
 * anywhere on the row flips the box. Each flip goes through one internal checked-change listener,
 * which passes the new state to an optional external OnCheckChangeListener. The refresh method
 * sets the state from form data without notifying anyone. The row and the box are enabled or
 * disabled together.
 */
package com.ixrenix.apaas.widget.view.checkbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.R;

public class FormCheckButtonView extends LinearLayout implements FormViewBehavior<Boolean> {

    CheckBox checkBox;
    TextView tv_text;
    View root;
    private boolean flag = false;
    private OnCheckChangeListener changeListener;

    public FormCheckButtonView(Context context) {
        super(context);
        init(context, ViewStyle.Normal);

    }

    public FormCheckButtonView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, ViewStyle.Normal);
    }

    public FormCheckButtonView(Context context, ViewStyle viewStyle) {
        super(context);
        init(context, viewStyle);
    }

    private void init(Context context, ViewStyle viewStyle) {
        // Sheet and Filter each inflate their own layout, and any other style, including Normal,
        // uses the default one. Each layout has to contain the three ids looked up below, because
        // the calls that follow use those views directly.
        if (viewStyle == ViewStyle.Sheet) {
            LayoutInflater.from(context).inflate(R.layout.layout_checkbox_sheet_view, this);
        } else if (viewStyle == ViewStyle.Filter) {
            LayoutInflater.from(context).inflate(R.layout.filter_checkbox_view, this);
            flag = true;
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_checkbox_view, this);
        }
        tv_text = findViewById(R.id.formview_checkbox_text);
        checkBox = findViewById(R.id.formview_checkbox_cb);
        root = findViewById(R.id.formview_checkbox_layout);
        // Toggling through setChecked fires the checked-change listener, so a tap on the row is
        // reported the same way as a tap on the box itself.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        checkBox.setOnCheckedChangeListener(this.checkListener);
    }

    //设置文字内容
    public void setText(String text) {
        // Null or empty text hides the label with GONE, so the label takes no space in the row.
        tv_text.setText(TextUtils.isEmpty(text) ? "" : text);
        tv_text.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void refresh(FormViewData<Boolean> formData) {
        //重新设置value前，将listener取消，再重新设置上
        checkBox.setOnCheckedChangeListener(null);
        // A null value counts as unchecked. Because the listener has been detached, this change
        // made in code never reaches the external listener.
        checkBox.setChecked(formData.getValue() == null ? false : formData.getValue());
        checkBox.setOnCheckedChangeListener(this.checkListener);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color is applied to the inflated row, not to this outer container.
        if (root != null)
            root.setBackgroundColor(color);
    }

    @Override
    public void setReadonly(boolean readonly) {
        // The row and the checkbox are both disabled, so neither tapping the row nor tapping the
        // box can change the state.
        root.setEnabled(!readonly);
        root.setClickable(!readonly);
        checkBox.setEnabled(!readonly);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * 选择监听器
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The state is forwarded only when an external listener has been registered, and it is
            // read back from the checkbox at that moment.
            if (changeListener != null)
                changeListener.onCheck(checkBox.isChecked());
        }
    };

    /**
     * Receives the new checked state after a user-driven change.
     */
    public interface OnCheckChangeListener {
        void onCheck(boolean isChecked);
    }

    @Override
    public View getView() {
        return this;
    }
}
