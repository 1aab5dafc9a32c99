/*
 * Shows a full-screen, title-less dialog that previews one image and offers to share it.
 * `onCreate` binds the views and reads the `imagePath` extra, loads that path into the preview
 * with Glide, and only then attaches the shared click listener. The listener sends the path to
 * WeChat chat or Moments through `WXShareManager`, then finishes the activity. A tap on any other
 * view just finishes it.
 */
package com.ixrenix.apaas.vm.scene.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;

public class ShareDialogActivity extends Activity {


    private LinearLayout dialogClose;
    private ImageView dialogImage;
    private LinearLayout wechat;
    private LinearLayout wechatmoments;
    private LinearLayout album;

    private String imagePath;
    /**
     * A single listener serves all four clickable views and switches on the clicked view's id; if
     * `imagePath` is empty, the click is ignored and the screen stays open.
     */
    private OnSafeClickListener onSafeClickListener = new OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (TextUtils.isEmpty(imagePath)) return;
            // `false` selects a chat session and `true` selects Moments; sharing runs on its own
            // thread, so `finish` runs immediately without waiting for it.
            if (id == R.id.share_wechat) {
                WXShareManager.getInstance(ShareDialogActivity.this).sharePictureToWX(imagePath, WXShareManager.SHARE_IMAGE_PATH, false);
                finish();
            } else if (id == R.id.share_wechat_moments) {
                WXShareManager.getInstance(ShareDialogActivity.this).sharePictureToWX(imagePath, WXShareManager.SHARE_IMAGE_PATH, true);
                finish();
            } else if (id == R.id.share_dialog_close) {
                finish();
            } else {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action_share);
        // From Lollipop on, the layout extends under a transparent status bar, which gives the
        // dialog its full-screen look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initView();
        // With no intent there is nothing to share, so a toast is shown and the activity closes.
        if (getIntent() == null) {
            TipDialog.Companion.showToast("未获取到分享内容，请重试", this);
            finish();
            return;
        }

        imagePath = getIntent().getExtras().getString("imagePath");
        // Returns before `initData`, so in this case no view gets a click listener and the preview
        // stays empty.
        if (TextUtils.isEmpty(imagePath))
            return;

        // Glide is given the application context rather than the activity.
        Glide.with(getApplicationContext()).load(imagePath).into(dialogImage);
        initData();
    }

    private void initView() {
        dialogClose = findViewById(R.id.share_dialog_close);
        dialogImage = findViewById(R.id.share_dialog_image);
        wechat = findViewById(R.id.share_wechat);
        wechatmoments = findViewById(R.id.share_wechat_moments);
        album = findViewById(R.id.share_album);
    }

    private void initData() {
        wechat.setOnClickListener(onSafeClickListener);
        wechatmoments.setOnClickListener(onSafeClickListener);
        album.setOnClickListener(onSafeClickListener);
        dialogClose.setOnClickListener(onSafeClickListener);
    }

}
