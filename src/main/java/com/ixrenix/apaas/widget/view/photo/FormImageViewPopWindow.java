/*
 * Shows one form image full screen in a popup and lets the user save it to the device gallery. The
 * constructor inflates the layout, finds the large ImageView through initView, makes a tap on the
 * root dismiss the popup, and sends a long press to the save dialog. initRemotePicture must be
 * called to set the shared value field and start loading the image. Until then, a long press only
 * shows the failure toast because value is null. Saving reads the bitmap the ImageView is already
 * showing, so it works only once loading has put a BitmapDrawable there.
 */
package com.ixrenix.apaas.widget.view.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.core.DefaultPhotoDownloader;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;

import java.io.File;
import java.util.UUID;

public class FormImageViewPopWindow extends PopupWindow {

    /**
     * Root of the inflated layout, used as the popup's content view; its click and long-click
     * listeners receive the user's taps.
     */
    private View mMenuView = null;
    private Context mContext;
    private ImageView imageView;
    /**
     * Image description set by initRemotePicture and read by the long-press save; it is null until
     * the first call, and a later call replaces it.
     */
    private ImageUri value;

    public FormImageViewPopWindow(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater menuinflater =
                (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size settings below decide the window's dimensions.
        mMenuView = menuinflater.inflate(R.layout.form_image_popwindow, null);
        setContentView(mMenuView);
        initView();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events such as back while it is shown.
        setFocusable(true);
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout is
        // visible.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        mMenuView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Returning true consumes the long press, so the click listener above does not also
        // dismiss the popup.
        mMenuView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveImageIntoPictures(imageView, value);
                return true;
            }
        });
    }

    /**
     * Asks for confirmation, then encodes the displayed bitmap to a file on a new thread and
     * broadcasts a media-scan intent for that file. With a null value it only shows a failure
     * toast and returns, without showing the dialog.
     */
    private void saveImageIntoPictures(ImageView imageView, ImageUri value) {
        if (value == null) {
            Toast.makeText(imageView.getContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(imageView.getContext());
        AlertDialog dialog = builder.setTitle("系统信息")
                                     .setMessage("保存图片到本地相册?")
                                     .setPositiveButton("确定", (dialog1, which) -> {
                                         imageView.invalidate();
                                         // A null drawable (nothing loaded yet) fails instanceof
                                         // as well, so it also ends in the failure toast.
                                         if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                                             Toast.makeText(imageView.getContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                                             return;
                                         }
                                         // The bitmap is taken on the UI thread, before the save
                                         // thread starts.
                                         Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                         // The file name is value.fileName when set; otherwise it
                                         // is a random UUID with its dashes removed plus .jpeg,
                                         // e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
                                         // 123e4567e89b12d3a456426614174000.jpeg.
                                         // PhotoUtils.getBackupFilePath turns that name into the
                                         // full path.
                                         Runnable saveRunnable = () -> {
                                             String filePath;
                                             if (value.fileName != null) {
                                                 filePath = PhotoUtils.getBackupFilePath(value.fileName);
                                             } else {
                                                 filePath = PhotoUtils.getBackupFilePath(UUID.randomUUID()
                                                                                             .toString()
                                                         .replace(
                                                                 "-",
                                                                 "") + ".jpeg");
                                             }
                                             // Runs on the background thread, so the scan
                                             // broadcast below is sent only after
                                             // compressBitmapToFile has returned.
                                             PhotoUtils.compressBitmapToFile(b, filePath, 10000, false);
                                             // The media-scanner broadcast carries a file Uri for
                                             // the path just written, so the saved image gets
                                             // indexed for gallery apps.
                                             imageView.getContext()
                                                      .sendBroadcast(
                                                              new Intent("android.intent.action"
                                                                                 + ".MEDIA_SCANNER_SCAN_FILE",
                                                                      Uri.fromFile(
                                                                              new File(filePath))));
                                         };
                                         // One plain thread per confirmed save; nothing waits on
                                         // it and no success message is shown.
                                         new Thread(saveRunnable).start();
                                     })
                                     .setNegativeButton("取消", null)
                                     //点击屏幕和点击返回按钮都不取消对话框
                                     .setCancelable(false)
                                     .create();
        dialog.show();
    }

    private void initView() {
        imageView = mMenuView.findViewById(R.id.form_image_big);
    }

    /**
     * Stores value for saving, then takes one of three loading paths. If fileName names an
     * existing file under PathConstant.IMAGEPATH, Glide loads that file. If fileName is set but
     * the file is missing, ImageLoader loads it with memory and disk caching off. If fileName is
     * null, Glide loads an http URL built by DefaultPhotoDownloader. A null value, or no fileName
     * with an httpUrl that is empty or lacks the http prefix, loads nothing and leaves the
     * previous image in place.
     */
    public void initRemotePicture(ImageUri value) {
        this.value = value;
        if (value != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (value.fileName != null) {
                File file = new File(PathConstant.IMAGEPATH, value.fileName);
                if (file.exists()) {
                    // The application context ties the Glide request to the app rather than to the
                    // popup's context.
                    Glide.with(mContext.getApplicationContext())
                         .load(file)
                         .into(imageView);
                } else {
                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    ImageLoader.INSTANCE.setImageIntoView(
                            value,
                            imageView,
                            options,
                            ""
                    );
                }
            } else if (!TextUtils.isEmpty(value.httpUrl) && value.httpUrl.startsWith("http")) {
                // Only URLs that start with http reach this branch; https ones also match that
                // prefix.
                PhotoDownloader downloader = new DefaultPhotoDownloader();
                Glide.with(mContext.getApplicationContext())
                     .load(downloader.createUrl(value))
                     .into(imageView);
            }
        }
    }
}
