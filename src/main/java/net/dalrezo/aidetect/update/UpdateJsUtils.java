package net.dalrezo.aidetect.update;

import android.content.Context;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.ThreadPool;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the business server which client version (and with it which detail-page scripts) is
 * current; the reply goes to the callback, or to the log when there is none.
 */
public class UpdateJsUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void requestAndUpdates(Context context, String token, String checkUrl, HttpRequestCallback<String> callback) {
        ThreadPool.getInstant().execute(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(checkUrl).header("token", token == null ? "" : token)
                    .post(RequestBody.create("{}", MediaType.get("application/json; charset=utf-8"))).build()).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                LogUtils.d(body);
                if (callback != null) {
                    callback.onResponse(body);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
                if (callback != null) {
                    callback.onFailure(new AIException(e.getMessage(), 10000));
                }
            }
        });
    }
}
