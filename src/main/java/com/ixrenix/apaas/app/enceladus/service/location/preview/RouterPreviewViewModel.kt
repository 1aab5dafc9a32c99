/*
 * Loads the signed-in account's stored location points for the time range that
 * DateUtil.getCurrentDateDuration derives from a given date, and publishes them through LiveData.
 * loadData turns the points into map coordinates, while loadDataForList publishes the raw points.
 * Both query on a background coroutine and then switch to the main thread to set the value.
 * UserInfo.accountInfo must be set before either is called, or the non-null assertion throws.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.amap.api.maps.model.LatLng
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DateUtil
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouterPreviewViewModel : ViewModel() {
    /**
     * Set only when the query returns at least one point, so observers otherwise keep the previous
     * route.
     */
    private val _liveResultList = MutableLiveData<List<LatLng>>()
    val liveResultList: LiveData<List<LatLng>> = _liveResultList

    private val _liveDetailList = MutableLiveData<List<PersistentLocPoint>>()
    val liveDetailList: LiveData<List<PersistentLocPoint>> = _liveDetailList

    /**
     * 加载数据
     */
    fun loadData(target: Date) {
        GlobalScope.launch {
            val durationTime: Pair<Date, Date> = DateUtil.getCurrentDateDuration(target)

            val resultListLX: List<PersistentLocPoint> =
                PersistentLocRepository.getLocPointsByDate(
                    UserInfo.accountInfo!!.mbCode,
                    durationTime.first.time, durationTime.second.time
                )
            if (resultListLX.size > 0) {
                val resultList = ArrayList<LatLng>()
                // A point with either coordinate exactly 0.0 is skipped, so (30.5, 0.0) is dropped
                // while (30.5, 120.1) is kept.
                for (p in resultListLX) {
                    // 位置点过滤
                    if (p.longitude == 0.0 || p.latitude == 0.0) {
                        continue
                    } else {
                        resultList.add(LatLng(p.latitude, p.longitude))
                    }
                }
                // LiveData.value must be set on the main thread, hence the second launch.
                GlobalScope.launch(Dispatchers.Main) {
                    _liveResultList.value = resultList
                }

            }
        }


    }

    fun loadDataForList(target: Date) {
        GlobalScope.launch {
            val durationTime: Pair<Date, Date> = DateUtil.getCurrentDateDuration(target)

            val resultListLX: List<PersistentLocPoint> =
                PersistentLocRepository.getLocPointsByDate(
                    UserInfo.accountInfo!!.mbCode,
                    durationTime.first.time, durationTime.second.time
                )
            // Unlike loadData, an empty result is posted too, which clears the detail list.
            GlobalScope.launch(Dispatchers.Main) {
                _liveDetailList.value = resultListLX
            }
        }
    }
}
