/*
 * Shows a single icon by name, with the model's color, background style and font size. At first
 * load the name comes from evaluating the model's value as a logic expression, unless updateValue
 * already set one. updateValue replaces the name, and setProperty("color") replaces the color,
 * repainting at once when the view exists.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.vm.model.widget.FormIconBean;
import com.ixrenix.apaas.widget.view.FormIconView;

public class FormIconViewModel extends FormControlViewModel implements SimpleValueProtocol {

    /**
     * Current icon name; fetchValue returns it and updateView writes it.
     */
    private String iconName;
    private String color;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        // Starts from the model's color; setProperty("color") can replace it before or after the
        // view loads.
        this.color = getModel().getColor();

    }

    @Override
    protected FormViewBehavior initView(Context context) {
        return new FormIconView(context);

    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        // Only evaluated when no value was pushed earlier, so an updateValue before viewDidLoad
        // takes precedence.
        if (this.iconName == null) {
           iconName = parseLogicExpressionNoException(getModel().getValue());
        }
        FormIconView iconView = (FormIconView) behavior;
        iconView.setTextColor(this.color);
        iconView.setBgstyle(getModel().getBgstyle());
        iconView.setBGColor(getBackGroundColor());
        iconView.setFontSize(getModel().getFontsize());
        iconView.setViewObservable(this);
        updateView(iconName);
    }

    private FormIconBean getModel() {
        return (FormIconBean) model;
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture passthrough) {

        // A null value becomes "", which clears the displayed icon.
        updateView(value != null ? value.toString() : "");
    }

    @Override
    public String fetchValue(GetterPropertyMixture passthrough) {
        return iconName;
    }

    @Override
    public void setProperty(String name, String value) {
        super.setProperty(name, value);
        // Other property names only reach the superclass; a color set before the view exists is
        // applied later in viewDidLoad from this.color.
        if ("color".equals(name)){
            this.color = value;
            if (behavior != null){
                ((FormIconView) behavior).setTextColor(color);
            }
        }
    }

    private void updateView(String icon) {
        this.iconName = icon;
        if (behavior != null) {
            // Before the view exists the name is only stored; viewDidLoad applies it.
            behavior.refresh(new FormViewData<>(iconName == null ? "" : iconName));
        }
    }

    @Override
    public FlexboxLayout.LayoutParams getFlexParams() {
        FlexboxLayout.LayoutParams params = super.getFlexParams();
        // The same margin is set on all four sides, replacing whatever margins the superclass
        // params carried.
        int margin = DisplayUtil.dp2px(5.0F);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }
}
