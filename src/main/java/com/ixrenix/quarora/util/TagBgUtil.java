/*
 * Styles tag views by building a new GradientDrawable on each call, with a 1dp stroke, 5dp corners
 * and a fill colour, then setting it as the view's background and, for text tags, the padding and
 * text colour. The overloads differ only in which corners are rounded and whether the stroke and
 * fill colours are fixed hex values or arguments. All sizes go through dpToPx, and randomColor
 * picks from the shared colors palette.
 */
package com.ixrenix.quarora.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class TagBgUtil {

    /**
     * Palette read by randomColor, which draws an index from 0 to 19, so the array needs at least
     * 20 entries and any entry past index 19 is never chosen.
     */
    public static String[] colors = new String[]{
            "#F5BA48", "#47DE57", "#D7A78C", "#F35656", "#FFC64B",
            "#A4CAFF", "#FF9149", "#FF635B", "#37A2EE", "#FC7C6F",
            "#79AFFF", "#79DA9F", "#81E65E", "#3BE740", "#7BBDF1",
            "#F2526D", "#31D4B5", "#B0AED9", "#FC7C6F", "#D48BF0"
    };

    /**
     * Outlined tag with a white fill and a green stroke; the text uses the stroke colour so that
     * the border and label match.
     */
    public static void setTagTextViewBg(TextView tv){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        int strokeColor = Color.parseColor("#79DA9F");
        int fillColor = Color.parseColor("#ffffff");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(10),dpToPx(2),dpToPx(10),dpToPx(2));
        tv.setTextColor(strokeColor);
    }

    public static void setTagRightTextViewBg(TextView tv){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        int strokeColor = Color.parseColor("#c416ff");
        int fillColor = Color.parseColor("#c416ff");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        // Per-corner radii take precedence over the uniform radius set above. The pairs run
        // top-left, top-right, bottom-right, bottom-left, so only the right-hand corners are
        // rounded.
        gd.setCornerRadii(new float[]{0, 0, round, round, round, round, 0, 0});
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(5),dpToPx(2),dpToPx(5),dpToPx(2));
    }

    /**
     * Solid right-side tag where the stroke and fill share the given colour, so no separate border
     * shows; the text colour is left unchanged.
     */
    public static void setTagRightTextViewBg(TextView tv, int color){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        int strokeColor = color;
        int fillColor = color;
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        gd.setCornerRadii(new float[]{0, 0, round, round, round, round, 0, 0});
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(5),dpToPx(2),dpToPx(5),dpToPx(2));
    }

    public static void setTagRightLayoutBg(LinearLayout tv, int color){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        int strokeColor = color;
        int fillColor = color;
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        gd.setCornerRadii(new float[]{0, 0, round, round, round, round, 0, 0});
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(5),dpToPx(2),dpToPx(5),dpToPx(2));
    }

    /**
     * Same right-rounded shape as the TextView overloads, applied to a LinearLayout with separate
     * stroke and fill colours.
     */
    public static void setTagRightLayoutBg(LinearLayout tv, int strokeColor, int fillColor){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        gd.setCornerRadii(new float[]{0, 0, round, round, round, round, 0, 0});
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(5),dpToPx(2),dpToPx(5),dpToPx(2));
    }

    public static void setTagIconNameLayoutBg(ViewGroup icon, int strokeColor, int fillColor){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        // All four corners get the same radius, so the result matches plain setCornerRadius.
        gd.setCornerRadii(new float[]{round, round, round, round, round, round, round, round});
        gd.setStroke(strokeWidth, strokeColor);
        icon.setBackground(gd);
    }

    public static void setTagIconLayoutBg(ViewGroup icon, int strokeColor){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        int fillColor = Color.parseColor("#ffffff");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        // Only the left-hand corners are rounded here, the mirror of the right-side tags, with a
        // white fill.
        gd.setCornerRadii(new float[]{round, round, 0, 0, 0, 0, round, round});
        gd.setStroke(strokeWidth, strokeColor);
        icon.setBackground(gd);
    }

    /**
     * Green fill, with the given colour used for both the stroke and the text.
     */
    public static void setTagTextViewBg(TextView tv, int color){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        int strokeColor = color;
        int fillColor = Color.parseColor("#79DA9F");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(10),dpToPx(2),dpToPx(10),dpToPx(2));
        tv.setTextColor(strokeColor);
    }

    public static void setTagTextViewBg(TextView tv, int strokeColor, int fillColor){
        int strokeWidth = dpToPx(1);
        int round = dpToPx(5);// 5dp 矩形圆角
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(round);
        gd.setStroke(strokeWidth, strokeColor);
        tv.setBackground(gd);
        tv.setPadding(dpToPx(10),dpToPx(2),dpToPx(10),dpToPx(2));
        tv.setTextColor(strokeColor);
    }

    public static int randomColor(){
        Random random =new Random();
        // nextInt(20) yields 0 to 19 inclusive, and each value is an index into colors.
        int ranIndex = random.nextInt(20);
        return Color.parseColor(colors[ranIndex]);
    }

    public static int dpToPx(int dp)
    {
        // Scales by the system display density and truncates: at density 2.75, dpToPx(5) computes
        // 13.75 and returns 13. It needs no Context because it reads Resources.getSystem().
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
