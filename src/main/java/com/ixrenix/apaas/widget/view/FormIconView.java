/*
 * Shows a single icon-font glyph as a form value, looking up a typeface and a unicode string by
 * icon name. The background is a GradientDrawable rebuilt from bgColor and bgstyle whenever the
 * color is set or the view changes size. Because setBgstyle alone does not rebuild the background,
 * a new style shows on the next color change or resize.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.manager.IconDataManager;

public class FormIconView extends AppCompatTextView implements FormViewBehavior<String> {

    private ViewObservable viewObservable = null;

    /**
     * Read by setBackgroundGradientDrawable each time the background is rebuilt.
     */
    private int bgColor;
    private String bgstyle;

    public FormIconView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * If either the typeface or the glyph is missing, the name is logged and the current text and
     * typeface stay as they were; any exception during lookup is caught and printed.
     */
    @Override
    public void refresh(FormViewData<String> data) {
        try {
            String newData = data.getValue();
            Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace(newData,getContext());
            String unicode = IconDataManager.INSTANCE.getIconUnicode(newData);
            if (unicode == null || typeface == null) {
                Log.d("FormIconView","未能找到图标，名称为：" + newData);
                return;
            }
            setText(unicode);
            setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the string through ColorUtil and rebuilds the background with the current style right
     * away.
     */
    public void setBGColor(String bgColor) {
        this.bgColor = ColorUtil.parseColor(bgColor);
        setBackgroundGradientDrawable();
    }

    public void setBgstyle(String bgstyle) {
        this.bgstyle = bgstyle;
    }

    /**
     * Empty or null leaves the size unchanged; otherwise the text is parsed as a float for
     * setTextSize(float), which uses sp; non-numeric text throws NumberFormatException.
     */
    public void setFontSize(String fontSize){
        if (!TextUtils.isEmpty(fontSize)){
            setTextSize( Float.parseFloat(fontSize));
        }

    }

    public void setTextColor(String color){
        // Passes Color.BLACK as the second argument to ColorUtil.parseColor.
        setTextColor(ColorUtil.parseColor(color,Color.BLACK));
    }

    public void setBackgroundGradientDrawable() {
        // "round" gives a fixed 3dp corner, "circle" a corner from half the current height, and
        // any other style, including null, gives square corners.
        if ("round".equals(bgstyle)) {

            int radius = DisplayUtil.dp2px(3.0F);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setCornerRadius(radius);
            setBackgroundDrawable(gradientDrawable);
        } else if ("circle".equals(bgstyle)) {
            // Integer division halves the height before conversion, so a height of 41 passes 20 to
            // dp2px; before layout, the height is 0.
            int radius = DisplayUtil.dp2px(getHeight() / 2);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setCornerRadius(radius);
            setBackgroundDrawable(gradientDrawable);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(bgColor);
            setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding here lets the "circle" radius follow the new height.
        setBackgroundGradientDrawable();
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Routes plain background colors into the gradient, so the corner style is kept instead of
        // being replaced with a flat color.
        this.bgColor =  color;
        setBackgroundGradientDrawable();
    }

    @Override
    public View getView() {
        return this;
    }

    class CustomBD extends BitmapDrawable {
        CustomBD(Resources res, Bitmap bm) {
            super(res, bm);
        }
        /**
         * Draws the whole bitmap stretched to the canvas width, from a top of half the intrinsic
         * height minus half the canvas height down to the canvas bottom; with canvas height 100
         * and intrinsic height 60, the target runs from -20 to 100.
         */
        @Override
        public void draw(Canvas canvas) {
            int ow = canvas.getHeight();
            int ox = canvas.getWidth();
            int xt = canvas.getHeight() / 2;
            int ybt = getIntrinsicHeight() / 2;
            if (getBitmap() != null){
                canvas.drawBitmap(getBitmap(), new
                        Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight()), new Rect(0, -xt + ybt, ox, ow), new Paint());
            }else {
                return;
            }
        }
    }
}
