/*
 * Fetches one terminal's tracks from the AMap Falcon track service for the day that contains a
 * given date, and publishes them to observers as LiveData. Each load entry point first refreshes
 * the service, track and terminal identifiers from FalconAPIRequest data, then creates a new
 * AMapTrackClient, and then runs two queries in a chain: it looks up the terminal by name and, if
 * found, queries either its tracks or its history points. Results are written into the backing
 * MutableLiveData fields. Failures and empty results are shown only as Toasts, and null responses
 * are ignored. The work runs on GlobalScope, so it is not tied to the ViewModel's lifetime.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.query.entity.Point
import com.amap.api.track.query.entity.Track
import com.amap.api.track.query.model.HistoryTrackRequest
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.amap.api.track.query.model.QueryTrackRequest
import com.amap.api.track.query.model.QueryTrackResponse
import com.ixrenix.apaas.app.enceladus.service.location.falcon.FalconAPIRequest
import com.ixrenix.apaas.app.enceladus.service.location.falcon.SimpleOnTrackListener
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouterPreviewViewModel2 : ViewModel() {
    // 猎鹰SDK中业务相关参数
    private var trackID = 0L
    /**
     * These defaults, and trackID above, stay in use whenever initFalconAPIData returns early or
     * throws before reaching a field. Once overwritten, a field keeps its last value for later
     * loads instead of returning to the default. Both queries look up the terminal by serviceID
     * and terminalName.
     */
    private var serviceID = 279538L
    private var terminalName = "测试终端1"
    /**
     * Replaced with a new client on every load call, and null only before the first load.
     */
    private var aMapTrackClient: AMapTrackClient? = null
    /**
     * liveResultList captured this object when the ViewModel was built. Observers therefore see
     * updates only while _liveResultList still refers to that same instance.
     */
    var _liveResultList = MutableLiveData<List<Track>>()
    val liveResultList: LiveData<List<Track>> = _liveResultList
    var _liveDetailList = MutableLiveData<List<Point>>()
    val liveDetailList: LiveData<List<Point>> = _liveDetailList

    /**
     * Returns right away. The tracks arrive later, when the SDK callback sets
     * _liveResultList.value.
     */
    fun loadData(target: Date) {
        GlobalScope.launch {
            initFalconAPIData()
            initAMapTrackClient()
            // getLiveResultLists returns _liveResultList itself, so this stores the same object
            // back and the cast cannot fail.
            _liveResultList = getLiveResultLists(target) as MutableLiveData<List<Track>>
        }
    }

    /**
     * Same sequence as loadData, but it ends in a history-point query and fills _liveDetailList.
     */
    fun loadDataForList(target: Date) {
        GlobalScope.launch {
            initFalconAPIData()
            initAMapTrackClient()
            _liveDetailList = getLiveDetailLists(target) as MutableLiveData<List<Point>>
        }
    }

    /**
     * Only starts the terminal lookup and returns the shared live data at once. The nested
     * callbacks fill it later.
     */
    private fun getLiveResultLists(target: Date): LiveData<List<Track>> {
        // 查询终端
        aMapTrackClient?.let { client ->
            client.queryTerminal(
                QueryTerminalRequest(serviceID, terminalName),
                object : SimpleOnTrackListener() {
                    // A null response is ignored. A failure shows errorMsg, and a missing terminal
                    // shows a notice. Only an existing terminal's tid moves on to the track query.
                    override fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse?) {
                        queryTerminalResponse?.let {
                            if (queryTerminalResponse.isSuccess) {
                                if (queryTerminalResponse.isTerminalExist) {
                                    // Terminal存在，进行后续操作
                                    val terminalId: Long = queryTerminalResponse.tid
                                    // The window covers target's day, as RouterPreviewViewModel reads it.
                                    val day = DateUtil.getCurrentDateDuration(target)
                                    // The window's start and end are passed as millisecond
                                    // timestamps from Date.time. trackID is either the Falcon
                                    // value or the default 0.
                                    client.queryTerminalTrack(
                                            // 创建请求对象
                                            QueryTrackRequest(serviceID, terminalId, trackID, day.first.time, day.second.time, 0, 1, 0, 0, 1, 5000, 1,
                                                    1, 100),
                                            // 创建回调处理
                                            object : SimpleOnTrackListener() {
                                                override fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse?) {
                                                    queryTrackResponse?.let {
                                                        if (queryTrackResponse.isSuccess) {
                                                            val tracks: MutableList<Track> =
                                                                    queryTrackResponse.tracks
                                                            // With no tracks, the live data is not touched, so
                                                            // observers keep whatever value they had before.
                                                            if (tracks.isEmpty()) {
                                                                Toast.makeText(
                                                                        ApplicationContext.getContext(), "未获取到轨迹", Toast.LENGTH_SHORT)
                                                                        .show()
                                                            } else {
                                                                // The flag is cleared as soon as any track has a
                                                                // non-null, non-empty point list. For three tracks
                                                                // where only the second has points, it ends as
                                                                // false.
                                                                var allTracksHaveNoPoint = true
                                                                for (track in tracks) {
                                                                    if (track.points != null && track.points.size > 0) {
                                                                        // 只要有一条轨迹有轨迹点即可
                                                                        allTracksHaveNoPoint = false
                                                                    }
                                                                }
                                                                // The tracks are published even when none of them
                                                                // has points, before either Toast is chosen.
                                                                _liveResultList.value = tracks
                                                                if (allTracksHaveNoPoint) {
                                                                    // 所有轨迹都无轨迹点，请尝试放宽过滤限制，如：关闭绑路模式
                                                                    Toast.makeText(
                                                                            ApplicationContext.getContext(), "所有轨迹都无轨迹点，请尝试放宽过滤限制，如：关闭绑路模式", Toast.LENGTH_SHORT)
                                                                            .show()
                                                                } else {
                                                                    // For two tracks whose distances print as 120 and
                                                                    // 340, the message reads
                                                                    // "共查询到2条轨迹，每条轨迹行驶距离分别为：120m,340m".
                                                                    val builder = StringBuilder()
                                                                    builder.append("共查询到")
                                                                    builder.append(tracks.size)
                                                                    builder.append("条轨迹，每条轨迹行驶距离分别为：")
                                                                    for (track in tracks) {
                                                                        builder.append(track.distance)
                                                                        builder.append("m,")
                                                                    }
                                                                    // Drops the trailing comma. At least one "m," is
                                                                    // always present here, because this branch runs only
                                                                    // for a non-empty list.
                                                                    builder.deleteCharAt(builder.length - 1)
                                                                    Toast.makeText(ApplicationContext.getContext(), builder.toString(), Toast.LENGTH_SHORT).show()
                                                                }
                                                            }
                                                        } else {
                                                            Toast.makeText(
                                                                    ApplicationContext.getContext(), "查询历史轨迹失败，" + queryTrackResponse.errorMsg, Toast.LENGTH_SHORT)
                                                                    .show()
                                                        }
                                                    }
                                                }
                                            })
                                } else {
                                    Toast.makeText(ApplicationContext.getContext(), "Terminal不存在", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(ApplicationContext.getContext(), "网络请求失败，错误原因: " + queryTerminalResponse.errorMsg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
        }
        // Runs before any callback has fired, so the returned data still holds its previous value.
        return _liveResultList
    }

    /**
     * Uses the same terminal lookup as getLiveResultLists, but fetches the terminal's history
     * points instead of per-track results.
     */
    private fun getLiveDetailLists(target: Date): LiveData<List<Point>> {
        // 查询终端
        aMapTrackClient?.let { client ->
            client.queryTerminal(
                QueryTerminalRequest(serviceID, terminalName),
                object : SimpleOnTrackListener() {
                    override fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse?) {
                        queryTerminalResponse?.let {
                            if (queryTerminalResponse.isSuccess) {
                                if (queryTerminalResponse.isTerminalExist) {
                                    // terminal存在，进行后续操作
                                    val terminalId: Long = queryTerminalResponse.tid
                                    // Uses the same window, target's day.
                                    val day = DateUtil.getCurrentDateDuration(target)
                                    // HistoryTrackRequest takes no trackID, so the points cover
                                    // the whole terminal within the day window.
                                    client.queryHistoryTrack( // 创建历史轨迹查询对象
                                            HistoryTrackRequest(serviceID, terminalId,
                                                    day.first.time,
                                                    day.second.time, 1, 1, 5000, 0, 1, 100, ""),
                                            object : SimpleOnTrackListener() {
                                                override fun onHistoryTrackCallback(historyTrackResponse: HistoryTrackResponse?) {
                                                    historyTrackResponse?.let {
                                                        if (historyTrackResponse.isSuccess) {
                                                            val historyTrack = historyTrackResponse.historyTrack
                                                            // A null track or a zero count shows a notice. The
                                                            // return leaves the whole callback, because let is
                                                            // inline, so _liveDetailList is left unchanged.
                                                            if (historyTrack == null || historyTrack.count == 0) {
                                                                Toast.makeText(ApplicationContext.getContext(), "未获取到轨迹点", Toast.LENGTH_SHORT).show()
                                                                return
                                                            }
                                                            // Replaces the published list with the points of
                                                            // this single history track.
                                                            _liveDetailList.value = historyTrack.points
                                                        } else {
                                                            Toast.makeText(ApplicationContext.getContext(), "查询历史轨迹点失败，" + historyTrackResponse.errorMsg, Toast.LENGTH_SHORT).show()
                                                        }
                                                    }
                                                }
                                            })
                                } else {
                                    // terminal不存在，请先创建
                                    Toast.makeText(ApplicationContext.getContext(), "Terminal不存在", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(ApplicationContext.getContext(), "网络请求失败，错误原因: " + queryTerminalResponse.errorMsg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
        }
        // Returned before the history callback runs, like the track list above.
        return _liveDetailList
    }

    /**
     * 初始化AMapTrackClient
     */
    private fun initAMapTrackClient() {
        // 初始化track client
        aMapTrackClient = AMapTrackClient(ApplicationContext.getContext())
        // These settings are applied to each new client, since one is created per load call.
        aMapTrackClient?.let {
            // 设置间隔
            it.setInterval(5, 30)
            // 设置缓存大小
            it.setCacheSize(20)
            // 设置定位模式
            it.setLocationMode(2)
        }
    }

    /**
     * Reads the identifiers used by the queries. It must run before them, because the requests
     * take serviceID, terminalName and trackID from these fields.
     */
    private fun initFalconAPIData() {
        // Null data leaves all three fields as they were.
        val falconURIRequestData = FalconAPIRequest.getFalconURIRequestData() ?: return
        // Fields are assigned in order, so a failure partway keeps the earlier updates. If "trace"
        // reads but "service" fails, trackID changes while serviceID and terminalName stay as they
        // were.
        try {
            trackID = falconURIRequestData["trace"].asLong
            serviceID = falconURIRequestData["service"].asLong
            terminalName = falconURIRequestData["terminal"].asString
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
