// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; the map: its camera (Web Mercator projection), overlays, own
// location layer and listeners.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    static final double TILE = 256;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    InfoWindowAdapter infoWindowAdapter;
    OnMapClickListener onMapClickListener;
    OnMapLongClickListener onMapLongClickListener;
    OnMarkerClickListener onMarkerClickListener;
    Marker infoWindowMarker;

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            if (infoWindowMarker == marker) showInfoWindow(marker, false);
            changed();
        }

        @Override
        public void toTop(Marker marker) {
            float top = 0f;
            for (Marker m : markers) top = Math.max(top, m.getZIndex());
            marker.setZIndex(top + 1f);
            changed();
        }

        @Override
        public void showInfoWindow(Marker marker, boolean show) {
            if (show) infoWindowMarker = marker;
            else if (infoWindowMarker == marker) infoWindowMarker = null;
            view.updateInfoWindow();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, () -> {
            polylines.remove(line[0]);
            changed();
        });
        polylines.add(line[0]);
        changed();
        return line[0];
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        changed();
        return circle;
    }

    /** Takes off every marker, line and circle. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        infoWindowMarker = null;
        view.updateInfoWindow();
        changed();
    }

    /**
     * Every marker comes back here, on screen or not, unlike AMap, which gives only the markers
     * inside the current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera, view.getWidth(), view.getHeight());
        changed();
    }

    /**
     * The camera jumps at once in this stub, unlike AMap, which animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The duration is ignored and onFinish runs before this returns, and onCancel never runs,
     * unlike AMap, which calls back when the animation ends or is cut short.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private void changed() {
        view.invalidate();
    }

    // ---- projection (Web Mercator, 256 px world at zoom 0) ----

    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE;
    }

    static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE;
    }

    private double scale() {
        return Math.pow(2, camera.zoom);
    }

    /** The point's pixel in the view. */
    float[] toScreen(LatLng p) {
        double s = scale();
        return new float[]{(float) ((mercatorX(p.longitude) - mercatorX(camera.target.longitude)) * s + view.getWidth() / 2.0),
                (float) ((mercatorY(p.latitude) - mercatorY(camera.target.latitude)) * s + view.getHeight() / 2.0)};
    }

    /** The point under a pixel of the view. */
    LatLng fromScreen(float x, float y) {
        double s = scale();
        double mx = mercatorX(camera.target.longitude) + (x - view.getWidth() / 2.0) / s;
        double my = mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / s;
        double lon = mx / TILE * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * my / TILE;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lon);
    }

    /** Pixels per metre at the camera target. */
    double pixelsPerMetre(double latitude) {
        return scale() * TILE / (40075016.686 * Math.cos(Math.toRadians(latitude)));
    }
}
