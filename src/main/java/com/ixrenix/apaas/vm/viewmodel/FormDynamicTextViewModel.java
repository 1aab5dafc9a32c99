/*
 * Shows a text control whose text and colors are picked from a list of options by matching a
 * current key. The key is seeded from the model's value in setModel and can be replaced through
 * updateValue. Each change runs refreshView once the view exists. refreshView applies the matching
 * option's text, colors and optional icon font, or falls back to empty text with the model's
 * default colors. When an icon has replaced the font and gravity, the originals are kept and put
 * back at the start of the next refresh.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.model.widget.FormDynamicTextBean;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.FormTextView;

import java.util.List;

public class FormDynamicTextViewModel extends FormTextViewModel implements SimpleValueProtocol {

    /**
     * Current key that options are matched against; fetchValue returns it as is, and null means
     * the empty display.
     */
    private String valueKey;

    /**
     * Font the view had before an icon font replaced it; only meaningful while iconApplied is
     * true.
     */
    private Typeface defaultTypeface;

    private int defaultGravity;

    /**
     * True while an icon font is on the view, so the saved font and gravity are captured once and
     * restored on the next refresh.
     */
    private boolean iconApplied;

    private FormDynamicTextBean getModel() {
        return (FormDynamicTextBean) model;
    }


    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        // Seeds the key so the first refresh in viewDidLoad can already match an option.
        this.valueKey = getModel().getValue();
    }

    @Override
    public FormViewBehavior initView(Context context) {
        return super.initView(context);
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        // refreshView returns early while behavior is null, so a key stored before the view
        // existed is only applied from here.
        refreshView();
    }

    //region SimpleValueProtocol
    @Override
    public void updateValue(Object value, SetterPropertyMixture passthrough) {
        // A null value becomes "", which is not null, so it still goes through matching and only
        // shows an option whose key is exactly "".
        updateView(value != null ? value.toString() : "");
    }

    @Override
    public String fetchValue(GetterPropertyMixture passthrough) {
        return valueKey;
    }
    //endregion


    //region private Func
    private void updateView(String valueKey) {
        this.valueKey = valueKey;
        refreshView();
    }

    private void refreshView() {
        // Before the view exists, updateValue only stores the key.
        if (behavior == null) {
            return;
        }
        FormTextView textView = (FormTextView) (this.behavior);
        // Restore first, so a new key whose option has no icon does not keep the previous icon
        // font or left gravity.
        if (iconApplied) {
            textView.setTypeface(defaultTypeface);
            textView.setGravity(defaultGravity);
            iconApplied = false;
        }
        List<FormDynamicTextBean.DynamicTextValue> options = getModel().options;
        // ------ 1.处理为空的展示  ------
        if (options.size() == 0 || valueKey == null) {
            // No options or no key: border uses the model colors (gray text fallback) and the text
            // is cleared.
            this.resetStrokeWidth(textView, ColorUtil.parseColor(getModel().getBgColor()), ColorUtil.parseColor(getModel().color, Color.GRAY));
            textView.refresh(new FormViewData<>(""));
            return;
        }
        // ------ 2.处理异常的展示  ------
        boolean setContentIfNeeded = false;
        // The loop never breaks, so if two options share the key, both are applied in turn and the
        // later one's text and colors win.
        for (FormDynamicTextBean.DynamicTextValue dynamicTextValue : options) {
            // ------ 3.处理精准匹配的展示  ------
            if (dynamicTextValue.key.equals(valueKey)) {
                String bgcolor = dynamicTextValue.bgcolor;
                // Per-option colors override the model's; an empty option color falls back to the
                // model's bgColor or color.
                if (TextUtils.isEmpty(dynamicTextValue.bgcolor)) {
                    bgcolor = getModel().getBgColor();
                }
                String textcolor = dynamicTextValue.color;
                if (TextUtils.isEmpty(textcolor)) {
                    textcolor = getModel().color;
                }
                // Text falls back to black, while the border call below uses gray as its fallback
                // for the same missing color.
                textView.setTextColor(ColorUtil.parseColor(textcolor, Color.BLACK));
                textView.setBackgroundColor(ColorUtil.parseColor(bgcolor));
                this.resetStrokeWidth(textView, ColorUtil.parseColor(bgcolor), ColorUtil.parseColor(textcolor, Color.GRAY));
                // The option text is shown first; a resolved icon below overwrites it with the
                // icon's unicode.
                textView.refresh(new FormViewData<>(dynamicTextValue.text));
                setContentIfNeeded = true;
                if (!TextUtils.isEmpty(dynamicTextValue.icon)) {
                    if (getActivity() != null) {
                        Typeface typefaceFromPackage_com_big_Form_adapter = IconDataManager.INSTANCE.getIconTypeFace(dynamicTextValue.icon, getActivity());
                        String uniCodeFromPackage_com_big_Form_adapter = IconDataManager.INSTANCE.getIconUnicode(dynamicTextValue.icon);
                        // Both the font and the unicode must resolve; if either is null the plain
                        // option text stays.
                        if (typefaceFromPackage_com_big_Form_adapter != null && uniCodeFromPackage_com_big_Form_adapter != null) {
                            // Only the first icon in a row captures the defaults, otherwise a
                            // second icon would save the icon font as the "default".
                            if (!iconApplied) {
                                defaultTypeface = textView.getTypeface();
                                defaultGravity = textView.getGravity();
                                iconApplied = true;
                            }
                            textView.setText(uniCodeFromPackage_com_big_Form_adapter);
                            textView.setTypeface(typefaceFromPackage_com_big_Form_adapter);
                            textView.setGravity(Gravity.LEFT);
                        }
                    }
                }
            }
        }
        // A key that matches no option gets the same empty display as the no-options case.
        if (!setContentIfNeeded) {
            this.resetStrokeWidth(textView, ColorUtil.parseColor(getModel().getBgColor()), ColorUtil.parseColor(getModel().color, Color.GRAY));
            textView.refresh(new FormViewData<>(""));
        }
    }

    /**
     * Only borderVisible "1" draws a 1-wide stroke and a gradient background from the two colors;
     * any other value leaves the border as it was.
     */
    private void resetStrokeWidth(FormTextView textView, int bgColor, int textColor) {
        if ("1".equals(getModel().borderVisible)) {
            textView.setStrokeWidth(1);
            textView.setBackgroundGradientDrawable(bgColor, textColor);
        }
    }
//endregion

}
