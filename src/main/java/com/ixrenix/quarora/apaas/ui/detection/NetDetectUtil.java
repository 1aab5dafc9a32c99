/*
 * Provides blocking network checks for a detection screen. ping runs the system ping and returns
 * its reply lines, and two endpoint checks send an authenticated GET to a fixed path under a base
 * URL. Each GET goes through checkGetReuqestForUrl, which attaches a fresh event listener so the
 * returned APIDetectResult pairs the success flag with the timing events of that one call. Every
 * method blocks the calling thread until the process or call ends.
 */
package com.ixrenix.quarora.apaas.ui.detection;

import android.util.Log;

import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpEventsUtil;
import com.ixrenix.apaas.utils.GenerateID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetDetectUtil {

    private static final String TAG = "NetDetectUtil";

    /**
     * Sends five 1000-byte echo requests and returns only the reply lines. An empty list means
     * there were no replies, the process failed to start, or the wait was interrupted.
     */
    public static List<String> ping(String ip) {
        List<String> pinglist = new ArrayList<>();
        BufferedReader brin = null;
        Process newProcess = null;

        // Used only in the success log; the command actually run is the argument array below.
        String Command = "ping -c 5 -s 1000 " + ip;

        try {
            // the host is passed as a single argument so it cannot add further options
            newProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", "5", "-s", "1000", ip});
            if (newProcess == null) {
                Log.e("ping", "ping fail:process is null.");
                return pinglist;
            }

            brin = new BufferedReader(new InputStreamReader(newProcess.getInputStream()));

            String line;
            // Output is read to the end before waitFor so the process cannot stall on a full
            // output pipe.
            while ((line = brin.readLine()) != null) {

                Log.i("ping", line);
                // keep only reply lines
                if (line.contains("ttl") && line.contains("time")) {
                    pinglist.add(line);
                }
            }

            // Exit code 0 means ping finished normally, but the collected lines are returned
            // either way.
            if (newProcess.waitFor() == 0) {
                Log.i("ping", "exec cmd success:" + Command);
            } else {
                Log.e("ping", "exec cmd fail.");
            }
            Log.i("ping", "exec finished.");

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {

            // The cleanup below runs on every path, including the early return and any exception.
            Log.i("ping", "ping exit.");
            // 销毁进程
            if (newProcess != null) {
                newProcess.destroy();
            }
            // 关闭日志流
            if (brin != null) {
                try {
                    brin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return pinglist;
    }

    /*
     *   ====================================================配置检测接口可用性=========================================
     */
    public static APIDetectResult checkServerTimeRequestAvailable(String baseUrl) {
        // Both checks send the same headers (JSON content type, the stored token, a generated
        // request id and a trace id), so only the path differs.
        String url = baseUrl + "/api/teapi/offline/servertime";
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        params.put("token", TokenStore.INSTANCE.getToken());
        params.put("req_id", GenerateID.INSTANCE.intID(Integer.MAX_VALUE));
        params.put("X-B3-TraceId", "");
        return checkGetReuqestForUrl(url, params);
    }

    public static APIDetectResult checkGetDataListRequestAvailable(String baseUrl) {
        String url = baseUrl + "/api/teapi/offline/getlist";
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        params.put("token", TokenStore.INSTANCE.getToken());
        params.put("req_id", GenerateID.INSTANCE.intID(Integer.MAX_VALUE));
        params.put("X-B3-TraceId", "");
        return checkGetReuqestForUrl(url, params);
    }

    /**
     * Every map entry becomes a request header, not a query parameter. The listener is new for
     * each call, so its result list holds only this request's events.
     */
    public static APIDetectResult checkGetReuqestForUrl(String url, Map<String, String> params) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .method("GET", null);
        for (String key : params.keySet()) {
            builder.addHeader(key, params.get(key));
        }
        BizHttpEventsUtil.PrintingEventListener listener = new BizHttpEventsUtil.PrintingEventListener();
        try {
            // A new client is built from the shared builder for each check so the listener applies
            // to this call alone.
            OkHttpClient client = BizHttpClient.Companion.getBuilder().eventListener(listener).build();
            Response response = client.newCall(builder.build()).execute();
            ResponseBody body = response.body();
            // Closing the body releases the connection, since only the status is needed.
            if (body != null) {
                body.close();
            }
            // isSuccessful is true only for codes 200 through 299, so a reachable server that
            // answers with an error still fails the check.
            return new APIDetectResult(response.isSuccessful(), listener.resultList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an I/O failure the result is false but still carries the events recorded up to that
        // point, such as a failed connect.
        return new APIDetectResult(false, listener.resultList);
    }
}
