// Stand-in for the AMap track (Falcon) SDK client (com.amap.api.track, not served here; the real one
// uploads to AMap's track service). It answers without any host, from a small track service kept in
// this process: terminals by service and name, tracks by terminal, and the points gathered while a
// track runs, read every gather interval from Android's LocationManager (last known fix).
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Terminals, tracks and points live only in static maps of this process, shared by every client
 * instance and lost when it ends, whereas the AMap track SDK keeps them on AMap's track service.
 */
public class AMapTrackClient {
    private static final int OK = 10000;
    private static final int BIND_SUCCESS = 2001;
    private static final int START_TRACK_SUCCE = 2005;
    private static final int START_TRACK_ALREADY_STARTED = 2007;
    private static final int START_GATHER_ALREADY_STARTED = 2009;
    private static final int START_GATHER_SUCEE = 2010;
    private static final int STOP_GATHER_SUCCE = 2013;
    private static final int STOP_TRACK_SUCCE = 2014;
    private static final int NOT_STARTED = 2012;

    /** service id -> terminal name -> terminal id */
    private static final Map<Long, Map<String, Long>> terminals = new HashMap<>();
    /** terminal id -> track id -> points (track id 0 holds points gathered outside any track) */
    private static final Map<Long, Map<Long, List<Point>>> points = new HashMap<>();
    private static long nextId = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int gatherSeconds = 5;
    private long trackId;
    private TrackParam running;
    private boolean gathering;
    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            gatherOnce();
            if (gathering) handler.postDelayed(this, gatherSeconds * 1000L);
        }
    };

    public AMapTrackClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the gather interval is used, raised to at least one second; the pack interval, which
     * the SDK uses to batch uploads, is ignored.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        gatherSeconds = Math.max(1, gatherInterval);
    }

    /**
     * This and setLocationMode do nothing here; points always come from the last known GPS or
     * network fix.
     */
    public void setCacheSize(int cacheSize) {
    }

    public void setLocationMode(int mode) {
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    /**
     * Always reports a successful bind and start without contacting any service or checking the
     * param, and any running param is simply replaced.
     */
    public void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        boolean already = running != null;
        running = param;
        post(() -> {
            listener.onBindServiceCallback(BIND_SUCCESS, "bind success");
            listener.onStartTrackCallback(already ? START_TRACK_ALREADY_STARTED : START_TRACK_SUCCE, "track started");
        });
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        boolean was = running != null;
        running = null;
        post(() -> listener.onStopTrackCallback(was ? STOP_TRACK_SUCCE : NOT_STARTED, "track stopped"));
    }

    public void startGather(OnTrackLifecycleListener listener) {
        if (running == null) {
            post(() -> listener.onStartGatherCallback(NOT_STARTED, "track not started"));
            return;
        }
        boolean already = gathering;
        if (!already) {
            gathering = true;
            handler.post(gather);
        }
        post(() -> listener.onStartGatherCallback(already ? START_GATHER_ALREADY_STARTED : START_GATHER_SUCEE, "gather started"));
    }

    public void stopGather(OnTrackLifecycleListener listener) {
        gathering = false;
        handler.removeCallbacks(gather);
        post(() -> listener.onStopGatherCallback(STOP_GATHER_SUCCE, "gather stopped"));
    }

    public void queryTerminal(QueryTerminalRequest request, OnTrackListener listener) {
        Long tid;
        synchronized (AMapTrackClient.class) {
            Map<String, Long> byName = terminals.get(request.sid);
            tid = byName == null ? null : byName.get(request.terminal);
        }
        long found = tid == null ? 0 : tid;
        post(() -> listener.onQueryTerminalCallback(new QueryTerminalResponse(OK, "OK", found)));
    }

    public void addTerminal(AddTerminalRequest request, OnTrackListener listener) {
        long tid = 0;
        String message = "OK";
        synchronized (AMapTrackClient.class) {
            Map<String, Long> byName = terminals.computeIfAbsent(request.sid, k -> new HashMap<>());
            if (request.name == null || request.name.isEmpty()) message = "INVALID_PARAMS";
            else if (byName.containsKey(request.name)) message = "KEY_EXISTS";
            else byName.put(request.name, tid = nextId++);
        }
        AddTerminalResponse response = new AddTerminalResponse(tid > 0 ? OK : 20000, message, tid);
        post(() -> listener.onCreateTerminalCallback(response));
    }

    public void addTrack(AddTrackRequest request, OnTrackListener listener) {
        long trid = 0;
        synchronized (AMapTrackClient.class) {
            if (terminalExists(request.sid, request.tid)) {
                trid = nextId++;
                points.computeIfAbsent(request.tid, k -> new HashMap<>()).put(trid, new ArrayList<>());
            }
        }
        AddTrackResponse response = new AddTrackResponse(trid > 0 ? OK : 20000, trid > 0 ? "OK" : "TERMINAL_NOT_EXIST", trid);
        post(() -> listener.onAddTrackCallback(response));
    }

    /** The terminal's tracks (one track if trid is given) with their points inside the time window. */
    public void queryTerminalTrack(QueryTrackRequest request, OnTrackListener listener) {
        List<Track> tracks = new ArrayList<>();
        synchronized (AMapTrackClient.class) {
            Map<Long, List<Point>> byTrack = points.get(request.tid);
            if (byTrack != null) {
                for (Map.Entry<Long, List<Point>> e : byTrack.entrySet()) {
                    if (e.getKey() == 0 || (request.trid > 0 && e.getKey() != request.trid)) continue;
                    tracks.add(new Track(e.getKey(), within(e.getValue(), request.startTime, request.endTime)));
                }
            }
        }
        post(() -> listener.onQueryTrackCallback(new QueryTrackResponse(OK, "OK", tracks)));
    }

    /** The terminal's points inside the time window, one page of them, oldest first (order 1) or newest first (order 0). */
    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        List<Point> all = new ArrayList<>();
        synchronized (AMapTrackClient.class) {
            Map<Long, List<Point>> byTrack = points.get(request.tid);
            if (byTrack != null) {
                for (List<Point> list : byTrack.values()) all.addAll(within(list, request.startTime, request.endTime));
            }
        }
        all.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        if (request.order == 0) Collections.reverse(all);
        int from = Math.max(0, (request.page - 1) * request.pageSize);
        List<Point> page = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + request.pageSize)));
        post(() -> listener.onHistoryTrackCallback(new HistoryTrackResponse(OK, "OK", new HistoryTrack(page))));
    }

    private static boolean terminalExists(long sid, long tid) {
        Map<String, Long> byName = terminals.get(sid);
        return byName != null && byName.containsValue(tid);
    }

    private static List<Point> within(List<Point> list, long start, long end) {
        List<Point> out = new ArrayList<>();
        for (Point p : list) if (p.getTime() >= start && p.getTime() <= end) out.add(p);
        return out;
    }

    /**
     * Takes the newer of the last known GPS and network fixes rather than requesting a fresh one,
     * skips silently when permission is missing or no fix exists, and does not add a fix whose
     * time equals the last stored point's.
     */
    private void gatherOnce() {
        TrackParam param = running;
        if (param == null) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = manager == null ? null : manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return;
        }
        if (best == null) return;
        synchronized (AMapTrackClient.class) {
            List<Point> list = points.computeIfAbsent(param.getTid(), k -> new HashMap<>()).computeIfAbsent(trackId, k -> new ArrayList<>());
            long time = best.getTime() > 0 ? best.getTime() : System.currentTimeMillis();
            if (list.isEmpty() || list.get(list.size() - 1).getTime() != time) {
                list.add(new Point(best.getLatitude(), best.getLongitude(), time));
            }
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
