/*
 * Shows a titled on/off form field, either as a switch or, when the display style is "checkbox",
 * as a check box, and exchanges its state with the form as the strings "1" and "0". init inflates
 * one of two layouts and wires both controls to a single OnCheckChangeListener. getData, refresh,
 * setDefaultValue and setReadonly each pick the control from displayStyle, so setDisplayStyle
 * should run before them. Until it runs, displayStyle is null and the switch is used.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.R;

public class FormSwitchView extends LinearLayout implements FormViewBehavior<String> {
	
	private FormBaseLabelView tv_title;
	private TextView tv_errormsg;
	private CheckBox checkBox;
	private Switch view_switch;
	private View view_require;
	private String value;
	private String title;
    /**
     * Null or any value other than "checkbox" selects the switch; it is set only by
     * setDisplayStyle.
     */
    private String displayStyle;
	private boolean require = false;
	private boolean readonly=false;

	public FormSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, ViewStyle.Normal);
	}

    public FormSwitchView(Context context,ViewStyle viewStyle) {
		super(context);
		init(context,viewStyle);
	}

	/**
	 * The Sheet style inflates a separate layout. Both layouts need the same view ids, because the
	 * lookups below are shared and the title view is dereferenced right away.
	 */
	private void init(Context context,ViewStyle viewStyle) {
	    if(viewStyle.equals(ViewStyle.Sheet)){
            LayoutInflater.from(context).inflate(R.layout.layout_switchview_sheet, this, true);
        }else{
            LayoutInflater.from(context).inflate(R.layout.layout_switchview, this, true);
        }
        tv_title = findViewById(R.id.formview_switchview_title);
		tv_errormsg = findViewById(R.id.formview_switchview_errormsg);
		view_require=findViewById(R.id.formview_switchview_require);
		view_switch = findViewById(R.id.formview_switchview_content);
		checkBox = findViewById(R.id.formview_textinput_checkbox);
        tv_title.setViewStyle(viewStyle);
		// The isPressed() check lets only touch-driven changes through. setChecked calls from
		// refresh or setDefaultValue change the control without reporting to the listener.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(onCheckChangeListener!=null&&buttonView.isPressed()){
					 onCheckChangeListener.onCheck(checkBox.isChecked());
				}
			}
		});
		view_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(onCheckChangeListener!=null&&buttonView.isPressed()){
					 onCheckChangeListener.onCheck(view_switch.isChecked());
				}
			}
		});
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public FormViewData<String> getData() {
		// Only the control chosen by displayStyle is read, and a checked control gives "1". For
		// example, with the switch style, a checked box is ignored and an unchecked switch still
		// yields "0".
		if("checkbox".equals(displayStyle)){
           return new FormViewData<>(checkBox.isChecked()? "1":"0");
        }else{
            return new FormViewData<>(view_switch.isChecked()? "1":"0");
        }
	}
	@Override
	public void refresh(FormViewData<String> data) {
		// Only the exact string "1" checks the control; null, "0", "true" or any other text leaves
		// it unchecked.
		boolean isCheck=false;
		if(data.getValue()!=null&&"1".equals(data.getValue())){
			isCheck=true;
		}
        if("checkbox".equals(displayStyle)){
            checkBox.setChecked(isCheck);
        }else{
            view_switch.setChecked(isCheck);
        }
	}
	
	public void setTitle(String title){
		this.title=title;
		tv_title.setTitle(title);
	}

	public void setTitlecolor(String titlecolor){
		tv_title.setTitleColor(ColorUtil.parseColor(titlecolor));
	}

	@Override
	public void setReadonly(boolean readonly) {
	    this.readonly=readonly;
        // In checkbox mode this repeats the visibility swap from setDisplayStyle. A non-clickable
        // control blocks user toggling, but setChecked from code still takes effect.
        if("checkbox".equals(displayStyle)){
            view_switch.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(!readonly);
        }else{
            view_switch.setClickable(!readonly);
        }
	}
	
	public void setRequire(boolean require){
		this.require=require;
		// INVISIBLE rather than GONE keeps the marker's space in the layout.
		view_require.setVisibility(require?View.VISIBLE:View.INVISIBLE);
	}
	public void setDefaultValue(String value) {
		this.value=value;
		// Same mapping as refresh: "1" checks and anything else, including null, unchecks. The raw
		// string is kept in value.
		if("1".equals(value)){
		    if("checkbox".equals(displayStyle)){
                checkBox.setChecked(true);
            }else{
                view_switch.setChecked(true);
            }
		}else{
		    if("checkbox".equals(displayStyle)){
		        checkBox.setChecked(false);
            }else{
                view_switch.setChecked(false);
            }
		}
	}

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
        // Only "checkbox" swaps visibility; any other value leaves both controls as the layout
        // inflated them.
        if("checkbox".equals(displayStyle)){
            view_switch.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener is shared by both controls, and while it is null, changes are not reported.
     */
    private OnCheckChangeListener onCheckChangeListener;
	public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
		this.onCheckChangeListener = onCheckChangeListener;
	}
	public interface OnCheckChangeListener{
		void onCheck(boolean isChecked);
	}
	
	public ViewObservable getViewObservable() {
		return viewObservable;
	}

	public void setViewObservable(ViewObservable viewObservable) {
		this.viewObservable = viewObservable;
	}
	private ViewObservable viewObservable=null;
}
