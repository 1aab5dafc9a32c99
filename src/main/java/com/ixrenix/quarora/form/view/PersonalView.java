/*
 * Personal-profile page built as a LinearLayout that also acts as a form view over a string map.
 * The two-argument constructor inflates the layout, fills the account text fields from UserInfo
 * and, when online, loads the stored avatar; refresh with form data later updates the points label
 * and the avatar. Tapping the avatar label opens a camera-or-album choice, and the picture that
 * comes back goes through handlePhoto, which compresses it to a new file and hands an AvatarInfo
 * to the UploadAvatarListener. The upload itself is left to that listener.
 */
package com.ixrenix.quarora.form.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.Constant;
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.ImageURI;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.service.ImageMerchant;
import com.ixrenix.quarora.form.model.entity.AvatarInfo;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalView extends LinearLayout implements FormViewBehavior<Map<String, String>>, View.OnClickListener {
    private ImageView backView;
    private ImageView avatarView;
    private TextView modifyAvatarView;
    private TextView modifyPwd;
    private TextView tvPoints;
    /**
     * Receives each new avatar built by handlePhoto; it is set only by the two-argument
     * constructor and is called without a null check.
     */
    private UploadAvatarListener uploadAvatarListener;

    /**
     * Inflates nothing and looks up no views, so the view fields stay null and refresh and the
     * avatar methods would hit null fields; the two-argument constructor is the one that builds
     * the page.
     */
    public PersonalView(Context context) {
        super(context);
    }

    public PersonalView(Context context, UploadAvatarListener listener) {
        super(context);
        uploadAvatarListener = listener;
        // Inflating with attachToRoot true must come before initView, since every findViewById
        // call searches inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.page_personal, this, true);
        initView();
        initData();
        // Constant.isOnline gates the avatar download; offline, no download is attempted and the
        // avatar view keeps its layout image.
        if (Constant.isOnline) {
            refresh();
        }
    }


    private void initData() {
        // Reads the account without the null check that refresh does; getPhoneNumber fills both
        // the mobile and the phone field.
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        TextView tvPersonalName = findViewById(R.id.tv_personal_name);
        tvPersonalName.setText(accountInfo.getUserInfoName());
        TextView tvPersonalMobile = findViewById(R.id.tv_personal_mobile);
        tvPersonalMobile.setText(accountInfo.getPhoneNumber());
        TextView tvPersonalEnter = findViewById(R.id.tv_personal_enter);
        tvPersonalEnter.setText(accountInfo.getTenantName());
        TextView tvPersonalBranch = findViewById(R.id.tv_personal_branch);
        tvPersonalBranch.setText(accountInfo.getOrgName());
        TextView tvPersonalPhone = findViewById(R.id.tv_personal_phone);
        tvPersonalPhone.setText(accountInfo.getPhoneNumber());
    }

    private void initView() {
        backView = findViewById(R.id.image_personal_back);
        avatarView = findViewById(R.id.image_avatar);
        modifyAvatarView = findViewById(R.id.image_personal_avatar);
        modifyPwd = findViewById(R.id.tv_modify_pwd);
        tvPoints = findViewById(R.id.tv_points);
        modifyPwd.setClickable(false);
        backView.setOnClickListener(this);
        modifyAvatarView.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        ((TextView)findViewById(R.id.textView10)).setText(MultiLanguageKt.translate("个人信息"));
        modifyAvatarView.setText(MultiLanguageKt.translate("修改头像"));
        ((TextView)findViewById(R.id.personal_name)).setText(MultiLanguageKt.translate("姓名"));
        ((TextView)findViewById(R.id.personal_enter)).setText(MultiLanguageKt.translate("公司"));
        ((TextView)findViewById(R.id.tv_title_personal_branch)).setText(MultiLanguageKt.translate("营销组织"));
        ((TextView)findViewById(R.id.personal_phone)).setText(MultiLanguageKt.translate("手机号码"));
        ((TextView)findViewById(R.id.personal_points)).setText(MultiLanguageKt.translate("积分"));
        ((TextView)findViewById(R.id.tv_title_personal_code)).setText(MultiLanguageKt.translate("修改密码"));
    }


    @Override
    public FormViewData<Map<String, String>> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean b) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_personal_back:
                ((Activity) getContext()).finish();
                break;
            case R.id.image_personal_avatar:
                showChoice();
                break;
            case R.id.tv_modify_pwd:
                Intent intent = new Intent(getContext(), ModifyPwdActivity.class);
                getContext().startActivity(intent);
                break;
        }
    }

    public void refresh() {
        // Resetting to the placeholder first means a null account, or one without photo data,
        // shows the default image rather than an earlier avatar.
        avatarView.setImageResource(R.drawable.bar_avatar_w);
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        if (accountInfo == null) {
            return;
        }

        // component1 and component2 are the Kotlin data-class accessors of the photo pair, used as
        // source and datetime; both must be non-empty before a download is tried.
        String source = accountInfo.getPhoto().component1();
        String datetime = accountInfo.getPhoto().component2();
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(datetime)) {
            ImageURI imageURI = ImageURI.Companion.from(source, datetime);
            downloadAvatar(imageURI);
        }
    }

    @Override
    public void refresh(FormViewData<Map<String, String>> formViewData) {
        // Only the "points" and "photo" keys are read; other keys are ignored, and a missing key
        // leaves that part of the page as it was.
        Map<String, String> map = formViewData.getValue();
        if (map.containsKey("points")) {
            String points = map.get("points");
            // A null or empty points value clears the label rather than showing the text null.
            tvPoints.setText(TextUtils.isEmpty(points) ? "" : points);
        }
        if (map.containsKey("photo")) {
            // The raw photo string is wrapped in a fresh AvatarInfo so loadAvatar can parse it.
            AvatarInfo avatarInfo = new AvatarInfo();
            avatarInfo.setPhoto(map.get("photo"));
            loadAvatar(avatarInfo);
        }
    }

    /**
     * 加载头像
     *
     * @param avatarInfo
     */
    private void loadAvatar(AvatarInfo avatarInfo) {
        // A null or empty photo string does nothing and leaves the current image.
        if (!TextUtils.isEmpty(avatarInfo.getPhoto())) {
            try {
                // Expects a JSON array string whose first object carries source and datetime, such
                // as [{"source":"x","datetime":"y"}]; optString yields an empty string for a
                // missing key instead of throwing.
                JSONArray array = new JSONArray(avatarInfo.getPhoto());
                JSONObject obj = array.getJSONObject(0);
                String source = obj.optString("source");
                String datetime = obj.optString("datetime");
                ImageURI imageURI = ImageURI.Companion.from(source, datetime);
                downloadAvatar(imageURI);
            } catch (JSONException e) {
                // Malformed JSON, or an empty array where getJSONObject(0) throws, falls back to
                // the placeholder and closes any progress dialog ApaasUtils has open.
                e.printStackTrace();
                avatarView.setImageResource(R.drawable.bar_avatar_w);
                ApaasUtils.dismissProgressDialog();
            }
        }

    }


    private void downloadAvatar(final ImageURI imageURI) {
        // Both Glide caches are switched off, so every call fetches the image again and an avatar
        // replaced under the same URI is not served from cache; bar_avatar_w is passed to
        // ImageMerchant as the fallback drawable.
        RequestOptions myOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageMerchant.setImageIntoView(imageURI, avatarView, myOptions, getContext().getDrawable(R.drawable.bar_avatar_w));
    }


    private void showChoice() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        // Item order fixes the which index below: 0 is the camera entry and 1 the album entry.
        String[] items = {MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.person_page_camera)), MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.person_page_album))};
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any index other than 0 is treated as the album.
                if (which == 0) {
                    modifyAvatarFromCamera();
                } else {
                    modifyAvatarFromAlbum();
                }
            }
        });
        alertDialog.show();
    }

    private void modifyAvatarFromCamera() {

        // A random UUID name keeps each capture from overwriting an earlier one in
        // PathConstant.IMAGEPATH.
        String fileName = UUID.randomUUID().toString() + ".png";

        String localPath = PathConstant.IMAGEPATH;

        QuaroraPhotoService.camera(getContext(), fileName, localPath, new OnCameraListener() {
            @Override
            public void onCamera(ImageUri imageUri) {
                handlePhoto(imageUri);
            }
        });
    }

    private void handlePhoto(ImageUri imageUri) {
        // The compressed copy gets its own UUID name, separate from the source file, and this
        // name, not the source's, goes into the photo string and the file name.
        String fName = UUID.randomUUID().toString() + ".png";
        String localPath = FilePathUtilKt.appendPathComponet(PathConstant.IMAGEPATH, fName);
        QuaroraPhotoService.compress(imageUri.localPath, localPath, 100);

        AvatarInfo avatarInfo = new AvatarInfo();
        // getAccountInfo is assumed non-null here.
        avatarInfo.setUserinfoid(UserInfo.Companion.getAccountInfo().getUserInfoID());
        avatarInfo.setTime(TrueTimeService.getTrueTime());
        // The same time value is stored on the AvatarInfo and embedded in the photo string, so
        // both carry one timestamp.
        String photo = ApaasUtils.constructPicInfo(fName, avatarInfo.getTime());
        avatarInfo.setPhoto(photo);
        avatarInfo.setFileName(fName);
        avatarInfo.setLocalAvatarPath(localPath);
        // Uploading and showing the new picture are the listener's job; this view does not refresh
        // itself here.
        uploadAvatarListener.onUpload(avatarInfo);

    }

    private String[] getMLTexts() {
        // Translated texts handed as one array to the album picker; the keys keep their \(var)
        // placeholders untouched.
        return new String[]{
                MultiLanguageKt.translate("相册目录"),
                MultiLanguageKt.translate("未能获取读取相册权限"),
                MultiLanguageKt.translate("最多能选择\\(var)张图片"),
                MultiLanguageKt.translate("完成"),
                MultiLanguageKt.translate("完成(\\(var))"),
                MultiLanguageKt.translate("选择照片"),
                MultiLanguageKt.translate("已选择\\(var) / \\(var)"),
                MultiLanguageKt.translate("你最多只能同时选择\\(var)张照片")
        };
    }

    private void modifyAvatarFromAlbum() {


        QuaroraPhotoService.album(getContext(), getMLTexts(), true, 1, new OnAlbumListener() {
            @Override
            public void onAlbum(List<ImageUri> list) {
                // Only the first picked image is used; list.get(0) throws if the picker returns an
                // empty list.
                ImageUri imageUri = list.get(0);
                handlePhoto(imageUri);
            }


        });
    }


    /**
     * Callback for a newly chosen avatar; the AvatarInfo carries the user id, time, photo string,
     * file name and local path of the compressed file.
     */
    public interface UploadAvatarListener {
        void onUpload(AvatarInfo avatarInfo);
    }


}
