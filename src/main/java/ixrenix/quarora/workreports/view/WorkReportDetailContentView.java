/*
 * Builds the main card of a work report: type icon, avatar, name, time, summary and plan, all
 * filled once from the model passed to the constructor. The constructor inflates the layout into
 * this view and then calls init, which looks up the child views and binds the model. The avatar is
 * read from a JSON string and loaded through ImageLoader, with a default image when the data is
 * missing or unreadable.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDetailContentView extends LinearLayout {

    private ImageView detailType;
    private ImageView detailAvator;
    private TextView detailName;
    private TextView detailTime;
    private TextView detailSummary;
    private TextView detailPlan;
    private WorkReportDeatailAddView addView;
    private WorkReportDetailCommentView commentView;
    /**
     * Read from QuaroraPhotoModuleManager when the view is created; if it is null, init shows the
     * default avatar instead of loading.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private ImageUri imageUri = new ImageUri();
    private Context context;
    LinearLayout addLayout,commentLayout;

    public WorkReportDetailContentView(Context context, WorkReportDetailModel model){
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_content,this,true);
        init(model);
    }

    private void init(WorkReportDetailModel model){
        detailType = findViewById(R.id.reportdetail_type);
        detailAvator = findViewById(R.id.reportdetail_avator);
        detailName = findViewById(R.id.reportdetail_name);
        detailTime = findViewById(R.id.reportdetail_time);
        detailSummary = findViewById(R.id.reportdetail_summary);
        detailPlan = findViewById(R.id.reportdetail_plan);

        // Both the model's type and the daily, weekly and monthly labels are translated before
        // comparing, so a match holds in any language; any other type leaves the icon untouched.
        if (MultiLanguageKt.translate(model.getDetailType()).equals(MultiLanguageKt.translate("日报"))){
            detailType.setImageResource(R.drawable.reportdetail_daily);
        } else if (MultiLanguageKt.translate(model.getDetailType()).equals(MultiLanguageKt.translate("周报"))){
            detailType.setImageResource(R.drawable.reportdetail_weekly);
        } else if (MultiLanguageKt.translate(model.getDetailType()).equals(MultiLanguageKt.translate("月报"))){
            detailType.setImageResource(R.drawable.reportdetail_monthly);
        }

        if (photoDownloader != null && model.getDetailAvator() != null) {
            try {
                // The avatar field holds a JSON array, and only the first object's source and
                // datetime are used. An empty array or bad JSON throws JSONException and falls
                // back to the default avatar.
                JSONArray body_array = new JSONArray(model.getDetailAvator());
                JSONObject object = body_array.getJSONObject(0);
                imageUri.fileName = object.optString("source");
                imageUri.createtime = object.optString("datetime");
                downloadAvatar(context, imageUri, detailAvator);
            } catch (JSONException e) {
                e.printStackTrace();
                detailAvator.setImageResource(R.drawable.bar_avatar_w);
            }
        }else {
            detailAvator.setImageResource(R.drawable.bar_avatar_w);
        }

        detailName.setText(model.getDetailName());
        // The time prefix is fixed text and, unlike the type labels, is not translated.
        detailTime.setText("所属时间:" + model.getDetailCreateTime());
        detailSummary.setText(model.getDetailSummary());
        detailPlan.setText(model.getDetailPlan());

    }

    private void downloadAvatar(Context context, ImageUri imageUri, ImageView imageView) {
        // Center-crop is set before loading so the downloaded image fills the avatar view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }
}
