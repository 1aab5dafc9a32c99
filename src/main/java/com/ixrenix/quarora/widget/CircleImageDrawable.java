/*
 * Renders a bitmap as a circular avatar, optionally inside one or two concentric rings, at a
 * square intrinsic size equal to the bitmap's shorter side rounded down to an even number. The
 * constructor fixes that size, a 1dp border thickness and both border colors. draw then picks the
 * image radius from whichever border colors differ from the sentinel, strokes the rings with
 * drawCircleBorder, and draws a circle-masked copy built by getCroppedRoundBitmap. All geometry is
 * measured from the canvas origin using the intrinsic size, not the drawable bounds.
 */
package com.ixrenix.quarora.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.quarora.widget_master.R;

public class CircleImageDrawable extends Drawable {

    private Paint paint;
    private Bitmap bitmap;

    private int radius;

    private int defaultWidth = 0;
    private int defaultHeight = 0;
    private int mBorderThickness = 0;
    private int mBorderInsideColor = 0;
    private int mBorderOutsideColor = 0;
    /**
     * Sentinel meaning "no border": draw skips any border whose color equals it. Its alpha is
     * zero, so an opaque white color (0xFFFFFFFF) does not match it.
     */
    private int defaultColor = 0xFFFFFF;

    public CircleImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // 获得图形的宽 高
        radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
        // Example: a 101x80 bitmap gives radius 40 and an 80x80 intrinsic size, so an odd shorter
        // side loses one pixel. The bitmap must be non-null, because its size is read right away.
        defaultWidth = radius * 2;
        defaultHeight = radius * 2;

        mBorderThickness = dp2px(1.0f);
        mBorderInsideColor = ApplicationContext.context.getResources().getColor(R.color.col_avatar_bg_white);
        mBorderOutsideColor = ApplicationContext.context.getResources().getColor(R.color.col_avatar_bg_white_d);
    }

    private int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 2.75 gives
        // 3.25, so 3px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getIntrinsicWidth() {
        return defaultWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return defaultHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // 确认图片有内容
        if(bitmap==null) {
            return;
        }
        // 长宽必须都大于0
        if(bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            try {
                // A new mutable ARGB_8888 copy is made on every draw, and the cropping below works
                // on that copy.
                Bitmap cropBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                int roundCornorRadius = 0;     // 这个是最内圆的半径
                // Both borders: the image shrinks by two thicknesses, and each ring's stroke is
                // centred half a thickness outside the edge before it. With an 80px size and 3px
                // thickness, the image radius is 40-6=34, the inner ring sits at 35 (stroke 33.5
                // to 36.5) and the outer ring at 38 (36.5 to 39.5); t/2 is integer division.
                if(mBorderInsideColor!=defaultColor && mBorderOutsideColor!=defaultColor) {
                    // 定义的是内圆的半径
                    roundCornorRadius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight)/2 - 2 * mBorderThickness;
                    // 绘制内层border
                    drawCircleBorder(canvas, roundCornorRadius + mBorderThickness / 2, mBorderInsideColor);
                    // 绘制外层border
                    drawCircleBorder(canvas, roundCornorRadius + mBorderThickness + mBorderThickness / 2, mBorderOutsideColor);
                } else if(mBorderInsideColor!=defaultColor && mBorderOutsideColor==defaultColor) { // 绘制内圆边框
                    // One border: the image shrinks by a single thickness and the ring sits just
                    // outside it.
                    roundCornorRadius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight)/2 - mBorderThickness;
                    drawCircleBorder(canvas, roundCornorRadius + mBorderThickness/2, mBorderInsideColor);
                } else if(mBorderInsideColor==defaultColor && mBorderOutsideColor!=defaultColor) { // 绘制外圆边框
                    roundCornorRadius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight)/2 - mBorderThickness;
                    drawCircleBorder(canvas, roundCornorRadius + mBorderThickness/2, mBorderOutsideColor);
                } else {    // 直接按空间大小
                    // 定义的是内圆的半径
                    roundCornorRadius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight)/2;
                }
                // 画图 ------------------------------
                canvas.drawBitmap(getCroppedRoundBitmap(cropBitmap, roundCornorRadius), defaultWidth / 2 - roundCornorRadius, defaultHeight / 2 - roundCornorRadius, null);
            } catch (Exception e) {
                // Any failure, such as a radius of zero or less after borders are subtracted on a
                // tiny bitmap, is only printed; rings already drawn stay, but the image is not
                // drawn.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 将图片切成圆形
     *
     * @param bitmap        需要修改的图片
     * @param roundCornorRadius 把图片切成的圆的半径和空间的半径一样
     *
     * @return 圆形图片
     */
    private Bitmap getCroppedRoundBitmap(Bitmap bitmap, int roundCornorRadius) {
        // 切了是正方形
        int width = roundCornorRadius * 2;
        int height = roundCornorRadius * 2;

        // A radius of zero or less makes width 0, so the scaling below throws and draw catches it.
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        // 从图中截取正中间的正方形部分。
        if (inHeight > inWidth) { // 高大于宽
            // Taller than wide: keeps the centred square, e.g. 80x120 becomes 80x80 starting at
            // y=20.
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    (inHeight - inWidth) / 2,
                    inWidth,
                    inWidth);
        } else if (inHeight < inWidth) { //宽大于高
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    (inWidth - inHeight) / 2,
                    0,
                    inHeight,
                    inHeight);
        }

        // Scales the square to exactly twice the radius so it fits inside any rings.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height){
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        // 圆形图
        canvas.drawCircle(
                bitmap.getWidth() / 2,
                bitmap.getHeight() / 2,
                bitmap.getWidth() / 2,
                paint);
        // 两图的交集 bitmap 和上面的圆形交集
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps bitmap pixels only where the opaque circle drawn above exists; the earlier
        // transparent clear leaves everything outside that circle empty.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 绘制圆形边框
     */
    private void drawCircleBorder(Canvas canvas, int radius, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mBorderThickness);
        // The stroke is centred on radius, half of mBorderThickness on each side, around the
        // centre of the intrinsic square.
        canvas.drawCircle(defaultWidth / 2, defaultHeight / 2, radius, paint);
    }

}
