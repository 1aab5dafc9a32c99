package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationValue;

/** The place found for coordinates or an address. */
public interface OnGeoSearchListener {
    void onResult(LocationValue result);
}
