/*
 * Shows a list of selectable options as a form field, placed either in a wrapping flexbox or in a
 * fixed-column grid, and tracks which options are chosen. refreshOption rebuilds one
 * SelectItemView per option and wires each one to innerSelectListener. A tap goes through that
 * listener, which updates selectValue for single or multiple choice, calls refresh to redraw every
 * item from selectValue, and then notifies the callback, the external select listener and the
 * value change listener. getData exposes selectValue and refresh replaces it from outside.
 * setColnum must run before refreshOption, because refreshOption reads colnum to pick the
 * container.
 */
package com.ixrenix.apaas.widget.view.selectbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSelectBoxView extends LinearLayout implements FormViewBehavior<List<SelectItemValue>>, NotRebuildViewProtocol {
    OnValueChangeListener valueChangeListener;
    FormBaseLabelView tv_title;
    TextView tv_error;
    View errorLineView;
    FlexboxLayout layout_content;
    GridLayout gridLayout;
    boolean readonly = false;
    boolean require = false;
    String title = "";
    /**
     * Column count as text: empty or "0" means the flexbox wraps items freely; any other value
     * must parse as an int and selects the grid with that many columns.
     */
    String colnum = "";

    /**
     * Filled together by refreshOption, with one view per value in the same order.
     */
    List<SelectItemValue> itemValues = new ArrayList<>();
    List<SelectItemView> itemViews = new ArrayList<>();
    private SelectStyle style = SelectStyle.Normal;
    private boolean multiSelectable = false;

    /**
     * Single-choice mode only: the item tapped last, or the last preselected one, so its selection
     * can be cleared when another item is chosen.
     */
    private SelectItemView lastSelectItemView = null;
    SelectItemView.OnSelectListener listener;
    /**
     * Current selection, shared by getData, refresh, refreshOption and innerSelectListener.
     */
    private List<SelectItemValue> selectValue = new ArrayList<>();
    FormSelectBoxViewCallBack callBack;
    private ViewStyle viewStyle;



    public FormSelectBoxView(Context context) {
        super(context);
        init(context, ViewStyle.Normal);
    }

    public FormSelectBoxView(Context context, ViewStyle viewStyle) {
        super(context);
        init(context, viewStyle);
    }

    public void setOnSelectItemListener(SelectItemView.OnSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Inflates one of three layouts by view style and binds the child views. Filter and Sheet hide
     * the title, and setTitle ignores them later. Every constructor calls this before anything
     * touches the view fields, which stay null until then.
     */
    private void init(Context context, ViewStyle viewStyle) {
        this.viewStyle = viewStyle;
        if (viewStyle == ViewStyle.Filter) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_selectbox_filterstyleview, this);
            tv_title = findViewById(R.id.formview_select_title);
            tv_title.setVisibility(GONE);
        } else if (viewStyle == ViewStyle.Sheet) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_selectbox_view_sheet, this);
            tv_title = findViewById(R.id.formview_select_title);
            tv_title.setVisibility(GONE);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_selectbox_view, this);
            tv_title = findViewById(R.id.formview_select_title);
        }
        tv_error = findViewById(R.id.formview_select_errormsg);
        errorLineView = findViewById(R.id.select_box_error_line);
        layout_content = findViewById(R.id.formview_select_content);
        gridLayout = findViewById(R.id.formview_select_content_gridlayout);
    }

    /**
     * Inflation from XML. SelectMulti defaults to true here, unlike the field default.
     * SelectOption is a "|"-separated list whose pieces serve as both text and key, so "Yes|No"
     * gives two items keyed "Yes" and "No".
     */
    public FormSelectBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FormSelectBoxView);
        multiSelectable = styledAttributes.getBoolean(R.styleable.FormSelectBoxView_SelectMulti, true);
        title = styledAttributes.getString(R.styleable.FormSelectBoxView_SelectTitle);
        require = styledAttributes.getBoolean(R.styleable.FormSelectBoxView_SelectRequire, false);
        readonly = styledAttributes.getBoolean(R.styleable.FormSelectBoxView_SelectReadonly, false);
        String sOptions = styledAttributes.getString(R.styleable.FormSelectBoxView_SelectOption);
        // SelectStyle is matched by raw attribute name and value: "1" gives Box and anything else
        // gives Normal. The scan is skipped in the layout editor preview.
        if (!isInEditMode()) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attrName = attrs.getAttributeName(i);
                String attrValue = attrs.getAttributeValue(i);

                if ("SelectStyle".equals(attrName) && attrValue != null) {
                    if ("0".equals(attrValue)) {
                        style = SelectStyle.Normal;
                    } else if ("1".equals(attrValue)) {
                        style = SelectStyle.Box;
                    } else {
                        style = SelectStyle.Normal;
                    }
                }
            }
        }

        styledAttributes.recycle();
        // Any style other than Box is reduced to Normal for multiple choice or NormalRadio for
        // single choice.
        if (style != SelectStyle.Box) {
            style = multiSelectable ? SelectStyle.Normal : SelectStyle.NormalRadio;
        }

        init(context, ViewStyle.Normal);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        List<SelectItemValue> optionsList = new ArrayList<>();
        if (!TextUtils.isEmpty(sOptions)) {
            // The pipe is escaped because split takes a regex, in which a bare | means
            // alternation.
            String[] optionArray = sOptions.split("\\|");
            for (String s : optionArray) {
                optionsList.add(new SelectItemValue(s, s));
            }
        }
        refreshOption(optionsList);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }


    @Override
    public FormViewData<List<SelectItemValue>> getData() {
        return new FormViewData<List<SelectItemValue>>(selectValue);
    }


    /**
     * Replaces the selection with the given list, or clears it when data or its value is null. It
     * then marks each item view selected when its key appears in the new selection. Matching is by
     * key, so items that share a key light up together. Readonly is reapplied to every item.
     */
    @Override
    public void refresh(FormViewData<List<SelectItemValue>> data) {
        selectValue.clear();
        if (data != null && data.getValue() != null && data.getValue() instanceof List) {
            selectValue.addAll(data.getValue());
        }
        // Used only as a set of selected keys.
        Map<String, Boolean> keys = new HashMap<>();
        for (SelectItemValue value : selectValue) {
            keys.put(value.getKey(), true);
        }
        for (SelectItemView item : itemViews) {
            item.setSelect(keys.containsKey(item.getValue().getKey()));
            item.setEnabled(!readonly);
        }
    }


    /**
     * Clears both containers and both lists, then creates and adds an item view for each option;
     * null leaves the view empty. Options flagged isSelected are appended to selectValue without
     * clearing it first.
     */
    public void refreshOption(List<SelectItemValue> data) {
        layout_content.removeAllViews();
        gridLayout.removeAllViews();
        itemValues.clear();
        itemViews.clear();
        if (data == null)
            return;

        itemValues.addAll(data);
        for (int i = 0; i < itemValues.size(); i++) {
            SelectItemView itemView = new SelectItemView(getContext(), itemValues.get(i), style, colnum);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margins = DisplayUtil.dp2px(2f);
            layoutParams.setMargins(margins, margins, margins, margins);
            itemView.setEnabled(!readonly);
            itemView.textView.setText(MultiLanguageKt.translate(itemValues.get(i).getText()));
            // Integer.MIN_VALUE is GridLayout.UNDEFINED, so the grid places items in order, and
            // weight 1f shares the width evenly between columns.
            if (!TextUtils.isEmpty(colnum) && !colnum.equals("0")) {
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1, 1f);
                params.rowSpec = GridLayout.spec(Integer.MIN_VALUE, 1, 1f);
                itemView.setLayoutParams(params);
                gridLayout.addView(itemView);
            } else {
                layout_content.addView(itemView, layoutParams);
            }


            itemView.setOnSelectListener(innerSelectListener);
            if (itemValues.get(i).isSelected()) {
                selectValue.add(itemValues.get(i));
                // With several preselected options, the last one becomes lastSelectItemView.
                if (!multiSelectable) {
                    lastSelectItemView = itemView;
                }
            }

            itemViews.add(itemView);
            List<SelectItemValue> tmpSelectedIndexs = new ArrayList<>();
            tmpSelectedIndexs.addAll(selectValue);

            // not yet set while inflating from XML
            if (viewObservable != null) {
                viewObservable.onViewHeightChange();
            }

        }
    }

    /**
     * Disables both containers and each existing item. refresh and refreshOption reapply the flag
     * to items they touch later.
     */
    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        layout_content.setEnabled(!readonly);
        gridLayout.setEnabled(!readonly);
        if (itemViews != null && itemViews.size() != 0) {
            for (SelectItemView itemView : itemViews) {
                itemView.setEnabled(!readonly);
            }
        }
    }

    /**
     * Rebuilds existing items with the new style. A copy is passed because refreshOption clears
     * itemValues before adding, so passing the same list would leave no options.
     */
    public void setStyle(SelectStyle style) {
        this.style = style;
        if (itemViews.size() != 0) {
            refreshOption(new ArrayList<>(itemValues));
        }

    }


    public void setRequire(boolean require) {
        this.require = require;
        tv_title.setRequire(require);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // Filter and Sheet layouts keep the title hidden and do not store it.
        if (viewStyle == ViewStyle.Filter || viewStyle == ViewStyle.Sheet) return;

        this.title = title;
        tv_title.setTitle(title);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : VISIBLE);
    }


    /**
     * 标题颜色
     */
    public void setTitlecolor(String titlecolor) {

        tv_title.setTitleColor(ColorUtil.parseColor(titlecolor));
    }

    /**
     * Shows one container and hides the other, emptying the one being hidden. Integer.parseInt
     * throws NumberFormatException for non-numeric text.
     */
    public void setColnum(String colnum) {
        this.colnum = colnum;
        if (!TextUtils.isEmpty(colnum) && !colnum.equals("0")) {
            gridLayout.setVisibility(VISIBLE);
            gridLayout.setColumnCount(Integer.parseInt(colnum));
            layout_content.setVisibility(GONE);
            layout_content.removeAllViews();
        } else {
            gridLayout.setVisibility(GONE);
            gridLayout.removeAllViews();
            layout_content.setVisibility(VISIBLE);
        }

    }

    /**
     * If isLegal already matches the error's visibility (for example, the error is GONE and
     * isLegal is true), only the message text is updated. Otherwise it toggles the error line and
     * message and asks viewObservable to re-measure. That last call has no null check, so
     * setViewObservable must be called before validation can change the state.
     */
    @Override
    public void refreshViewAfterValidate(boolean isLegal, String msg) {
        if (isLegal == (tv_error.getVisibility() == View.GONE)) {
            //原来就是这个状态
            tv_error.setText(msg);
            return;
        }

        if (errorLineView != null) {
            errorLineView.setVisibility(isLegal ? GONE : VISIBLE);
        }
        tv_error.setVisibility(isLegal ? GONE : VISIBLE);
        tv_error.setText(msg);


        viewObservable.onViewHeightChange();
    }

    /**
     * Turns taps on items into selection changes. The selection change is reported to callBack
     * first, then the view is redrawn through refresh, then the other listeners are notified.
     */
    SelectItemView.OnSelectListener innerSelectListener = new SelectItemView.OnSelectListener() {
        @Override
        public void onSelect(SelectItemView selectItemView, SelectItemValue selectItemValue) {
            boolean change = false;
            // Multiple choice toggles by the view's current selected state: a selected value
            // already in the list is removed, and anything else is added.
            if (multiSelectable) {
                boolean isSelect = selectItemView.isSelected();
                if (isSelect && selectValue.contains(selectItemValue)) {
                    selectValue.remove(selectItemValue);
                } else {
                    selectValue.add(selectItemValue);
                }
                selectItemView.setSelect(!isSelect);
                List<SelectItemValue> resultValue = new ArrayList<>();
                resultValue.addAll(selectValue);
                if (callBack != null) {
                    callBack.onSelectBoxValueDidChange(resultValue);
                }
            } else {
                // Single choice reads the flag from the value model. Tapping the last tapped item
                // again (compared by text, not key) toggles it, and that counts as a change only
                // when it becomes selected. Tapping a different item clears the previous one and
                // selects the new one.
                boolean isSelect = selectItemValue.isSelected();
                if (lastSelectItemView != null) {
                    if (lastSelectItemView.getValue().getText() != null && lastSelectItemView.getValue().getText().equals(selectItemValue.getText())) {
                        selectItemView.getValue().setSelected(!isSelect);
                        selectItemView.setSelect(!isSelect);
                        change = !isSelect;
                    } else {
                        lastSelectItemView.setSelect(false);
                        selectValue.remove(lastSelectItemView.getValue());
                        selectItemView.setSelect(true);
                        change = true;
                    }
                } else {
                    selectItemView.getValue().setSelected(true);
                    selectItemView.setSelect(true);
                    change = true;
                }

                // On a change the selection becomes exactly this value. Otherwise the value is
                // removed and the callback receives null.
                if (change) {
                    selectItemValue.setSelected(true);
                    selectValue.clear();
                    selectValue.add(selectItemValue);
                    List<SelectItemValue> resultValue = new ArrayList<>();
                    resultValue.addAll(selectValue);
                    if (callBack != null) {
                        callBack.onSelectBoxValueDidChange(resultValue);
                    }

                } else {
                    selectValue.remove(selectItemView.getValue());
                    if (callBack != null) {
                        callBack.onSelectBoxValueDidChange(null);
                    }
                }
                lastSelectItemView = selectItemView;
            }


            // A copy is passed because refresh clears selectValue before adding from its argument,
            // so passing selectValue itself would lose the selection.
            List<SelectItemValue> resultValue = new ArrayList<>();
            resultValue.addAll(selectValue);
            refresh(new FormViewData<>(resultValue));

            if (listener != null) {
                listener.onSelect(selectItemView, selectItemValue);
            }

            if (valueChangeListener != null) {
                // Only empty strings are sent; a listener that needs the values must read getData.
                valueChangeListener.onValueChange("", "");
            }

        }
    };


    /**
     * 设置多选
     *
     * @param multiSelectable
     */
    public void setMultiSelectable(boolean multiSelectable) {
        this.multiSelectable = multiSelectable;
    }

    private ViewObservable viewObservable = null;

    public void setViewObservable(ViewObservable observable) {
        viewObservable = observable;
    }

    public void setCallBack(FormSelectBoxViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Delegates to setRequire, which also updates the title's required marker.
     */
    @Override
    public void setRequired(boolean isRequired) {
        this.require = isRequired;
        this.setRequire(isRequired);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Receives a copy of the selection, or null when a single-choice item is deselected.
     */
    public interface FormSelectBoxViewCallBack {
        void onSelectBoxValueDidChange(List<SelectItemValue> selectBoxValue);
    }
}
