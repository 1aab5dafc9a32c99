/*
 * Text form field that shows a translated, optionally truncated string and can draw a rounded,
 * outlined background. setBackgroundGradientDrawable remembers its fill and stroke colors. Once
 * both colors have been set, refresh reuses them to rebuild the background after each text change.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;

public class FormTextView extends AppCompatTextView implements FormViewBehavior<String>{

    public FormTextView(Context context) {
        super(context);
        setupView();
    }

    public FormTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /**
     * Sentinel meaning a color has not been set; refresh redraws the background only when neither
     * color equals it.
     */
    private static final int InvalidColor = -99999999;
    public  int mFillColor   = InvalidColor;
    public  int mStrokeColor = InvalidColor;
    public  int strokeWidth = 0;

    private TextWatcher textWatcher;

    private int maxlength;

    private void setupView(){
        setGravity(Gravity.CENTER_VERTICAL);

        textWatcher   =  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void refresh(FormViewData<String> data) {
        // Null data becomes an empty string. Empty text is shown as is, and only non-empty text
        // goes through translate.
        String text = data!=null? data.getValue():"";

        setTextContent(TextUtils.isEmpty(text) ? text : MultiLanguageKt.translate(text));

        if (mFillColor != InvalidColor && mStrokeColor != InvalidColor) {
            // Empty text sets the stroke width to 0 before redrawing. Later non-empty text does
            // not restore it, so the outline stays gone until setStrokeWidth is called again.
            if (TextUtils.isEmpty(text)) {
                setStrokeWidth(0);
            }
            setBackgroundGradientDrawable(mFillColor, mStrokeColor);
        }

    }

    /**
     * 设置文字显示 超过最大值显示"..."
     */
    private void setTextContent(String text){
        // A maxlength of 0 or less disables truncation. With maxlength 5, "abcdefgh" becomes
        // "abcde...", so the shown text can be up to three characters longer than maxlength.
        if (TextUtils.isEmpty(text) || maxlength<=0 || text.length() <= maxlength) {
            setText(text);
        } else {
            setText(text.substring(0, maxlength).concat("..."));
        }
    }

    /**
     * 设置最大长度
     */
    public void setTextMaxLength(int length){
        this.maxlength = length;
    }

    @Override
    public void setReadonly(boolean readonly) {
        // Only the readonly case changes anything; passing false leaves the current text color,
        // including gray from an earlier call.
        if(readonly){
            this.setTextColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Keeps the current stroke color, so a plain background color also becomes a rounded
        // outlined drawable.
        setBackgroundGradientDrawable(color, mStrokeColor);
    }

    @Override
    public void setColor(int color) {
        setTextColor(color);
    }

    public void setStrokeWidth(int width){
        strokeWidth = width;
    }

    public void setBackgroundGradientDrawable(int fillColor, int strokeColor) {
        // The stored stroke width and the fixed 2dp corner radius are dp values converted to
        // pixels each time the background is built.
        int strokeWidth = DisplayUtil.dp2px(this.strokeWidth);
        int radius = DisplayUtil.dp2px(2.0F);

        mFillColor   = fillColor;
        mStrokeColor = strokeColor;


        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColor(fillColor);

        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        this.setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public View getView() {
        return this;
    }
}
