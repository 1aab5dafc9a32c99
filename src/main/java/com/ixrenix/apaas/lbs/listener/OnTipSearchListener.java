package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationValue;

import java.util.List;

/** The places that an input tip search suggests. */
public interface OnTipSearchListener {
    void onResult(List<LocationValue> result);

    void onFailed(String message);
}
