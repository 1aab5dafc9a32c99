/*
 * Keeps a server-supplied timestamp anchored to the monotonic boot clock so later reads can
 * extrapolate it without relying on the device's wall clock. updateTrueTime stores the timestamp
 * together with the current SystemClock.elapsedRealtime(), both as strings in the "trueTime"
 * preference file. Both getters read the two values back and add the time elapsed since they were
 * stored. All three methods synchronize on the class, so a read never sees one key updated without
 * the other.
 */
package com.ixrenix.apaas.servicese.truetime;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixrenix.apaas.utils.SPHelper;

import java.util.Date;

public class TrueTime {
    private static final String NAME="trueTime";
    private static final String TAG = "TrueTime";
    private static final String TRUE_TIME_ON_INIT = "trueTimeInit";
    private static final String TIME_ELAPSED_SINCE_INIT = "timeSpanBoot2Init";
    public static final TrueTime instance = new TrueTime();
    private TrueTime() {

    }
    /**
     * Both values must be written together, because the getters subtract the stored elapsed value
     * from the current one.
     */
    public static synchronized void updateTrueTime(String timeStamp) {
        SPHelper.putString(NAME, TRUE_TIME_ON_INIT, timeStamp);
        SPHelper.putString(NAME, TIME_ELAPSED_SINCE_INIT, SystemClock.elapsedRealtime() + "");
    }
    /**
     * Example: stored timestamp 1700000000000 and stored elapsed 5000; if elapsed is now 8000,
     * diff is 3000 and the result is 1700000003000. If no timestamp was stored, it falls back to
     * the device's wall-clock milliseconds.
     */
    public static synchronized String getTrueTime(){
        String s = SPHelper.getString(NAME, TRUE_TIME_ON_INIT, "");
        if (TextUtils.isEmpty(s)) {
            return new Date().getTime()+"";
        }else{
            Long trueTimeOnInit = Long.valueOf(s);
            Long timeElapsedOnInit = SystemClock.elapsedRealtime();
            Long curTime = Long.valueOf(SPHelper.getString(NAME, TIME_ELAPSED_SINCE_INIT, ""));
            Long diff = timeElapsedOnInit - curTime;
            return (trueTimeOnInit + diff)+"";
        }
    }
    /**
     * Same extrapolation as getTrueTime, but it returns an empty string instead of the device
     * clock when nothing was stored, so callers can tell the two cases apart.
     */
    public static synchronized String getlocalTime() {
        String s = SPHelper.getString(NAME, TRUE_TIME_ON_INIT, "");
        if (TextUtils.isEmpty(s)) {
            return "";
        }else{
            Long trueTimeOnInit = Long.valueOf(s);
            Long timeElapsedOnInit = SystemClock.elapsedRealtime();
            Long curTime = Long.valueOf(SPHelper.getString(NAME, TIME_ELAPSED_SINCE_INIT, ""));
            Long diff = timeElapsedOnInit - curTime;
            return (trueTimeOnInit + diff)+"";
        }
    }

}
