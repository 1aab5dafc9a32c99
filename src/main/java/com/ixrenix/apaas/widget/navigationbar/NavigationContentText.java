/*
 * Title text view fixed to one line that is ellipsized at the end, with white text at 18 sp, the
 * default unit of setTextSize(float); the settings are applied in both constructors.
 */
package com.ixrenix.apaas.widget.navigationbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NavigationContentText extends AppCompatTextView {
    public NavigationContentText(Context context) {
        super(context);
        init();
    }

    public NavigationContentText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        setTextSize(18);
        setTextColor(Color.WHITE);
    }
}
