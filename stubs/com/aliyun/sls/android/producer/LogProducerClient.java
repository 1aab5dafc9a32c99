// Stand-in for the Aliyun SLS Android producer client (not served here; the real one is a native
// library that batches logs to the log host). It sends each log it is given, on a thread of its own,
// to the endpoint of its config as the SLS web-tracking call does (POST {endpoint}/logstores/{logstore}/track,
// JSON {"__topic__", "__logs__"}), with the project and the credentials as headers, and reports the
// result to the callback: OK, UNAUTHORIZED (401/403), SERVER_ERROR or NETWORK_ERROR. A log refused as
// unauthorized is kept (unless the config drops such logs) and sent again when resetSecurityToken
// gives the config new credentials.
package com.aliyun.sls.android.producer;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sls-producer");
        t.setDaemon(true);
        return t;
    });
    private final List<byte[]> refused = new ArrayList<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) throw new LogProducerException("config is null");
        this.config = config;
        this.callback = callback;
        config.setOnReset(() -> sender.execute(() -> {
            List<byte[]> kept = new ArrayList<>(refused);
            refused.clear();
            kept.forEach(this::send);
        }));
    }

    public LogProducerResult addLog(Log log) {
        if (log == null) return LogProducerResult.LOG_PRODUCER_INVALID;
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("__topic__", config.getTopic() == null ? "" : config.getTopic());
        group.put("__logs__", Collections.singletonList(new LinkedHashMap<>(log.getContent())));
        byte[] body = new Gson().toJson(group).getBytes(StandardCharsets.UTF_8);
        sender.execute(() -> send(body));
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    private void send(byte[] body) {
        LogProducerResult result;
        String error = "";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(config.getEndpoint() + "/logstores/" + config.getLogstore() + "/track").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("x-log-project", config.getProject());
            c.setRequestProperty("x-acs-accesskeyid", nz(config.getAccessKeyId()));
            c.setRequestProperty("x-acs-security-token", nz(config.getSecurityToken()));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int code = c.getResponseCode();
            c.disconnect();
            result = code == 200 ? LogProducerResult.LOG_PRODUCER_OK
                    : code == 401 || code == 403 ? LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED
                    : LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR;
            if (code != 200) error = "HTTP " + code;
        } catch (Exception e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
            error = String.valueOf(e.getMessage());
        }
        if (result == LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED && !config.dropsUnauthorizedLog()) refused.add(body);
        if (callback != null) callback.onCall(result.ordinal(), "", error, body.length, body.length);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
