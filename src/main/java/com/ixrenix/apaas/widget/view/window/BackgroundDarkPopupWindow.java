/*
 * Before each show, showDark finds the anchor's activity and adds a dimming view to its decor
 * view, and dismiss removes it. While one dimming view is attached, showing again adds no second
 * one. When fillScreen is false and darkStyle is -1, the dimming starts at the anchor's bottom
 * edge; otherwise it covers the whole decor view. Colour, style and fill mode are read only when
 * the popup is shown, so they must be set before showing.
 */
package com.ixrenix.apaas.widget.view.window;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup that darkens the screen behind it while it shows: below the anchor (style -1,
 * default) or the whole screen after darkFillScreen().
 */
public class BackgroundDarkPopupWindow extends PopupWindow {
    /**
     * In ARGB the alpha is a0, which is 160 of 255 or about 63% opacity, over black.
     */
    private int darkColor = Color.parseColor("#a0000000");
    private int darkStyle = -1;
    private boolean fillScreen;
    private View darkView;

    public BackgroundDarkPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setDarkStyle(int style) {
        darkStyle = style;
    }

    public void setDarkColor(int color) {
        darkColor = color;
    }

    public void resetDarkPosition() {
        fillScreen = false;
    }

    public void darkFillScreen() {
        fillScreen = true;
    }

    private static Activity activityOf(Context context) {
        // Unwraps wrapped contexts until an Activity is found. An application context yields null,
        // and then no dimming is added.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void showDark(View anchor) {
        Activity activity = activityOf(anchor.getContext());
        // A non-null darkView means a dimming view is already attached.
        if (activity == null || darkView != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        darkView = new View(activity);
        darkView.setBackgroundColor(darkColor);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!fillScreen && darkStyle == -1) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // The location is in window coordinates: an anchor at y 200 with height 48 leaves the
            // dimming starting at 248.
            lp.topMargin = location[1] + anchor.getHeight();
            lp.gravity = Gravity.TOP;
        }
        decor.addView(darkView, lp);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The dimming is added first; the popup shows in its own window, above the activity's
        // decor view.
        showDark(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showDark(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // The parent check makes dismiss harmless when nothing was shown or the dimming view is
        // already detached.
        if (darkView != null && darkView.getParent() instanceof ViewGroup) {
            ((ViewGroup) darkView.getParent()).removeView(darkView);
        }
        // Clearing the field lets the next show add a fresh dimming view.
        darkView = null;
        super.dismiss();
    }
}
