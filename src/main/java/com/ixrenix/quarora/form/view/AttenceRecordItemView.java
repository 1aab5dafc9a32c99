/*
 * Builds one detail row for a single sign record: an icon chosen by sign type, the translated type
 * with its time, a status badge, location and remark lines, and the first attached photo. setData
 * fills the text, then parses the record's photo JSON into a shared ImageUri field and loads the
 * thumbnail. Tapping the thumbnail opens the photo viewer with that same field. hideTopLine and
 * hideBottomLine let the owning list trim the connector lines at the ends.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttenceRecordItemView extends LinearLayout {

    public ImageView statusIcon;
    public TextView typeView;
    public TextView statusView;
    public TextView addressView;
    public TextView remarkView;
    public ImageView photoView;
    private View divider;
    private View topLineView;
    private View bottomLineView;
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * Written by setData and read by the click listener at tap time, so the viewer shows whatever
     * setData last stored here.
     */
    private ImageUri imageUri = new ImageUri();


    public AttenceRecordItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_sign_detail_record, this, true);

        statusIcon = findViewById(R.id.sign_img_title);
        typeView = findViewById(R.id.sign_tv_title);
        statusView = findViewById(R.id.sign_tv_sub_title);
        addressView = findViewById(R.id.sign_tv_address);
        remarkView = findViewById(R.id.sign_tv_remark);
        photoView = findViewById(R.id.sign_img_pic);
        divider = findViewById(R.id.sign_detail_record_divider);
        topLineView = findViewById(R.id.img_line_top);
        bottomLineView = findViewById(R.id.img_line_bottom);

        photoView.setOnClickListener(view -> {
                    QuaroraPhotoService.show(context, imageUri, true, null);
                }
        );

    }

    public void setData(AttenceEntity.SignRecord record) {

        // Any type other than the sign-up resource string, including null, gets the sign-out icon.
        if (StringUtil.isEquals(record.getSignType(), ApaasUtils.getResourcesString(R.string.attence_sign_up))) {
            statusIcon.setImageResource(R.drawable.ic_title_sign_up);
        } else {
            statusIcon.setImageResource(R.drawable.ic_title_sign_out);
        }

        typeView.setText(MultiLanguageKt.translate(record.getSignType()) + " " + record.getSignDateTime());
        statusView.setText(MultiLanguageKt.translate(record.getSignStatus()));
        if (StringUtil.isBlank(record.getSignStatus())) {
            statusView.setVisibility(GONE);
        }

        // Only the exact status literal gets white text on the highlighted background with 3dp by
        // 1dp padding; other statuses keep the layout's styling.
        if (StringUtil.isEquals(record.getSignStatus(), "正常")) {
            statusView.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
            statusView.setBackgroundResource(R.drawable.bg_attence_normalstatus_selector);
            statusView.setPadding(DisplayUtil.dp2px(3f), DisplayUtil.dp2px(1f), DisplayUtil.dp2px(3f), DisplayUtil.dp2px(1f));
        }

        addressView.setText(MultiLanguageKt.translate("定位") + "：" + record.getAddress());
        remarkView.setText(MultiLanguageKt.translate("备注") + "：" + record.getRemark());


        try {

            // A photo is used only if the value is non-null, non-empty and parses to a non-empty
            // JSON array; otherwise the method returns before loading anything.
            if (record.getTakePhoto() != null && !record.getTakePhoto().equals("") && new JSONArray(record.getTakePhoto()).length() > 0) {

                JSONArray photoArray = new JSONArray(record.getTakePhoto());
                // Only the first photo is shown; a missing source or datetime key becomes an empty
                // string through optString.
                JSONObject json = photoArray.getJSONObject(0);

                imageUri.fileName = json.optString("source");
                imageUri.createtime = json.optString("datetime");

            } else {//사진이 없다면
                return;
            }

        } catch (JSONException e) {
            // Malformed photo JSON is logged and the row is left without a loaded photo.
            e.printStackTrace();
            return;
        }


        loadPhoto(record);


    }

    private void loadPhoto(AttenceEntity.SignRecord record) {
        // Memory and disk caching are both turned off, so each bind fetches the image again.
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Context context = ApplicationContext.Companion.getContext();
                ImageLoader.INSTANCE.setImageIntoView(imageUri, photoView, options,
                        context.getDrawable(com.ixrenix.apaas.vm.R.drawable.selector_rect_stroke_white)
                );
    }

    public void hideTopLine() {

        // Recolours the line white rather than hiding it, so the row keeps its size and alignment.
        topLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
    }


    public void hideBottomLine() {

        // Meant for the last row: besides recolouring the line, it removes the divider under the
        // row.
        bottomLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
        divider.setVisibility(View.GONE);

    }


}
