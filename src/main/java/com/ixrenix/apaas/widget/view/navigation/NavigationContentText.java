/*
 * A single-line white 18sp title text that ends with an ellipsis when it does not fit;
 * FormNavigationView uses it for plain titles.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NavigationContentText extends AppCompatTextView implements INavigationContent {
    public NavigationContentText(Context context) {
        super(context);
        init();
    }

    public NavigationContentText(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        setTextSize(18);
        setTextColor(Color.WHITE);
    }
}
