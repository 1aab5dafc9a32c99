package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationValue;

import java.util.List;

/**
 * Description  : 输入提示搜索
 */
public interface OnTipSearchListener {

    void onResult(List<LocationValue> result);

    void onFailed(String message);
}
