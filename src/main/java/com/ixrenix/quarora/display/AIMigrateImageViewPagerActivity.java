/*
 * Full-screen image gallery that shows a list of ImageUri items from the launching intent in an
 * AIMigrateImageViewPager and serves as that pager's data callback. The uris list is the shared
 * state: the callback reads it for page count, loading, tags and index lookup, and the delete
 * button removes from it and then reloads the pager. Overlay controls fade in on any touch and
 * fade out again when a timer ends; the timer also shows the delete button unless the screen is
 * read-only. A long press offers to save the shown bitmap to the device gallery on a background
 * thread.
 */
package com.ixrenix.quarora.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIImageUriParams;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: ImageViewPager
 */
public class AIMigrateImageViewPagerActivity extends AppCompatActivity {
    /**
     * Intent extra keys: IMAGEURIPARAMS carries a serializable AIImageUriParams, DEFAULTPOSITION
     * the starting page index (default 0), and READONLY whether deleting is hidden (default
     * false).
     */
    public static final int    REQUEST_CROP     = 0;
    public static final String IMAGEURIPARAMS   = "ImageUriParams";
    public static final String DEFAULTPOSITION  = "defaultPosition";
    public static final String READONLY         = "ReadOnly";
    private AIMigrateImageViewPager viewPager;
    private LinearLayout    backContainer;
    private TextView        pageIndex;
    private View            btn_delete;
    private List<? extends ImageUri> uris;
    private int  defaultPosition;
    private boolean         readonly;
    private List<Integer>   editPositions = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ai_migrate_prewview);
        RelativeLayout container = findViewById(R.id.container);
        container.setBackgroundColor(getResources().getColor(R.color.bg_black));
        AIImageUriParams params = (AIImageUriParams) getIntent().getSerializableExtra(IMAGEURIPARAMS);
        defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0);
        readonly = getIntent().getBooleanExtra(READONLY, false);
        viewPager = findViewById(R.id.ai_image_prewview_viewpager);
        btn_delete = findViewById(R.id.image_prewview_delete);
        backContainer = findViewById(R.id.image_prewview_backcontainer);
        // The overlay starts fully transparent and only appears once a touch goes through
        // dispatchTouchEvent.
        backContainer.setAlpha(0f);
        pageIndex = findViewById(R.id.image_prewview_pageidex);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stays hidden until the dismiss timer first finishes, which shows it unless readonly is
        // set.
        btn_delete.setVisibility(View.GONE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting requires an edit listener, which is told about the removed item before
                // it leaves the list, and the list must support remove. After the last image is
                // deleted the activity finishes. Reload then makes the pager recreate pages whose
                // position changed. Example: with 3 images and page 2 shown, index 1 is removed
                // and the title becomes 2/2.
                if (AIQuaroraPhotoService.INSTANCE.getOnPhotoEditListener() == null) {
                    return;
                }

                if (uris == null || uris.size() == 0) {
                    return;
                }
                int pos = viewPager.getCurrentItem();
                if (pos < uris.size()) {
                    AIImageUri imageUri = (AIImageUri) uris.get(pos);
                    AIQuaroraPhotoService.INSTANCE.getOnPhotoEditListener().onDelete(imageUri, pos);
                    uris.remove(pos);
                    if (uris.size() == 0) {
                        finish();
                    }
                    refreshTitle();
                    viewPager.reload();
                }
            }
        });
        // With no params, uris stays null, no callback is set and the pager shows no pages.
        if (params != null) {
            this.uris = params.uris;
            // This runs before the callback is set, while the adapter still reports zero pages, so
            // ViewPager ignores it. The repeated call below is what moves the pager to
            // defaultPosition.
            viewPager.setCurrentItem(defaultPosition);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            viewPager.setCallback(callback);
        }
        refreshTitle();
        if (defaultPosition != 0) {
            viewPager.setCurrentItem(defaultPosition);
        }
    }


    /**
     * Shows a 1-based page label: current item 2 of 5 images gives "3/5". The label is empty when
     * there are no images.
     */
    private void refreshTitle() {
        if (uris == null || uris.size() == 0) {
            pageIndex.setText("");
        } else {
            pageIndex.setText(viewPager.getCurrentItem() + 1 + "/" + uris.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static edit listener held by QuaroraPhotoService when this screen is
        // destroyed.
        QuaroraPhotoService.onPhotoEditListener = null;
    }


    /**
     * Runs five seconds with one-second ticks that do nothing; only onFinish matters.
     * dispatchTouchEvent restarts it on every touch, so it finishes five seconds after the last
     * touch.
     */
    private CountDownTimer disMissTimer = new CountDownTimer(5 * 1000, 1000) {
        @Override
        public void onTick(long arg0) {
        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On finish, the overlay fades to transparent over 400 ms and is then removed
                    // from layout. The delete button appears unless readonly is set, and the page
                    // label is hidden when there is only one image.
                    if (uris != null && uris.size() != 0) {
                        backContainer.setVisibility(View.VISIBLE);
                        backContainer.animate()
                                .alpha(0f)
                                .setDuration(400)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        backContainer.setVisibility(View.GONE);
                                    }
                                });
                        btn_delete.setVisibility(readonly ? View.GONE : View.VISIBLE);
                        if (uris.size() <= 1) {
                            pageIndex.setVisibility(View.GONE);
                        }
                    } else {
                        btn_delete.setVisibility(View.GONE);
                    }
                }
            });
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch fades the overlay in and restarts the timer before the event is passed on,
        // so the pager still receives it.
        backContainer.setVisibility(View.VISIBLE);
        backContainer.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(null);
        disMissTimer.cancel();
        disMissTimer.start();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pager callback backed by uris. Each method guards against a null list, and those taking a
     * position also check it against the current size, so calls made after deletions stay in
     * range.
     */
    AIMigrateImageViewPagerCallback callback = new AIMigrateImageViewPagerCallback() {
        @Override
        public int numberOfPager() {
            return (uris == null || uris.size() == 0) ? 0 : uris.size();
        }

        @Override
        public void loadPagerImage(int pos, ImageView imageView) {
            if (uris != null && pos < uris.size()) {
                ImageUri imageUri = (ImageUri) uris.get(pos);
                loadImage(imageUri, imageView);
            }
        }

        @Override
        public Object pagerTag(int pos) {
            if (uris == null || uris.size() == 0 || pos >= uris.size()) {
                return null;
            }
            // The file name is the page identity tag that the pager uses to spot moved items.
            return uris.get(pos).fileName;
        }

        @Override
        public int indexOfPager(Object tag) {
            if (uris == null || uris.size() == 0) {
                return -1;
            }
            // Linear search by file name that returns the first match. It returns -1 when the tag
            // is null or not found, which makes the pager rebuild that page.
            for (int i = 0; i < uris.size(); i++) {
                ImageUri imageUri = (ImageUri) uris.get(i);
                if (tag != null && tag.equals(imageUri.fileName)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void itemLongClick(final int pos, final ImageView img) {
            if (uris != null && pos < uris.size()) {
                final ImageUri imageUri = (ImageUri) uris.get(pos);
                // Confirming starts a thread that saves the drawable only if it is a
                // BitmapDrawable. The thread writes it to a backup path derived from the file name
                // and then broadcasts a media scan so the gallery picks up the file.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AIMigrateImageViewPagerActivity.this)
                        .setMessage("保存图片到本地相册")
                        .setPositiveButton("确定", (dialog, which) -> {
                            img.invalidate();
                            Runnable runnable = () -> {
                                if (!(img.getDrawable() instanceof BitmapDrawable)) return;
                                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                                String filePath = PhotoUtils.getBackupFilePath(imageUri.fileName);
                                PhotoUtils.compressBitmapToFile(bitmap, filePath, 10000, false);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(filePath))));
                            };
                            new Thread(runnable).start();
                        })
                        .setNegativeButton("取消", null);
                AlertDialog dialog = alertDialog.create();
                if(!isFinishing() && !isDestroyed()) {
                    dialog.show();
                }
            }
        }

    };

    private void loadImage(ImageUri imageUri, ImageView imageView) {
        // Empty file names are skipped. Memory and disk caching are both turned off, so each page
        // load fetches the image again.
        if (imageUri == null || TextUtils.isEmpty(imageUri.fileName)) {
            return;
        }
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, options, "");
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (uris == null || uris.size() <= 0) {
                pageIndex.setText("");
            }
            pageIndex.setText(position + 1 + "/" + uris.size());
        }
    }
}
