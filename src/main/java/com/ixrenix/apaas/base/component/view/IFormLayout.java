package com.ixrenix.apaas.base.component.view;

import android.content.Context;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;

/**
 * A container view that child controls are rendered into. Adding returns the Yoga node made for
 * the child, or null where the container keeps none.
 */
public interface IFormLayout {
    Context getLayoutContext();

    YogaNode appendView(View view, YogaLayoutS.LayoutParams layoutParams);

    YogaNode insertView(View view, View afterView, YogaLayoutS.LayoutParams layoutParams);

    YogaNode insertView(View view, Integer index, YogaLayoutS.LayoutParams layoutParams);

    void deleteView(View view);

    void deleteAllViews();

    boolean isContainView(View view);
}
