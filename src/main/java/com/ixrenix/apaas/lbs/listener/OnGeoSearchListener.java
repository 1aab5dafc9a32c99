package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationValue;

/**
 * Description  : 地理编码 / 逆地理编码结果
 */
public interface OnGeoSearchListener {

    void onResult(LocationValue result);

    default void onFailed(String message) {

    }
}
