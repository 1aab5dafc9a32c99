// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; places by keyword (or any place, without one) within the bound,
// nearest first when asked.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.range = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        ServiceSettings.checkPrivacy();
        this.context = context;
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, which searches in the background, this runs the lookup on the calling
     * thread and posts only the callback to the main thread.
     */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> items = new ArrayList<>();
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            int max = (query.pageNum + 1) * query.pageSize;
            // The query's category, city and city limit are never read here, though the AMap SDK
            // filters by them.
            List<Address> found = query.query == null || query.query.isEmpty()
                    ? (bound == null ? new ArrayList<>() : ServiceSettings.near(context, bound.center.getLatitude(), bound.center.getLongitude(), max))
                    : ServiceSettings.named(context, query.query, max);
            List<Address> kept = new ArrayList<>();
            for (Address a : found) if (bound == null || distance(a) <= bound.range) kept.add(a);
            if (bound != null && bound.distanceSort) kept.sort((x, y) -> Float.compare(distance(x), distance(y)));
            int from = query.pageNum * query.pageSize;
            for (int i = from; i < kept.size() && i < from + query.pageSize; i++) {
                Address a = kept.get(i);
                String snippet = ServiceSettings.nz(a.getThoroughfare()) + ServiceSettings.nz(a.getSubThoroughfare());
                items.add(new PoiItem(ServiceSettings.nz(a.getFeatureName()), snippet.isEmpty() ? ServiceSettings.line(a) : snippet,
                        ServiceSettings.nz(a.getAdminArea()), ServiceSettings.nz(a.getLocality()), ServiceSettings.nz(a.getSubLocality()),
                        new LatLonPoint(a.getLatitude(), a.getLongitude())));
            }
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        PoiResult result = new PoiResult(items);
        int rCode = code;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPoiSearched(result, rCode);
        });
    }

    private float distance(Address a) {
        float[] d = new float[1];
        Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), a.getLatitude(), a.getLongitude(), d);
        return d[0];
    }
}
