/*
 * Draws a closed green outline over the camera preview from a flat array of x, y values, scaled by
 * a factor passed with the points. Each setPointLists call replaces the points and scale and asks
 * for a redraw.
 */
package net.dalrezo.aidetect.ui.ndk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Draws the stitcher's overlap outline over the camera preview. */
public class DetectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] points;
    private float scale = 1f;

    public DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void setPointLists(float[] points) {
        setPointLists(points, 1f);
    }

    public void setPointLists(float[] points, float scale) {
        this.points = points;
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no array, or fewer than two points, nothing is drawn.
        if (points == null || points.length < 4) {
            return;
        }
        Path path = new Path();
        path.moveTo(points[0] * scale, points[1] * scale);
        // The remaining pairs are joined in order, the i + 1 bound skips a trailing odd value, and
        // close() joins the last point back to the first. Example: eight values with scale 2 give
        // a four-sided shape with every coordinate doubled.
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i] * scale, points[i + 1] * scale);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
