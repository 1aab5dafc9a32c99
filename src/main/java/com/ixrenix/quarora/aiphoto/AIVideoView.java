/*
 * A form widget that records a video through XwAiSdk, uploads the video and its thumbnail to
 * storage, polls the SDK for a detection result and reports the result to a host listener. Taps on
 * the preview open the stored result when playVideo is "0"; otherwise they start a new recording.
 * After recording, the video URL, thumbnail URL, upload time, video id and detection result are
 * all written into detailModel. The SDK callbacks, the polling runnable and the listener calls all
 * share that model. The host should call setHtmlopentye, setMaxduration and setPlayVideo before
 * the first tap, and refresh loads an existing value.
 */
package com.ixrenix.quarora.aiphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.quarora.form.model.AIVideoBean;
import com.ixrenix.quarora.form.model.AIVideoModel;
import com.ixrenix.quarora.utils.GlideRoundTransform;

import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.AIVideoDetectResult;
import net.dalrezo.aidetect.interfaces.AIVideoDetectCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own click and long-click listener, so each handler tells the tapped child apart
 * by comparing view identity.
 */
public class AIVideoView extends LinearLayout implements FormViewBehavior<AIVideoModel>, View.OnClickListener,View.OnLongClickListener {
    private String tenantCode;
    private String token;
    /**
     * Passed unchanged as the second argument of skuVideoDetect.
     */
    private String htmlopentye;
    /**
     * Duration limit handed to the SDK as text; if it is empty at tap time it becomes "30".
     */
    private String maxduration;
    /**
     * "0" means a finished result is held: taps then go to jumpVideoDetail and long presses show
     * the delete icon. Any other value, null included, makes a tap start recording.
     */
    private String playVideo;
    /**
     * Stamped when the SDK begins uploading; the video upload subtracts it to get the upload
     * duration.
     */
    private long startTime;
    private AIVideoModel detailModel;
    /**
     * Created only once a video id arrives, just before the first poll; every stop path of polling
     * closes it.
     */
    private ProgressDialog progressDialog;
    private AIVideoBean aiVideoBean;
    private Context context;
    private AIVideoUploadListener listener;
    private RelativeLayout formview_photo_singlecontentlayout;
    private LinearLayout titleContainer;
    private ImageView videoImageview;
    private ImageView playClick;
    private ImageView deletecImg;
    private TextView errorTip;

    public AIVideoView(Context context, AIVideoUploadListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Attaching to this view is what lets the findViewById calls below find the children.
        LayoutInflater.from(context).inflate(R.layout.layout_aivideo_view, this, true);
        this.titleContainer = this.findViewById(R.id.titleContainer);
        this.formview_photo_singlecontentlayout = this.findViewById(R.id.formview_photo_singlecontentlayout);
        this.videoImageview = this.findViewById(R.id.formview_photo_singlecontent);
        this.playClick = this.findViewById(R.id.img_play_start);
        this.deletecImg = this.findViewById(R.id.aiphoto_del);
        this.errorTip = this.findViewById(R.id.formview_photo_errormsg);
        // The container and the thumbnail take both taps and long presses; the play and delete
        // icons take taps only.
        formview_photo_singlecontentlayout.setOnClickListener(this);
        formview_photo_singlecontentlayout.setOnLongClickListener(this);
        playClick.setOnClickListener(this);
        videoImageview.setOnClickListener(this);
        videoImageview.setOnLongClickListener(this);
        deletecImg.setOnClickListener(this);
        // Always true here because fields start as null. It gives the click and upload paths a
        // model to write into before any refresh.
        if (detailModel == null) {
            detailModel = new AIVideoModel();
        }
    }

    public void setHtmlopentye(String htmlopentye) {
        this.htmlopentye = htmlopentye;
    }

    public void setPlayVideo(String playVideo) {
        this.playVideo = playVideo;
    }

    public void setMaxduration(String maxduration) {
        this.maxduration = maxduration;
    }

    @Override
    public void refresh(FormViewData<AIVideoModel> formViewData) {
        AIVideoModel aiVideoModel = formViewData.getValue();
        // A null value is replaced by an empty model so later setters never hit null; only a real
        // value reloads the thumbnail.
        detailModel = aiVideoModel != null ? aiVideoModel : new AIVideoModel();
        if (aiVideoModel != null) {
            loadImageUrl(aiVideoModel.getVideoThumb());
        }
    }

    private void loadImageUrl(String imageUrl) {
        // The play icon is shown here but never hidden, so an earlier visible state stays as it
        // was.
        if ("0".equals(playVideo)) {
            playClick.setVisibility(VISIBLE);
        }
        RequestOptions options = new RequestOptions().centerCrop().placeholder(getContext().getDrawable(R.drawable.form_image_pictures_failed)).priority(Priority.HIGH);
        options = options.transform(new GlideRoundTransform(getContext(), 4));
        Glide.with(getContext()).load(imageUrl).apply(options).error(getContext().getDrawable(R.drawable.form_image_pictures_failed)).into(videoImageview);
    }

    /**
     * Reads token and tenantCode when present; a missing key keeps the previous value, and bad
     * JSON is only printed, leaving both fields unchanged.
     */
    public void setAliyun(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("token")) {
                token = jsonObject.get("token").toString();
            }
            if (jsonObject.has("tenantCode")) {
                tenantCode = jsonObject.get("tenantCode").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAIVideBean(AIVideoBean aiVideoBean) {
        this.aiVideoBean  = aiVideoBean;
    }

    /*检测计数器*/
    private int downloadCounts = 0;
    /*轮询识别结果的最大次数,每次间隔5秒*/
    private static final int ONCE_DETECT_COUNTS_MAX = 15;

    private Handler handler = new Handler();
    /**
     * Each run sends one more poll until the counter passes the maximum. The counter goes up
     * before each delayed run: the first poll plus runs at counts 1 to 15 make 16 requests, and
     * the run at 16 gives up after about 80 seconds of waiting. A timeout shows no alert and does
     * not notify the listener.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (downloadCounts <= ONCE_DETECT_COUNTS_MAX) {
                uploadResultData(detailModel.getVideoId());
            } else {
                downloadCounts = 0;
                playVideo = "1";
                progressDialog.closeProgress();
                detailModel = new AIVideoModel();
                handler.removeCallbacks(runnable);
            }

        }
    };

    @Override
    public void onClick(View view) {
        // Thumbnail, container and play icon share one behaviour; only the delete icon differs.
        if (view == videoImageview || view == formview_photo_singlecontentlayout || view ==playClick ) {
            if ("0".equals(playVideo)) {
                listener.jumpVideoDetail(detailModel);
            } else {
                // Requires the view's context to be an Activity, or this cast throws.
                Activity activity = (Activity) getContext();
                if (TextUtils.isEmpty(maxduration)) {
                    maxduration = "30";
                }
                XwAiSdk.getInstance().skuVideoDetect(activity,htmlopentye,maxduration,new AIVideoDetectCallback() {
                    @Override
                    public void startUploadVideo(String videoPath, String thumbPath, Object progressView, FinishUploadVideo finishUploadVideo) {
                        // The video URL is handed to the SDK through finishUploadVideo before the
                        // thumbnail upload starts, so a thumbnail failure never affects the video
                        // result.
                        startTime = System.currentTimeMillis();
                        uploadAIDetectImage(videoPath,finishUploadVideo);
                        uploadAIVideoThumb(thumbPath);
                    }

                    @Override
                    public Object presentProgressView(Activity activity) {
                        // The SDK keeps this object and passes it back to dismissProgressView,
                        // whose cast depends on this return type.
                        return new ProgressDialog(activity,"上传中，请稍候");
                    }

                    @Override
                    public void dismissProgressView(Object progressView) {
                        ((ProgressDialog) progressView).closeProgress();
                    }

                    @Override
                    public void completionHandler(AIVideoDetectResult aiVideoDetectResult, AIException e) {
                        // Moves the handling onto the UI thread, because it touches views and
                        // builds dialogs.
                        activity.runOnUiThread(() -> {
                            if (e != null) {
                                ExceptionAlert.INSTANCE.show(activity,e,"");
                                // On an SDK error the thumbnail and video URL are cleared, but
                                // playVideo is left unchanged.
                                loadImageUrl(null);
                                detailModel.setVideoThumb(null);
                                detailModel.setVideoUrl(null);
                            } else {
                                if (aiVideoDetectResult == null) {
                                    ExceptionAlert.INSTANCE.show(activity,new Exception("没有获取到有效的AI识别结果"),"没有获取到有效的AI识别结果");
                                } else {
                                    // The detect data is taken to be the video id that polling
                                    // asks about; the dialog is made before the first poll so that
                                    // the response handlers can close it.
                                    detailModel.setVideoId((String) aiVideoDetectResult.getDetectData());
                                    progressDialog = new ProgressDialog(activity,"获取数据中，请稍候");
                                    uploadResultData(detailModel.getVideoId());
                                }
                            }
                        });
                    }

                    @Override
                    public String modifyDisplayDetectResult(String displayResult) {
                        // Displays the SDK's result text unchanged.
                        return displayResult;
                    }
                });
            }
        } else if (view == deletecImg) {
            // Deleting sends a fresh empty model to the host and hides the preview, so the next
            // tap records again.
            detailModel = new AIVideoModel();
            playVideo = "1";
            playClick.setVisibility(GONE);
            videoImageview.setVisibility(GONE);
            listener.uploadVideo(detailModel);
            deletecImg.setVisibility(GONE);
            errorTip.setText("");
        }
    }

    /**
     * Sends one result request. The response then stops polling as finished or failed, or
     * schedules another runnable run.
     */
    private void uploadResultData(String videoId) {
        XwAiSdk.getInstance().getVideoDetectResult(videoId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException e) {
                // A request failure resets the counter, playVideo and the model without telling
                // the listener, then shows the SDK error.
                downloadCounts = 0;
                playVideo = "1";
                handler.removeCallbacks(runnable);
                progressDialog.closeProgress();
                detailModel = new AIVideoModel();
                ExceptionAlert.INSTANCE.show((Activity) getContext(), e, "");
            }

            @Override
            public void onResponse(String response) {
                Log.d("数据请求",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status key throws JSONException and ends in the catch block below.
                    String status = jsonObject.get("status").toString();
                    // Status "10030" or an empty status is handled as finished: the result is
                    // trimmed, stored in the model and sent to the host.
                    if ("10030".equals(status) || TextUtils.isEmpty(status)) {
                        errorTip.setText("识别完成");
                        downloadCounts = 0;
                        handler.removeCallbacks(runnable);
                        progressDialog.closeProgress();
                        // Reloads the thumbnail URL that uploadAIVideoThumb stored in the model.
                        loadImageUrl(detailModel.getVideoThumb());
                        playVideo = "0";
                        playClick.setVisibility(VISIBLE);
                        videoImageview.setVisibility(VISIBLE);

                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        JSONArray frameInfo = resultObject.getJSONArray("frameInfo");

                        // Keeps only the last frame and strips its boxesInfo, so the stored result
                        // holds a single frame. An empty frameInfo makes the index -1 and throws
                        // into the catch block, which clears the finished text set above.
                        JSONObject lastFrame = frameInfo.getJSONObject(frameInfo.length()-1);
                        lastFrame.remove("boxesInfo");
                        resultObject.remove("frameInfo");

                        JSONArray lastFrameArray = new JSONArray();
                        lastFrameArray.put(0,lastFrame);
                        resultObject.put("frameInfo",lastFrameArray);

                        // resultObject is the instance nested inside jsonObject, so the frame edits
                        // above appear in this string.
                        detailModel.setDetectResult(jsonObject.toString());
                        listener.uploadVideo(detailModel);
                    } else if ("10040".equals(status) || "10050".equals(status)) {
                        playVideo = "1";
                        progressDialog.closeProgress();
                        detailModel = new AIVideoModel();
                        handler.removeCallbacks(runnable);
                        ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("出现异常，请联系管理员"), "服务出现异常，请联系管理员");
                    } else {
                        // Any other status is a pending answer: the counter goes up and the
                        // runnable polls again after 5000 ms.
                        downloadCounts++;
                        handler.postDelayed(runnable, 5000);
                    }
                } catch (JSONException e) {
                    // A parse failure, or a finished answer without result or frames, stops
                    // polling as a failed poll does: the next tap records again.
                    downloadCounts = 0;
                    handler.removeCallbacks(runnable);
                    progressDialog.closeProgress();
                    playVideo = "1";
                    errorTip.setText("");
                    detailModel = new AIVideoModel();
                    ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果");
                }
            }
        });
    }

    /**
     * The storage key is built from the same TrueTimeService value for the upload and the URL
     * lookup, so both refer to the same file. The file name is the text after the last '/', or the
     * whole path if there is none.
     */
    private void uploadAIDetectImage(String videoPath,AIVideoDetectCallback.FinishUploadVideo finishUploadVideo) {
        String time = TrueTimeService.getTrueTime();
        String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        try {
            OSSStorageService.Companion.uploadFile("", time, videoPath);
            String urlPath = OSSStorageService.Companion.getFileFullUrl("", time, fileName);
            // Drops everything from the first '?' onward, keeping only the bare object URL.
            if (urlPath.contains("?")) {
                int index = urlPath.indexOf("?");
                urlPath = urlPath.substring(0, index);
            }
            urlPath = urlPath.replace("http","https");
            // Upload time is stored in milliseconds as text: started at 1000 and ended at 4500
            // gives "3500".
            long endTime = System.currentTimeMillis();
            detailModel.setUploadTime(String.valueOf(endTime-startTime));
            detailModel.setVideoUrl(urlPath);
            // Success hands the URL to the SDK with a null error; any exception instead sends a
            // null URL with an AIException carrying its message.
            finishUploadVideo.handler(urlPath,null);
        } catch (Exception e) {
            finishUploadVideo.handler(null,new AIException(e.getMessage()));
        }
    }

    /**
     * Uses the same key scheme as the video upload but keeps the URL scheme as returned. On
     * failure the model's thumbnail stays as it was.
     */
    private void uploadAIVideoThumb(String thumbPath) {
        String time = TrueTimeService.getTrueTime();
        String fileName = thumbPath.substring(thumbPath.lastIndexOf("/") + 1);
        try {
            OSSStorageService.Companion.uploadFile("", time, thumbPath);
            String urlPath = OSSStorageService.Companion.getFileFullUrl("", time, fileName);
            if (urlPath.contains("?")) {
                int index = urlPath.indexOf("?");
                urlPath = urlPath.substring(0, index);
            }
            detailModel.setVideoThumb(urlPath);
            loadImageUrl(urlPath);
        } catch (Exception e) {

        }
    }

    /**
     * Returning true consumes the long press, so no tap follows it; the delete icon appears only
     * while a finished result is held.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == formview_photo_singlecontentlayout || view == videoImageview) {
            if ("0".equals(playVideo)) {
                deletecImg.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Override
    public void setReadonly(boolean b) {

    }

    @Override
    public FormViewData<AIVideoModel> getData() {
        // Always null; the model reaches the host through the listener's uploadVideo instead.
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * jumpVideoDetail gets the model when a finished result is tapped; uploadVideo gets it after a
     * completed detection and, as an empty model, after a delete.
     */
    public interface AIVideoUploadListener {
        void jumpVideoDetail(AIVideoModel videoModel);

        void uploadVideo(AIVideoModel videoModel);
    }

}
