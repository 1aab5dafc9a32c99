/*
 * Binds work report items to RecyclerView rows through BaseQuickAdapter's convert hook. Each row
 * gets a type icon chosen by comparing the translated report type with the translated daily,
 * weekly and monthly labels, an avatar decoded from the first object of a JSON array with a
 * default image on any failure, and the name, organisation path, summary and times. The
 * organisation path is shortened to its last three slash-separated parts and its slashes are shown
 * as '>'.
 */
package ixrenix.quarora.workreports.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportModel;
import ixrenix.quarora.workreports.util.DateUtil;

/**
 * 描述：岗位微了报列表的RecyclerView适配器<br>
 */
public class WorkReportRecyclerViewAdapter extends BaseQuickAdapter<WorkReportModel, BaseViewHolder> {

    private Context context;

    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private ImageUri imageUri = new ImageUri();

    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();

    public WorkReportRecyclerViewAdapter(Context context, int layoutResId, List<WorkReportModel> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkReportModel item) {
        //汇报类型
        if (MultiLanguageKt.translate(item.getReportType()).equals(MultiLanguageKt.translate("日报"))) {
            helper.setImageResource(R.id.report_type_img, R.drawable.workreporttype_daily);
        } else if (MultiLanguageKt.translate(item.getReportType()).equals(MultiLanguageKt.translate("周报"))) {
            helper.setImageResource(R.id.report_type_img, R.drawable.workreporttype_weekly);
        } else if (MultiLanguageKt.translate(item.getReportType()).equals(MultiLanguageKt.translate("月报"))) {
            helper.setImageResource(R.id.report_type_img, R.drawable.workreporttype_monthly);
        }
        helper.setText(R.id.report_createtime, item.getReportCreateTime());
        if (photoDownloader != null && item.getReportAvator() != null) {
            try {
                JSONArray array = new JSONArray(item.getReportAvator());
                JSONObject object = array.getJSONObject(0);
                imageUri.fileName = object.optString("source");
                imageUri.createtime = object.optString("datetime");
                downloadAvatar(context, imageUri, (ImageView) helper.getView(R.id.report_avator));
            } catch (JSONException e) {
                e.printStackTrace();
                helper.setImageResource(R.id.report_avator, R.drawable.bar_avatar_w);
            }
        } else {
            helper.setImageResource(R.id.report_avator, R.drawable.bar_avatar_w);
        }

        helper.setText(R.id.report_name, item.getReportName());
        helper.setText(R.id.report_organ, changeFullname(item.getReportOrgan(), '/'));
        helper.setText(R.id.report_summary, item.getReportSummary());
        // report_createtime shows the model's string as is, while report_updatetime is built from
        // getReportRealCreateTime formatted as yyyy-MM-dd HH:mm.
        helper.setText(R.id.report_updatetime, DateUtil.paseStamp2Date(item.getReportRealCreateTime(), "yyyy-MM-dd HH:mm"));
    }

    private void downloadAvatar(Context context, ImageUri uri, ImageView imageView) {
        // CENTER_CROP is set before loading so the image fills the avatar view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(uri, imageView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * 职位全名处理
     */
    private String changeFullname(String oldname, char key) {
        // With three or more '/' the name is cut to the text after the (count-2)th slash, i.e. its
        // last three segments: "a/b/c/d/e" has 4 slashes, targetPosition returns 4, substring
        // gives "c/d/e" and the result is "c>d>e"; "a/b" stays whole and becomes "a>b".
        String newFullname;
        String removeName;
        int countStr = countStr(oldname, key);//（/）的个数
        if (countStr >= 3) {
            int cuts = targetPosition(oldname, key, countStr);
            removeName = oldname.substring(cuts);
            newFullname = removeName;
        } else {
            newFullname = oldname;
        }
        newFullname = newFullname.replaceAll("/", ">");
        return newFullname;
    }

    /**
     * 删除职位全名/前面的信息的子串的起始位置
     */
    private int targetPosition(String str, char key, int count) {
        // cursor counts every character examined including the matching one, so on break it is the
        // index just past the (count-2)th key; with 3 keys in "a/b/c/d" it stops at the first
        // slash and returns 2.
        int cursor = 0;
        int flag = 0;
        for (int i = 0; i < str.length(); i++) {
            cursor++;
            if (str.charAt(i) == key) {
                flag++;
                if (flag == count - 2) {
                    break;
                }
            }
        }
        return cursor;
    }

    //统计（/）个数
    private int countStr(String str, char key) {
        // Counts occurrences of key by a linear scan; an empty string gives 0.
        int j = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == key) {
                j++;
            }
        }
        return j;
    }
}
