/*
 * Shows one text cell of a table title, built from a FormTextBean. The text comes from the model's
 * value expression the first time the view loads, and later from updateValue, which also refreshes
 * a view that already exists. viewDidLoad applies alignment, font size, colours, border, bold,
 * line limit and the required marker. requireContentInVisible is read both when the view is built
 * and when it loads, so setRequireContentInVisible has to be called before initView to affect
 * both.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormTextBean;
import com.ixrenix.apaas.widget.view.FormTableTitleView;
import com.ixrenix.apaas.widget.view.FormTextView;

public class FormTableTitleViewModel extends FormControlViewModel implements SimpleValueProtocol {

    private String textValue;
    /**
     * When true, the required marker stays gone even if required is "1".
     */
    private boolean requireContentInVisible;

    private FormTextBean getModel() {
        return (FormTextBean) this.model;
    }

    @Override
    public FormViewBehavior initView(Context context) {
        return new FormTableTitleView(context, requireContentInVisible);
    }

    @Override
    public void viewDidLoad(FormViewBehavior formView) {
        FormTableTitleView textView = ((FormTableTitleView) formView);

        FormTextView valueView = textView.getTextView();
        TextView tvRequireContent = textView.getTvRequireContent();
        LinearLayout textContainer = textView.getTextContainer();

        String model_color = this.getModel().color;

        // The expression is evaluated only while textValue is null, so a value given earlier
        // through updateValue is not overwritten when the view loads.
        if (this.textValue == null) {
            this.textValue = this.parseLogicExpressionNoException(this.getModel().getValue());
        }

        // A limit of zero or less leaves the text view's length limit unchanged.
        int maxLength = SafeParser.safeToInt(this.getModel().maxLength);
        if (maxLength > 0) {
            valueView.setTextMaxLength(maxLength);
        }

        // The text container wraps its content and is placed inside its RelativeLayout parent by
        // the rules added below.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!TextUtils.isEmpty(this.getModel().textAlign)) {
            // The rule from TextAlign is combined with vertical centring; for example, "right"
            // gives ALIGN_PARENT_RIGHT plus CENTER_VERTICAL, and an unknown value gives the left
            // rule.
            lp.addRule(TextAlign.match(this.getModel().textAlign).value);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        textContainer.setLayoutParams(lp);

        if (!TextUtils.isEmpty(this.getModel().fontSize)) {
            valueView.setTextSize(SafeParser.safeToInt(this.getModel().fontSize));
        }

        //设置背景色和边框
        if (!TextUtils.isEmpty(getBackGroundColor())) {
            // Both branches fill with the background colour and use the model colour for the
            // gradient; they differ only in stroke width, 1 when borderVisible is "1" and 0
            // otherwise.
            if ("1".equals(this.getModel().borderVisible)) {
                valueView.setStrokeWidth(1);
                valueView.setBackgroundGradientDrawable(ColorUtil.parseColor(getBackGroundColor()), ColorUtil.parseColor(model_color));
            } else {
                valueView.setStrokeWidth(0);
                valueView.setBackgroundGradientDrawable(ColorUtil.parseColor(getBackGroundColor()), ColorUtil.parseColor(model_color));
            }
        }

        //设置字体加粗
        if (!TextUtils.isEmpty(this.getModel().fontWeight) && this.getModel().fontWeight.equals("bold")) {
            valueView.getPaint().setFakeBoldText(true);
        }

        // Integer.MAX_VALUE is passed as the fallback, and a parsed value of zero or less is also
        // replaced by it below; for example, "2" gives two lines ending in an ellipsis, while "0"
        // allows any number of lines.
        int maxLines = SafeParser.safeToInt(this.getModel().lineNumber, Integer.MAX_VALUE);

        valueView.setTextColor(TextUtils.isEmpty(model_color) ? Color.BLACK : ColorUtil.parseColor(model_color));
        valueView.setMaxLines(maxLines > 0 ? maxLines : Integer.MAX_VALUE);
        valueView.setEllipsize(TextUtils.TruncateAt.END);


        // Hiding affects only the text view; the container and the required marker are handled
        // separately.
        valueView.setVisibility(this.isHidden() ? View.GONE : View.VISIBLE);
        valueView.refresh(new FormViewData<>(textValue));

        if (requireContentInVisible) {
            tvRequireContent.setVisibility(View.GONE);
        } else {
            tvRequireContent.setVisibility("1".equals(this.required) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public YogaLayoutS.LayoutParams createLayoutParam() {
        return new YogaLayoutS.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps the model's textAlign string to a RelativeLayout rule.
     */
    enum TextAlign {
        left(RelativeLayout.CENTER_VERTICAL),
        center(RelativeLayout.CENTER_IN_PARENT),
        right(RelativeLayout.ALIGN_PARENT_RIGHT);

        public int value;

        TextAlign(int value) {
            this.value = value;
        }

        /**
         * The string is compared with the constant names exactly and case-sensitively; with no
         * match, left is returned, which means vertical centring only.
         */
        public static TextAlign match(String s) {
            TextAlign align = left;

            for (TextAlign textAlign : values()) {
                if (textAlign.toString().equals(s)) {
                    align = textAlign;
                }
            }

            return align;
        }
    }

    public String getTextalign() {
        return this.getModel().textAlign;
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture setterPropertyMixture) {
        // A null value becomes the empty string, so the text is cleared.
        String valueStr = value != null ? value.toString() : "";
        updateView(valueStr);
    }

    @Override
    public String fetchValue(GetterPropertyMixture getterPropertyMixture) {
        return textValue;
    }

    /**
     * Stores the text before touching any view, so fetchValue returns it even before the view
     * exists, and viewDidLoad will show it later.
     */
    private void updateView(String valueStr){
        this.textValue = valueStr;

        if (behavior != null) {
            FormTableTitleView view = (FormTableTitleView) behavior;
            FormTextView valueView = view.getTextView();
            valueView.refresh(new FormViewData<>(this.textValue));
        }

        // Both the root layout and this view's Android view have to exist before the nodes are
        // marked dirty.
        if (rootLayout != null) {
            if (behavior != null && behavior.getView() != null) {
                this.rootLayout.markChildNodesDirty(behavior.getView());
            }
        }

    }

    /**
     * Has to be called before initView so that the constructor and viewDidLoad read the same flag.
     */
    public void setRequireContentInVisible(boolean requireContentInVisible) {
        this.requireContentInVisible = requireContentInVisible;
    }
}
