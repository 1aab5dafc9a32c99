/*
 * Callback for location requests: only onLocationResult must be implemented, while start,
 * scanning-state, failure and detailed-failure notifications default to doing nothing, so
 * implementers override just the ones they need.
 */
package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;

/**
 * Description  : 结果回调
 */
public interface OnLocationResultListener {

    /**
     * 回调定位结果
     * @param locationBean 定位信息
     */
    void onLocationResult(LocationValue locationBean);

    /**
     * 定位失败
     * @param message
     */
    @Deprecated
    default void onLocationFailed(String message) {

    }

    default void onLocationStart() {

    }

    default void onLocationScan(boolean isScanning) {

    }

    default void onLbsFailedWithDetail(LocErrorDesc errLevel, String errInfo) {

    }
}
