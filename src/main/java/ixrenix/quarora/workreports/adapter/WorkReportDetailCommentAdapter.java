/*
 * Shows a comment list in a ListView-style adapter: each row gets an avatar, commenter name,
 * comment time and text. The avatar field holds a JSON array whose first object supplies a source
 * file name and a datetime; these fill a shared ImageUri that is handed to ImageLoader. A missing
 * downloader, a missing avatar or malformed JSON falls back to the bar_avatar_w drawable. Row
 * views are recycled through a tagged ViewHolder.
 */
package ixrenix.quarora.workreports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;
import ixrenix.quarora.workreports.util.DateUtil;

/**
 *描述：岗位微离报详情评论<br>
 */
public class WorkReportDetailCommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<WorkReportDetailModel.detailComment> commentList;

    /**
     * Taken from the photo module once per adapter; when it is null every row shows the default
     * avatar instead of loading one.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * One ImageUri is reused for all rows; its fields are overwritten for each row just before it
     * is passed to the loader.
     */
    private ImageUri imageUri = new ImageUri();

    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();


    public WorkReportDetailCommentAdapter(List<WorkReportDetailModel.detailComment> commentList, Context context){
        this.commentList = commentList;
        this.context = context;
    }

    @Override
    public WorkReportDetailModel.detailComment getItem(int i) {
        return commentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkReportDetailModel.detailComment detailComment = commentList.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_workreport_detail_commentitem, parent,false);
            holder.commentAvator = convertView.findViewById(R.id.comment_avator);
            holder.commentName = convertView.findViewById(R.id.comment_name);
            holder.commentTime = convertView.findViewById(R.id.comment_time);
            holder.commentText = convertView.findViewById(R.id.comment_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (photoDownloader != null && detailComment.getCommentAvator() != null) {
            try {
                // An empty array makes getJSONObject(0) throw JSONException, which lands in the
                // fallback below, as does text that isn't a JSON array.
                JSONArray array = new JSONArray(detailComment.getCommentAvator());
                JSONObject object = array.getJSONObject(0);
                // Missing keys don't throw here, since optString is used, so such entries still
                // reach the loader.
                imageUri.fileName = object.optString("source");
                imageUri.createtime = object.optString("datetime");
                downloadAvatar(context,imageUri,holder.commentAvator);
            } catch (JSONException e) {
                e.printStackTrace();
                holder.commentAvator.setImageResource(R.drawable.bar_avatar_w);

            }
        } else {
            // Rows with no avatar value, or when no downloader is set, get the default avatar
            // directly without touching ImageLoader.
            holder.commentAvator.setImageResource(R.drawable.bar_avatar_w);
        }

        holder.commentName.setText(detailComment.getCommentName());
        holder.commentTime.setText(DateUtil.paseStamp2Date(detailComment.getCommentTime(),"yyyy-MM-dd HH:mm"));
        holder.commentText.setText(detailComment.getCommentText());
        return convertView;
    }

    private void downloadAvatar(Context context, ImageUri uri, ImageView imageView) {
        ImageLoader.INSTANCE.setImageIntoView(uri,imageView,null,context.getDrawable(R.drawable.bar_avatar_w));
    }



    private class ViewHolder{
        ImageView commentAvator;
        TextView commentName;
        TextView commentTime;
        TextView commentText;
    }
}
