// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; the map view: draws the overlays, shows a marker's info window,
// and turns taps into marker clicks, map clicks and long clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the map by hand on a flat background: circles first, then lines, then visible markers in
 * z-index order, then the own-location dot, all placed on screen through the AMap it owns. Taps
 * are checked against markers from the topmost down, with map clicks as the fallback, and long
 * presses become map long clicks. The info window is a child view placed above its marker on
 * layout.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private View infoWindow;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.onMapLongClickListener != null) map.onMapLongClickListener.onMapLongClick(map.fromScreen(e.getX(), e.getY()));
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike the SDK's MapView, which must be given
     * them to create, resume, pause and release its map engine.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        List<Marker> byTop = sortedMarkers();
        for (int i = byTop.size() - 1; i >= 0; i--) {
            Marker m = byTop.get(i);
            float[] p = map.toScreen(m.getPosition());
            float r = 24 * density;
            if (Math.abs(p[0] - x) <= r && y <= p[1] + r / 2 && y >= p[1] - 2 * r) {
                boolean consumed = map.onMarkerClickListener != null && map.onMarkerClickListener.onMarkerClick(m);
                if (!consumed) m.showInfoWindow();
                return;
            }
        }
        if (map.onMapClickListener != null) map.onMapClickListener.onMapClick(map.fromScreen(x, y));
    }

    private List<Marker> sortedMarkers() {
        List<Marker> list = new ArrayList<>(map.markers);
        list.removeIf(m -> !m.isVisible());
        list.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return list;
    }

    /** Shows the info window of the marker that asks for one (from the adapter, or its title and snippet). */
    void updateInfoWindow() {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
        Marker marker = map.infoWindowMarker;
        if (marker == null) return;
        View v = null;
        if (map.infoWindowAdapter != null) {
            v = map.infoWindowAdapter.getInfoWindow(marker);
            if (v == null) v = map.infoWindowAdapter.getInfoContents(marker);
        }
        if (v == null) {
            android.widget.TextView text = new android.widget.TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText((marker.getTitle() == null ? "" : marker.getTitle()) + (marker.getSnippet() == null ? "" : "\n" + marker.getSnippet()));
            v = text;
        }
        infoWindow = v;
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoWindowMarker;
        if (infoWindow != null && marker != null) {
            float[] p = map.toScreen(marker.getPosition());
            int w = infoWindow.getMeasuredWidth(), h = infoWindow.getMeasuredHeight();
            int x = Math.round(p[0] - w / 2f), y = Math.round(p[1] - h - 32 * density);
            infoWindow.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        for (Circle c : map.circles) {
            float[] p = map.toScreen(c.getOptions().getCenter());
            float r = (float) (c.getOptions().getRadius() * map.pixelsPerMetre(c.getOptions().getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getOptions().getFillColor());
            canvas.drawCircle(p[0], p[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(c.getOptions().getStrokeColor());
            paint.setStrokeWidth(c.getOptions().getStrokeWidth());
            canvas.drawCircle(p[0], p[1], r, paint);
        }
        for (Polyline line : map.polylines) {
            Path path = new Path();
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                float[] p = map.toScreen(points.get(i));
                if (i == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getOptions().getWidth());
            paint.setColor(line.getOptions().getColor() == Color.BLACK ? Color.rgb(0x1E, 0x88, 0xE5) : line.getOptions().getColor());
            canvas.drawPath(path, paint);
        }
        for (Marker m : sortedMarkers()) {
            float[] p = map.toScreen(m.getPosition());
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() * m.getAnchorU(), p[1] - icon.getHeight() * m.getAnchorV(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(p[0], p[1] - 12 * density, 8 * density, paint);
            }
        }
        if (map.isMyLocationEnabled() && map.getMyLocationStyle().isMyLocationShowing()) {
            Location own = ownLocation();
            if (own != null) {
                float[] p = map.toScreen(new LatLng(own.getLatitude(), own.getLongitude()));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                canvas.drawCircle(p[0], p[1], 6 * density, paint);
            }
        }
    }

    private Location ownLocation() {
        try {
            LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }
}
