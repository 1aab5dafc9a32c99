/*
 * Receives the long-pressed map view and the place picked there, with its address already
 * resolved.
 */
package com.ixrenix.apaas.lbs.listener;

import android.view.View;

import com.ixrenix.apaas.lbs.location.LocationValue;

/**
 * Description  : 地图长按选点（已逆地理编码）
 */
public interface OnMapLongClickListener {

    void onLongClick(View mapView, LocationValue value);
}
