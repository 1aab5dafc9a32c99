package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationPoiValue;

import java.util.List;

/**
 * Description  : 关键词搜索
 */
public interface OnPoiSearchListener {

    /**
     * 搜索结果
     *
     * @param result 搜索结果列表
     */
    void onResult(List<LocationPoiValue> result);

    /**
     * 搜索失败
     *
     * @param message 失败信息
     */
    void onFailed(String message);
}
