// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; places whose names match the typed text.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * The query's city is ignored here, though the AMap SDK uses it, and the lookup runs on the
     * calling thread with only the callback posted to the main thread, not in the background.
     */
    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            ServiceSettings.checkPrivacy();
            for (Address a : ServiceSettings.named(context, query.keyword, 10)) {
                String district = ServiceSettings.nz(a.getAdminArea()) + ServiceSettings.nz(a.getLocality()) + ServiceSettings.nz(a.getSubLocality());
                tips.add(new Tip(ServiceSettings.nz(a.getFeatureName()), district, ServiceSettings.line(a), new LatLonPoint(a.getLatitude(), a.getLongitude())));
            }
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        int rCode = code;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetInputtips(tips, rCode);
        });
    }
}
