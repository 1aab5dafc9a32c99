/*
 * Wraps each AI platform endpoint the SDK calls in a static method that returns nothing and
 * reports only through a callback. The request is built and sent inside a Runnable given to
 * ThreadPool, the raw response body from AiManager.post() is classified by onResponseDealWith, and
 * the outcome reaches the caller's HttpRequestCallback through MainThread.postIfNeed. Every
 * request builds a fresh Auth in getAuth and reads the account from XwAiSdk's config at the moment
 * it is sent. Three kinds of failure are each reported to the callback and, on most paths, written
 * as a business log entry through setLogBusinessInfo: a platform error status, an exception while
 * handling a good response, and an exception thrown by the request itself. The three image
 * detection methods also move the OfflineQueue entry for their identityId to a success or failure
 * state, and uploadLog sends stored business logs and deletes them locally once the platform
 * accepts them.
 */
package net.dalrezo.aidetect;

import android.content.Context;
import android.text.TextUtils;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import net.quarora.ai.bean.Location;
import net.quarora.ai.common.AiManager;
import net.quarora.ai.common.Auth;
import net.quarora.ai.reqt.BizLogRequest;
import net.quarora.ai.reqt.ImageCompareRequest;
import net.quarora.ai.reqt.ImageDetailRequest;
import net.quarora.ai.reqt.ImageMergeRequest;
import net.quarora.ai.reqt.ImageRequest;
import net.quarora.ai.reqt.PlaceDetectRequest;
import net.quarora.ai.reqt.PriceTagResultRequest;
import net.quarora.ai.reqt.VideoRequest;
import net.quarora.ai.reqt.VideoResultRequest;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.BusinessLogInfo;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.CompletionCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.offline.OfflineQueue;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.NetworkUtil;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.XwTimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and reads shared settings from XwAiSdk.getInstance() at
 * the time it runs, so nothing on this class needs to be set up or reset between calls.
 */
public class API {

    /**
     * Turns a raw response body into a call of callback.handler with either data or an
     * AIException. A body equal to one of five HTTP status strings becomes an error carrying that
     * status. Any other body must be a JSON object with an int status and a data member. Status 1
     * means success, and any other status is read as a platform error.
     */
    private static <T> void onResponseDealWith(final String body, final CompletionCallback<T> callback) { // 处理响应数据
        // All classification runs inside the posted handler rather than directly in the caller, so
        // even a parse failure is reported from wherever MainThread.postIfNeed runs it.
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                try {
                    // Only exact matches count. "503" becomes an AIException whose message ends in
                    // (503) and whose code is 503. "401" or "503 " falls through to JSON parsing,
                    // which fails and yields code 10003 from the catch below.
                    if (body.equals("404") || body.equals("500") || body.equals("502") || body.equals("503") || body.equals("504")) {
                        LogUtils.e("异常信息：" + body);
                        // Integer.parseInt cannot fail here because body is known to be one of the
                        // five digit strings checked just above.
                        callback.handler(null, new AIException("服务异常，请稍后再试(" + body + ")", Integer.parseInt(body)));
                    } else {
                        JSONObject jsonObject = new JSONObject(body);
                        // getInt and get throw JSONException when status or data is absent, or
                        // when status cannot be read as an int. Either case drops to the catch and
                        // reports code 10003 instead of reaching either branch.
                        int status = jsonObject.getInt("status");
                        Object data = jsonObject.get("data");
                        if (status == 1) {
                            // The cast is unchecked, so data is handed over as whatever JSON type
                            // the server sent. Each caller picks T to match its endpoint, for
                            // example JSONObject for detections, JSONArray for the SKU lookup and
                            // String for merge submission.
                            callback.handler((T) data, null);
                        } else {
                            if (data instanceof JSONObject) {
                                AIException aiException = new AIException();
                                // optString yields an empty string when errorCode is missing, so
                                // such a response takes the final else with code 10001 and the
                                // default message. Example: data
                                // {"errorCode":"700","errorMsg":"quota"} gives code 10002 and
                                // message quota, while errorCode "600" gives code 10001 with the
                                // server's errorMsg.
                                String errorCode = ((JSONObject) data).optString("errorCode");
                                String toErrorCode = "请求异常";
                                if (errorCode.equals("600")) {
                                    toErrorCode = ((JSONObject) data).optString("errorMsg");
                                    aiException.setErrorCode(10001);
                                } else if (errorCode.equals("700")) {
                                    toErrorCode = ((JSONObject) data).optString("errorMsg");
                                    aiException.setErrorCode(10002);
                                } else {
                                    aiException.setErrorCode(10001);
                                }
                                LogUtils.e(toErrorCode);
                                aiException.setErrorMessage(toErrorCode);
                                callback.handler(null, aiException);
                            } else {
                                // Reached when status is not 1 and data is an array, a string or a
                                // JSON null. No errorCode can be read, so the error carries only
                                // the generic message and whatever code the single-argument
                                // AIException constructor sets.
                                callback.handler(null, new AIException("请求异常"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage());
                    callback.handler(null, new AIException(ex.getMessage(), 10003));
                }
            }
        });
    }

    /**
     * Built anew on every request from the current config URL and access key, so a config change
     * takes effect on the next call and there is no cached Auth to reset.
     */
    private static Auth getAuth() {
        return Auth.create(XwAiSdk.getInstance().getConfig().getUrl(), XwAiSdk.getInstance().getConfig().getAccessKey());
    }

    // 陈列检测
    public static void shelfDetect(final String priceDetect, final String type, final String imageURL, final String identityId, final String batchId, final Map<String, Object> options, final HttpRequestCallback<String> callback) {
        // Sends one image for shelf detection. All work, including building the log snapshot, runs
        // inside the Runnable given to ThreadPool, and the outcome arrives only through callback.
        // callback may be null, in which case only the business log and the OfflineQueue state
        // change.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                // stringMap is never sent. It is a JSON snapshot of the inputs that is attached to
                // every business log entry below. JSONObject.put removes a key whose value is
                // null, so a null identityId simply leaves that field out of the log.
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("type", type);
                    stringMap.put("imageURL", imageURL);
                    stringMap.put("identityId", identityId);
                    stringMap.put("priceDetect", priceDetect);

                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    // priceDetect, batchId and options pass through to ImageDetailRequest as
                    // given. type is not part of the request and is only stamped onto the result
                    // afterwards.
                    ImageDetailRequest photoRequest = new ImageDetailRequest(imageURL);
                    photoRequest.setIdentityId(identityId);
                    photoRequest.setBatchId(batchId);
                    photoRequest.setOptions(options);
                    photoRequest.setPriceDetect(priceDetect);
                    // The AiManager call is synchronous and returns the response body as text,
                    // which is why it sits inside the Runnable. Any exception it throws, including
                    // one from getAuth or the config lookup, escapes to the outer catch, where
                    // parserNetworkThrow maps it.
                    String shelfSyncDetect = AiManager.post().shelfSyncDetect(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), photoRequest);
                    // The handler below is only ever called by onResponseDealWith, so it receives
                    // either a JSONObject taken from data or an AIException, never both at once.
                    onResponseDealWith(shelfSyncDetect, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                // The business log arguments are a millisecond timestamp string,
                                // the endpoint tag, a category label for the kind of failure, the
                                // error message and the input snapshot. The category here marks a
                                // rejection reported by the platform.
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "shelfSyncDetect", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                OfflineQueue.getInstance().updateData(3, identityId);//状态3：失败
                                return;
                            }
                            try {
                                // Decorating the platform's data object lets the caller match a
                                // result to its input. Example: data {"skus":[]} with imageURL u
                                // and type t is delivered as
                                // {"skus":[],"originUrl":"u","type":"t"}.
                                object.put("originUrl", imageURL);
                                object.put("type", type);
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                                OfflineQueue.getInstance().updateData(2, identityId);//状态2：成功
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "shelfSyncDetect", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    // The failure state is written on the pool thread before the callback is
                    // posted. On the response paths above, updateData runs inside the handler
                    // dispatched by MainThread.postIfNeed.
                    OfflineQueue.getInstance().updateData(3, identityId);//状态3：失败
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "shelfSyncDetect", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }


    // 冷柜检测
    public static void freezerDetect(final String priceDetect, final String type, final String imageURL, final String identityId, final String batchId, final Map<String, Object> options, final HttpRequestCallback<String> callback) {
        // Same flow as shelfDetect but against the freezer endpoint, with freezerSyncDetect as the
        // log tag. The result object is decorated with originUrl and type in the same way before
        // delivery.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("type", type);
                    stringMap.put("imageURL", imageURL);
                    stringMap.put("identityId", identityId);
                    stringMap.put("priceDetect", priceDetect);

                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    ImageDetailRequest photoRequest = new ImageDetailRequest(imageURL);
                    photoRequest.setIdentityId(identityId);
                    photoRequest.setBatchId(batchId);
                    photoRequest.setOptions(options);
                    photoRequest.setPriceDetect(priceDetect);
                    // Only the endpoint differs from the shelf variant. The request type, account
                    // and Auth are built identically.
                    String freezerSyncDetect = AiManager.post().freezerSyncDetect(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), photoRequest);
                    onResponseDealWith(freezerSyncDetect, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            // A platform error moves the queued entry for identityId to the
                            // failure state after the callback and the log, so the OfflineQueue
                            // records the same outcome the caller sees.
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "freezerSyncDetect", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                OfflineQueue.getInstance().updateData(3, identityId);//状态3：失败
                                return;
                            }
                            try {
                                object.put("originUrl", imageURL);
                                object.put("type", type);
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                                OfflineQueue.getInstance().updateData(2, identityId);//状态2：成功
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "freezerSyncDetect", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Covers exceptions from building the request as well as from the network
                    // call. The entry is marked failed before the callback is posted.
                    OfflineQueue.getInstance().updateData(3, identityId);//状态3：失败
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "freezerSyncDetect", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 水堆检测
    public static void waterHeapDetect(final String priceDetect, final String type, final String imageURL, final String identityId, final String batchId, final Map<String, Object> options, final HttpRequestCallback<String> callback) {
        // Third variant of the image detection flow, sending to the water heap endpoint and
        // logging under waterHeapSyncDetect. Inputs, decoration and OfflineQueue transitions match
        // the shelf and freezer methods.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("type", type);
                    stringMap.put("imageURL", imageURL);
                    stringMap.put("identityId", identityId);
                    stringMap.put("priceDetect", priceDetect);

                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    ImageDetailRequest photoRequest = new ImageDetailRequest(imageURL);
                    photoRequest.setIdentityId(identityId);
                    photoRequest.setBatchId(batchId);
                    photoRequest.setOptions(options);
                    photoRequest.setPriceDetect(priceDetect);
                    String waterHeapSyncDetect = AiManager.post().waterHeapSyncDetect(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), photoRequest);
                    onResponseDealWith(waterHeapSyncDetect, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "waterHeapSyncDetect", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                OfflineQueue.getInstance().updateData(3, identityId);//状态3：失败
                                return;
                            }
                            try {
                                object.put("originUrl", imageURL);
                                object.put("type", type);
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                                OfflineQueue.getInstance().updateData(2, identityId);//状态2：成功
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "waterHeapSyncDetect", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    OfflineQueue.getInstance().updateData(3, identityId);//状态3：失败
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "waterHeapSyncDetect", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 查询SKU识别结果
    static void findSKUResult(final String type, final String imageURL, final String identityId, final HttpRequestCallback<String> callback) {
        // Looks up the stored SKU result for an identityId. Only identityId goes into the request
        // body. type and imageURL are used to decorate the returned object, and imageURL alone is
        // kept for the logs. Unlike the detection methods, it does not touch OfflineQueue.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                // A plain map is sent as the body here instead of a typed request object. The
                // initial capacity of 1 matches its single entry.
                Map<String, Object> stringMap = new HashMap<>(1);
                stringMap.put("identityId", identityId);
                JSONObject logInfo = new JSONObject();
                try {
                    logInfo.put("imageURL", imageURL);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    // As with the detection calls, the request runs synchronously inside the
                    // Runnable, and any exception goes to the outer catch rather than to the
                    // response handler.
                    String findSKUResult = AiManager.post().findSkuResult(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), stringMap);
                    // The platform's data is expected to be a JSONArray of result rows, and only
                    // the first row is read.
                    onResponseDealWith(findSKUResult, new CompletionCallback<JSONArray>() {
                        @Override
                        public void handler(JSONArray array, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "findSkuResult", "AI平台接口返回异常", e.getMessage(), logInfo.toString());
                                return;
                            }
                            try {
                                JSONObject  jsonObject = null;
                                // An empty array leaves jsonObject null, which reaches the caller
                                // as an empty string rather than as a failure. Callers must
                                // therefore treat "" as no result.
                                if (array.length() > 0) {
                                    String resultData = array.getJSONObject(0).optString("resultData");
                                    // resultData is itself JSON text stored inside the row. A
                                    // missing key gives an empty string from optString, and a JSON
                                    // null gives the text null. Both end in onResponse("") and
                                    // skip the decoration.
                                    if (TextUtils.isEmpty(resultData) || resultData.equals("null")) {
                                        if (callback != null){
                                            callback.onResponse("");
                                        }
                                        return;
                                    }
                                    // Parsing the inner text can throw JSONException, which lands
                                    // in the catch below as a failure. Example: resultData {"a":1}
                                    // with type t and imageURL u is delivered as
                                    // {"a":1,"originUrl":"u","type":"t"}.
                                    jsonObject = new JSONObject(resultData);
                                    jsonObject.put("originUrl", imageURL);
                                    jsonObject.put("type", type);
                                }
                                if (callback != null) {
                                    callback.onResponse(jsonObject != null ? jsonObject.toString() : "");
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "findSkuResult", "APP内部逻辑异常", e2.getMessage(), logInfo.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    // A request exception is reported through the posted handler with the mapped
                    // AIException. No OfflineQueue change happens for this lookup.
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "findSkuResult", "网络请求异常", e.getMessage(), logInfo.toString());
                        }
                    });
                }
            }
        });
    }


    // 假图检测
    static void fakePhoto(final String imageURL, final HttpRequestCallback<Boolean> callback) {
        // Asks the platform whether an image is a fake photo and hands the answer to the callback
        // as a Boolean. Each failure path logs under the fakePhoto tag together with the image
        // URL.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageRequest imageRequest = new ImageRequest();
                imageRequest.setUrl(imageURL);
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("imageURL", imageURL);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String fakePhoto = AiManager.post().fakePhoto(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);
                    // T is Boolean, so the data member is expected to be a JSON boolean. Any other
                    // type fails the cast when this handler is entered and comes back through
                    // onResponseDealWith's catch as code 10003.
                    onResponseDealWith(fakePhoto, new CompletionCallback<Boolean>() {
                        @Override
                        public void handler(Boolean object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "fakePhoto", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object);
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "fakePhoto", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "fakePhoto", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 门头识别
    static void storeHeadAccurateOcrDetect(final String imageUrl, final String storeName, final Location location, final HttpRequestCallback<String> callback) {
        // Sends a storefront image with the expected store name and a location box to the accurate
        // text recognition endpoint, then returns the platform's JSON object as text.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageRequest imageRequest = new ImageRequest();
                imageRequest.setUrl(imageUrl);
                // storeName travels as a request option rather than a dedicated field, while
                // location is set directly on the request.
                imageRequest.addOption("storeName", storeName);
                imageRequest.setLocation(location);
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("imageUrl", imageUrl);
                    stringMap.put("storeName", storeName);
                    // The location is flattened into one log string. A box with xmin 10, ymin 20,
                    // xmax 110 and ymax 220 logs as xmin10;ymin20;xmax110;ymax220. This line reads
                    // from location before the request is sent, so location must be non-null.
                    stringMap.put("location", "xmin" + location.getXmin() + ";ymin" + location.getYmin() + ";xmax" + location.getXmax() + ";ymax" + location.getYmax());
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String storeHeadAccurateOcrDetect = AiManager.post().storeHeadAccurateOcrDetect(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);
                    onResponseDealWith(storeHeadAccurateOcrDetect, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "storeHeadAccurateOcrDetect", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "storeHeadAccurateOcrDetect", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "storeHeadAccurateOcrDetect", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 图片对比
    static void imageCompare(final String baseUrl, final List<String> urls, final HttpRequestCallback<String> callback) {
        // Sends a base image URL and a list of image URLs to the universal comparison endpoint,
        // then returns the platform's JSON array as text.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                ImageCompareRequest imageRequest = new ImageCompareRequest();
                imageRequest.setBaseUrl(baseUrl);
                imageRequest.setUrls(urls);
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("baseUrl", baseUrl);
                    // For a standard list, toString gives a bracketed form such as [a, b], which
                    // is what the log stores. urls must be non-null because this runs before the
                    // request is sent.
                    stringMap.put("Urls", urls.toString());
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String imageCompareUniversalVersion = AiManager.post().imageCompareUniversalVersion(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);
                    // data is expected to be a JSONArray here, and its toString is passed on
                    // without changes.
                    onResponseDealWith(imageCompareUniversalVersion, new CompletionCallback<JSONArray>() {
                        @Override
                        public void handler(JSONArray object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "imageCompareUniversalVersion", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "imageCompareUniversalVersion", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "imageCompareUniversalVersion", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 多图联合检测
    static void mergeImage(final String priceDetect, final List<String> urlList, final HttpRequestCallback<String> callback) {
        // Submits several images for joint detection in one request and passes the platform's data
        // string straight to the callback, logging each failure with the URL list and priceDetect.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("urlList", urlList.toString());
                    stringMap.put("priceDetect", priceDetect);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                ImageMergeRequest imageRequest = new ImageMergeRequest();
                // URLs are added one by one in list order, so the request keeps the caller's
                // ordering. An empty list still sends a request, just with no images.
                for (String str : urlList) {
                    imageRequest.addImageUrl(str);
                }
                imageRequest.setPriceDetect(priceDetect);
                try {
                    String mergeImage = AiManager.post().mergeImage(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);
                    // T is String, so data must arrive as a JSON string. It is handed to
                    // onResponse without any decoration.
                    onResponseDealWith(mergeImage, new CompletionCallback<String>() {
                        @Override
                        public void handler(String object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "mergeImage", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object);
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "mergeImage", "", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 多图联合检测，可指定检测类型和选项
    static void mergeImage(final String priceDetect, final List<String> urlList, final int detectType, final Map<String, String> options, final HttpRequestCallback<String> callback) {
        // Same submission as the shorter mergeImage, plus a detectType and string options set on
        // the request. On a platform error this overload reports only to the callback and writes
        // no business log. The other two failure paths are logged under mergeImage.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("urlList", urlList.toString());
                    stringMap.put("priceDetect", priceDetect);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                ImageMergeRequest imageRequest = new ImageMergeRequest();
                for (String str : urlList) {
                    imageRequest.addImageUrl(str);
                }
                imageRequest.setPriceDetect(priceDetect);

                // options here maps strings to strings, unlike the Object-valued maps the
                // detection methods pass, and it is set on the request exactly as given.
                imageRequest.setOptions(options);
                imageRequest.setDetectType(detectType);
                try {
                    String mergeImage = AiManager.post().mergeImage(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);
                    onResponseDealWith(mergeImage, new CompletionCallback<String>() {
                        @Override
                        public void handler(String object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object);
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "mergeImage", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());

                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "mergeImage", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }


    // 获取联合识别结果
    static void getImageMergeResult(final String mergeId, final HttpRequestCallback<String> callback) {
        // Fetches the result of a joint detection by mergeId. Before handing the whole response
        // object back as text, it rewrites the nested data so that it carries an originUrl and,
        // for known business types, a type name.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("mergeId", mergeId);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                // The body is a plain map whose only entry is mergeId.
                Map<String, Object> imageRequest = new HashMap<>();
                imageRequest.put("mergeId", mergeId);
                try {
                    String imageMergeResult = AiManager.post().getImageMergeResult(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);
                    onResponseDealWith(imageMergeResult, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getImageMergeResult", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                // getString throws when resultUrl is absent, which sends the
                                // request to onFailure even if mergeSkuData is present.
                                String resultUrl = object.getString("resultUrl");
                                // isNull is true both for a missing key and for a JSON null, so
                                // either case skips the rewrite and the response is delivered
                                // unchanged.
                                if (!object.isNull("mergeSkuData")) {
                                    JSONObject mergeSkuData = object.getJSONObject("mergeSkuData");
                                    if (!mergeSkuData.isNull("data")) {
                                        JSONObject mergeData = mergeSkuData.getJSONObject("data");
                                        mergeData.put("originUrl", resultUrl);
                                        // mergeData is the same object nested inside object, so
                                        // the puts here change what object.toString returns.
                                        // Example: bizType 4 adds "type":"freezer" next to
                                        // originUrl, while a bizType of 7 adds no type but keeps
                                        // originUrl.
                                        if (!mergeData.isNull("bizType")) {
                                            // 业务类型映射为检测类型名
                                            switch (mergeData.getInt("bizType")) {
                                                case 3:
                                                    mergeData.put("type", "shelf");
                                                    break;
                                                case 4:
                                                    mergeData.put("type", "freezer");
                                                    break;
                                                case 5:
                                                    mergeData.put("type", "waterheap");
                                                    break;
                                            }
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getImageMergeResult", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getImageMergeResult", "", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends an image URL and a size to the place detection endpoint and delivers the platform's
     * JSON object as text. Each failure path logs under placeDetect with both inputs.
     */
    static void placeDetect(final String imageUrl, final int size, final HttpRequestCallback<String> callback) {
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("imageUrl", imageUrl);
                    stringMap.put("size", size);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                PlaceDetectRequest imageRequest = new PlaceDetectRequest();
                imageRequest.setUrl(imageUrl);
                // size is passed through as given, and no range check is made on it before
                // sending.
                imageRequest.setSize(size);
                try {
                    String placeDetect = AiManager.post().placeDetect(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);

                    onResponseDealWith(placeDetect, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "placeDetect", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "placeDetect", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "placeDetect", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 视频提交处理
    static void videoDetect(final String url, final HttpRequestCallback<String> callback) {
        // Submits a video URL for detection and passes the data string back to the callback. The
        // request always carries the option upload set to the string true.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("url", url);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                VideoRequest videoRequest = new VideoRequest();
                HashMap<String, Object> options = new HashMap<>();
                // The option value is the string "true", not a Boolean. The map is built fresh on
                // each call, so no caller-supplied options reach this request.
                options.put("upload", "true");
                videoRequest.setVideoUrl(url);
                videoRequest.setOptions(options);
                try {
                    String videoDetect = AiManager.post().videoDetect(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), videoRequest);

                    onResponseDealWith(videoDetect, new CompletionCallback<String>() {
                        @Override
                        public void handler(String object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "videoDetect", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    // object is already a String, so toString hands it over
                                    // without changes.
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "videoDetect", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "videoDetect", "网络请求异常", e.getMessage(), stringMap.toString());
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                        }
                    });
                }
            }
        });
    }

    // 查询视频检测结果
    static void getVideoDetectResult(final String videoId, final HttpRequestCallback<String> callback) {
        // Reads the detection result for a videoId, expects it as a JSON object, and returns it as
        // text without changes.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                VideoResultRequest imageRequest = new VideoResultRequest();
                imageRequest.setVideoId(videoId);
                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("videoId", videoId);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }
                try {
                    String videoDetectResult = AiManager.post().getVideoDetectResult(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), imageRequest);

                    onResponseDealWith(videoDetectResult, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getVideoDetectResult", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getVideoDetectResult", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getVideoDetectResult", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 获取价签检测结果
    static void getPriceDetectResult(final String identityId, final String mergeId, final String priceType, final HttpRequestCallback<String> callback) {
        // Fetches the price tag result for an identityId, mergeId and priceType, then returns the
        // platform's JSON object as text without changes.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {

                JSONObject stringMap = new JSONObject();
                try {
                    stringMap.put("videoId", identityId);
                    stringMap.put("mergeId", mergeId);
                    stringMap.put("priceType", priceType);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                }

                // All three inputs go into the request exactly as received, with no check for null
                // or empty values.
                PriceTagResultRequest videoRequest = new PriceTagResultRequest();

                videoRequest.setIdentityId(identityId);
                videoRequest.setMergeId(mergeId);
                videoRequest.setPriceType(priceType);
                try {
                    String videoDetectResult = AiManager.post().getPriceTagResult(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), videoRequest);
                    onResponseDealWith(videoDetectResult, new CompletionCallback<JSONObject>() {
                        @Override
                        public void handler(JSONObject object, AIException e) {
                            if (e != null) {
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getPriceDetectResult", "AI平台接口返回异常", e.getMessage(), stringMap.toString());
                                return;
                            }
                            try {
                                if (callback != null) {
                                    callback.onResponse(object.toString());
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onFailure(parserNetworkThrow(e2));
                                }
                                XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getVideoDetectResult", "APP内部逻辑异常", e2.getMessage(), stringMap.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                        @Override
                        public void handler() {
                            if (callback != null) {
                                callback.onFailure(parserNetworkThrow(e));
                            }
                            XwAiSdk.getInstance().setLogBusinessInfo(String.valueOf(System.currentTimeMillis()), "getVideoDetectResult", "网络请求异常", e.getMessage(), stringMap.toString());
                        }
                    });
                }
            }
        });
    }

    // 批量上传业务日志，上传成功后删除本地记录
    public static void uploadLog(final Context context, final List<BusinessLogInfo> businessLogInfos) {
        // Uploads a batch of stored business logs in one request. Only when the platform answers
        // with status 1 does it delete each of them from the local database by id. The network
        // check runs before anything is queued, and with no network the method does nothing, so
        // the rows stay for a later attempt.
        String netWorkType = NetworkUtil.getNetWorkType(context);
        // The comparison is against the exact label NetworkUtil returns for the offline case. Any
        // other label lets the upload proceed.
        if (!netWorkType.equals("无网络")) {
            ThreadPool.getInstant().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        List<BizLogRequest.BizLog> bizLogList = new ArrayList<>();
                        for (BusinessLogInfo info : businessLogInfos) {
                            // Each entry is stamped with the current clock formatted as yyyy-MM-dd
                            // HH:mm:ss. The passed objects themselves are modified, so the
                            // caller's list carries the new time even if the upload fails.
                            info.setUploadTime(XwTimeUtils.paseStamp2Date(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
                            // BusinessLogInfo is added directly as a BizLogRequest.BizLog, so it
                            // must be a subtype of that type. The list holds the same objects, not
                            // copies.
                            bizLogList.add(info);
                        }
                        BizLogRequest request = new BizLogRequest();
                        request.setBizLogs(bizLogList);
                        String s = AiManager.post().uploadBizLog(getAuth(), XwAiSdk.getInstance().getConfig().getAccount(), request);
                        LogUtils.d(s);
                        // The contains check screens out bodies such as the bare 404 or 500
                        // strings before parsing. A JSON body whose status is not 1, or one that
                        // fails to parse, leaves every local row in place.
                        if (s.contains("status")) {//{"status":1,...}
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("status") == 1) {
                                for (BusinessLogInfo businessLogInfo : businessLogInfos) {
                                    // Rows are deleted one at a time. An exception from one delete
                                    // ends the loop inside the try, leaving the later rows to be
                                    // sent again next time.
                                    XwAiSdkSQLFunction.delete(context, new Object[]{businessLogInfo.getId()});
                                }
                            }
                        }
                    } catch (Exception e) {
                        // No callback exists for this method, so every failure, whether from the
                        // request, from parsing or from deleting, ends here with only a debug log.
                        LogUtils.d(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Maps an exception to the AIException handed to callers. Name resolution, unknown service and
     * TLS handshake failures give code 10000 with the retry message. A refused connection gives
     * code 10000 with the server message. Anything else, including JSONException from response
     * handling, gives code 10003.
     */
    private static AIException parserNetworkThrow(Exception e) {
        // None of these exception types is a subclass of another, so the order of the checks does
        // not change the result.
        if (e instanceof UnknownHostException || e instanceof UnknownServiceException || e instanceof SSLHandshakeException) {
            return new AIException("哎哟，网络开小差了！请重试", 10000);
        } else if (e instanceof ConnectException) {
            return new AIException("哎哟，服务器开小差了！请稍后再试", 10000);
        } else {
            // The same mapping is applied to exceptions thrown while handling a good response, so
            // a failure inside the caller's onResponse also reaches onFailure as code 10003.
            return new AIException("哎哟，网络开小差了！请重试", 10003);
        }
    }

}
