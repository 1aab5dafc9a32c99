// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; address at a point and points for an address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        ServiceSettings.checkPrivacy();
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, which uses the query's radius and coordinate type, this stub ignores
     * both and asks Android's Geocoder for at most one address at the point as given.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        List<Address> found = ServiceSettings.near(context, query.point.getLatitude(), query.point.getLongitude(), 1);
        return found.isEmpty() ? new RegeocodeAddress() : new RegeocodeAddress(found.get(0));
    }

    /**
     * The lookup runs on the calling thread and only the callback is posted to the main thread,
     * while the SDK's asynchronous call returns at once and searches in the background.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address;
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            address = getFromLocation(query);
        } catch (AMapException e) {
            address = new RegeocodeAddress();
            code = e.getErrorCode();
        }
        RegeocodeResult result = new RegeocodeResult(query, address);
        int rCode = code;
        handler.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, rCode);
        });
    }

    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        String name = (query.city == null ? "" : query.city) + query.locationName;
        List<GeocodeAddress> out = new ArrayList<>();
        for (Address a : ServiceSettings.named(context, name, 5)) {
            out.add(new GeocodeAddress(ServiceSettings.line(a), new LatLonPoint(a.getLatitude(), a.getLongitude())));
        }
        return out;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> list;
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            list = getFromLocationName(query);
        } catch (AMapException e) {
            list = new ArrayList<>();
            code = e.getErrorCode();
        }
        GeocodeResult result = new GeocodeResult(query, list);
        int rCode = code;
        handler.post(() -> {
            if (listener != null) listener.onGeocodeSearched(result, rCode);
        });
    }
}
