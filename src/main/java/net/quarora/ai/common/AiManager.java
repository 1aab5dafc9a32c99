package net.quarora.ai.common;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request bean as JSON to the tenant's AI platform and gives back the reply body; a reply
 * that is not 2xx gives back its HTTP code as text ("502"), which API reports as that code.
 */
public class AiManager {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private static final AiManagerPost POST = new AiManagerPost();
    private static final Gson GSON = new Gson();

    public static AiManagerPost post() {
        return POST;
    }

    protected String doHttpPostByJson(Auth auth, String token, Object body, String path) throws Exception {
        String url = auth.getUrl();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        Request request = new Request.Builder().url(url + path)
                .header("accessKey", auth.getAccessKey() == null ? "" : auth.getAccessKey())
                .header("token", token == null ? "" : token)
                .post(RequestBody.create(GSON.toJson(body), JSON)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return String.valueOf(response.code());
            }
            return response.body() == null ? "" : response.body().string();
        }
    }
}
