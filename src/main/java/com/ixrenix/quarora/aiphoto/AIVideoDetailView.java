/*
 * Shows the result of an AI detection run on an uploaded video inside a form: a thumbnail or
 * detected image, a play button, a list of per-SKU counts and four timing lines. The constructor
 * does the setup work. It parses the model's detection JSON into aiDetectModel, and only when that
 * succeeds does it fill the list from the last frame, format the times and load the image with
 * Glide. Clicks go through onClick: the play button swaps the thumbnail for the video view and
 * plays the video, while the thumbnail opens the detected image in a separate activity when one
 * exists.
 */
package com.ixrenix.quarora.aiphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.utils.GsonUtil;
import com.ixrenix.quarora.adapter.AIVideoDetailAdapter;
import com.ixrenix.quarora.aiphoto.view.FitVideoView;
import com.ixrenix.quarora.album.ShowMergeImageActivity;
import com.ixrenix.quarora.form.model.AIVideoModel;
import com.ixrenix.quarora.form.viewmodel.AIDetectModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AIVideoDetailView extends LinearLayout implements FormViewBehavior, View.OnClickListener {

    private final ImageView thumbImg;
    private final ImageView playVideoImg;
    private final FitVideoView videoView;
    private AIDetectModel aiDetectModel;
    private AIVideoModel detailModel;

    public AIVideoDetailView(Context context, AIVideoModel model) {
        super(context);
        // A null model is replaced by an empty AIVideoModel, so detailModel is never null after
        // construction and later getter calls on it do not dereference null.
        if (null == model) {
            model = new AIVideoModel();
        }
        detailModel = model;
        LayoutInflater.from(context).inflate(R.layout.layout_aivideo_detail_view, this, true);
        videoView = findViewById(R.id.video_view);
        // The info listener can only be attached once a MediaPlayer exists, so it is installed
        // each time the video is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START; at that point the
                        // background is cleared to transparent so the first rendered frame becomes
                        // visible.
                        if (what == 3) {// 开始渲染画面
                            videoView.setBackgroundColor(0);
                        }
                        return true;
                    }
                });
            }
        });
        thumbImg = findViewById(R.id.img_thumb);
        thumbImg.setOnClickListener(this);
        playVideoImg = findViewById(R.id.img_play_start);
        playVideoImg.setOnClickListener(this);
        // The detection result is a JSON string whose "result" field holds the AIDetectModel JSON.
        // That field is serialized back to text and handed to GsonUtil. A missing field or
        // malformed text throws JSONException, which is caught here, leaving aiDetectModel null.
        if (model.getDetectResult() != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(model.getDetectResult());
                aiDetectModel = GsonUtil.gsonToBean(jsonObject.get("result").toString(), AIDetectModel.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TextView uploadTime = findViewById(R.id.tv_upload_time);
        TextView parsTime = findViewById(R.id.tv_pars_time);
        TextView downloadTime = findViewById(R.id.tv_download_time);
        TextView uploadTime2 = findViewById(R.id.tv_result_upload_time);
        List<AIDetectModel.FrameInfoBean.SkuCountBean> bean = null;
        // When parsing did not produce a model, the list, timing texts and thumbnail are all left
        // as the layout defines them.
        if (aiDetectModel !=null) {
             // Only the last frame's SKU counts are listed; an empty frame list gives the adapter
             // an empty list rather than an index error.
             bean = aiDetectModel.getFrameInfo().isEmpty() ? new ArrayList<>()
                     : aiDetectModel.getFrameInfo().get(aiDetectModel.getFrameInfo().size() - 1).getSkuCount();
            RecyclerView recyclerView = findViewById(R.id.recyclerView_detail);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            AIVideoDetailAdapter adapter = new AIVideoDetailAdapter(R.layout.recycler_video_detail_item, bean);
            recyclerView.setAdapter(adapter);
            if (TextUtils.isEmpty(model.getUploadTime())) {
                setTextValue(uploadTime, "视频上传时间：", "00.00s");
            } else {
                // The stored upload time is read as milliseconds and only the seconds within the
                // current minute are kept, with a fixed ".00" suffix: "75400" gives 75400 % 60000
                // = 15400, then 15400 / 1000 = 15, shown as "15.00s". Text that is not a number
                // makes Long.parseLong throw NumberFormatException out of the constructor.
                setTextValue(uploadTime, "视频上传时间：", Long.parseLong(model.getUploadTime()) % 60000 / 1000 + ".00s");
            }
            setTextValue(parsTime, "视频解析时间：", countTime(aiDetectModel.getUsedTime().getProcessTime()) + "s");
            setTextValue(downloadTime, "视频下载时间：", countTime(aiDetectModel.getUsedTime().getDownloadTime()) + "s");
            setTextValue(uploadTime2, "结果上传时间：", countTime(aiDetectModel.getUsedTime().getUploadTime()) + "s");
            RequestOptions options = new RequestOptions();
            String load_url = "";
            // When detection produced an image, the video view and play button are hidden and the
            // thumbnail shows that image, so only the image path stays reachable from this view.
            // Otherwise the video thumbnail is shown and the play button stays available.
            if (!TextUtils.isEmpty(aiDetectModel.getImageUrl())) {
                videoView.setVisibility(GONE);
                playVideoImg.setVisibility(GONE);
                Glide.with(getContext())
                        .load(!TextUtils.isEmpty(aiDetectModel.getImageUrl()) ? aiDetectModel.getImageUrl() : load_url)
                        .apply(options.placeholder(getContext().getDrawable(R.drawable.form_image_pictures_failed)).error(getContext().getDrawable(R.drawable.form_image_pictures_failed)).dontAnimate())
                        .into(thumbImg);
            } else {
                Glide.with(getContext())
                        .load(!TextUtils.isEmpty(model.getVideoThumb()) ? model.getVideoThumb() : load_url)
                        .apply(options.placeholder(getContext().getDrawable(R.drawable.form_image_pictures_failed)).error(getContext().getDrawable(R.drawable.form_image_pictures_failed)).dontAnimate())
                        .into(thumbImg);
            }
        }
    }

    /**
     * Draws the label in the default style and renders the value in bold dark grey. Both spans
     * start at the end of the label and cover the rest of the text, so for "视频解析时间：" + "1.23s"
     * only "1.23s" is styled.
     */
    private void setTextValue(TextView textView, String fixedValue, String changeValue) {
        SpannableString sp = new SpannableString(fixedValue + changeValue);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), fixedValue.length(),
                sp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(styleSpan, fixedValue.length(), fixedValue.length() + changeValue.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sp);
    }

    /**
     * new BigDecimal(double) keeps the double's exact binary value before half-up rounding to two
     * places. So 2.5 gives "2.50", but 1.005, which is stored as 1.00499999…, gives "1.00".
     */
    private String countTime(double originTime) {
        return new BigDecimal(originTime).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toString();
    }

    @Override
    public FormViewData getData() {
        return null;
    }

    @Override
    public View getView() {
        // The view registers itself as the form component's view.
        return this;
    }

    @Override
    public void refresh(FormViewData formViewData) {
    }

    @Override
    public void setReadonly(boolean readonly) {
    }

    @Override
    public void onClick(View v) {
        // Both the play button and the thumbnail use this single listener, which tells them apart
        // by view id.
        if (v.getId() == R.id.img_play_start) {
            playVideo();
        } else if (v.getId() == R.id.img_thumb) {
            // The thumbnail opens the full image only when detection supplied an image URL; in the
            // video case a tap on it does nothing.
            if (aiDetectModel == null || TextUtils.isEmpty(aiDetectModel.getImageUrl())) {
                return;
            }
            Intent intent = new Intent(getContext(), ShowMergeImageActivity.class);
            intent.putExtra("loadUrl", aiDetectModel.getImageUrl());
            getContext().startActivity(intent);
        }
    }

    private void playVideo() {
        // Both error branches cast the context to Activity for the alert, so this view must be
        // created with an Activity context.
        if (detailModel == null || aiDetectModel == null) {
            ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("视频不存在!"), "视频不存在!");
            return;
        }
        // Playback requires both the detection upload URL and the model's video URL to be
        // non-empty.
        if (TextUtils.isEmpty(aiDetectModel.getUploadUrl()) || TextUtils.isEmpty(detailModel.getVideoUrl())) {
            ExceptionAlert.INSTANCE.show((Activity) getContext(), new Exception("视频不存在!"), "视频不存在!");
            return;
        }
        playVideoImg.setVisibility(GONE);
        thumbImg.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        // Because the earlier check guarantees a non-empty upload URL, this choice always resolves
        // to aiDetectModel.getUploadUrl().
        Uri uri = Uri.parse(TextUtils.isEmpty(aiDetectModel.getUploadUrl()) ? detailModel.getVideoUrl() : aiDetectModel.getUploadUrl());
        videoView.setScrollContainer(true);
        videoView.requestFocus();
        // When playback finishes, the play button returns with a replay icon; tapping it runs
        // playVideo again, which resets the URI and plays the video from the start while the
        // thumbnail stays hidden.
        videoView.setOnCompletionListener(mediaPlayer -> {
            playVideoImg.setVisibility(VISIBLE);
            playVideoImg.setImageResource(R.drawable.icon_replay);
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }
}
