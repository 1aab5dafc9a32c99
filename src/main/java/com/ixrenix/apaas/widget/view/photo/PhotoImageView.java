/*
 * Implements a form field that holds at most one photo, kept in value, where null means the field
 * is empty. A tap on an empty, editable view opens the camera, the album, or a menu offering both,
 * depending on source. Each result goes through HandlePhotoService for watermarking and quality,
 * is stored in value, and is drawn by refreshView and loadImage. When upLoadInstantly is set, the
 * photo is also uploaded on a background thread, and a dialog offers a retry if that fails. The
 * watermark settings, readonly and the listeners are shared state, so they should be set before
 * the first tap or refresh.
 */
package com.ixrenix.apaas.widget.view.photo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.LoadingViewCallBack;
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener;
import com.ixrenix.apaas.photolib.WaterMarkStoreListener;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;
import com.ixrenix.apaas.widget.view.SafeClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

/**
 * 照片选择控件,拍照时开启摄像头，相册时开启相册，同时支持添加水印
 */
public class PhotoImageView extends AppCompatImageView implements FormViewBehavior<PhotoValue> {

    /**
     * Notified after a photo has been stored, with the camera or album result, and after a delete
     * in the viewer.
     */
    private OnPhotoListener listener;

    private Context context;

    /**
     * Picks what a tap on an empty view opens: Camera, Album, or, for any other value, the popup
     * menu offering both.
     */
    private PhotoSource source = PhotoSource.Camera;

    private PhotoQuality quality = PhotoQuality.Compress_No;

    /**
     * When true, each new photo is uploaded at once, and
     * refreshViewAndAfterUpLoadPhotoToAliYunService replaces refreshView so the upload's
     * completion reports to callBack.
     */
    private boolean upLoadInstantly = false;

    /**
     * Only read together with readonly: a tap on a read-only view then calls
     * upLoadInstantlyListener.onClickEvent instead of opening the viewer.
     */
    private boolean isOnClickEvent = false;

    /**
     * Copied onto the ImageUri in refresh, with "200" used when this is null.
     */
    private String thumbnailSize;

    private String waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value;

    /**
     * The value "attached" makes gradleImageByFile draw the watermark at display time with a
     * WaterMarkTransformation; any other value shows the file as it is.
     */
    private String waterMarkComposite = "blended";

    private String waterMarkPosition = PhotoWaterMarkPosition.BOTTOM.value;

    /**
     * Published to WaterMarkAlbumFreeStoreUtil by the private setWaterMarkAlbumFree() before album
     * processing and before the viewer opens; gradleImageByFile reads the stored value back.
     */
    private boolean waterMarkAlbumFree = false;

    /**
     * Either this or a mode of "compact" shrinks the view to 40 by 40 dp in every layout branch.
     */
    private boolean isTablePhoto = false;

    private String mode;

    /**
     * The single photo of this field; every click, refresh and upload path branches on whether it
     * is null.
     */
    PhotoValue value;

    private WaterMarkHandler waterMarkHandler;

    /**
     * Always this view; used as the Glide target from inner callback classes.
     */
    private PhotoImageView photoImageView = this;

    private WaterMarkStoreListener waterMarkStoreListener;

    private UpLoadInstantlyListener upLoadInstantlyListener;

    /**
     * Receives height changes on every refresh and data changes when a refresh is asked to report.
     */
    private ViewObservable viewObservable = null;

    private OnPhotoDelBtnClickListener onPhotoDelBtnClickListener = null;

    private LoadingViewCallBack loadingViewCallBack;

    /**
     * Receives the current photo list after user changes and after each upload attempt ends.
     */
    private PhotoViewCallBack callBack;

    boolean readonly;

    public void setOnPhotoListener(OnPhotoListener listener) {
        this.listener = listener;
    }

    public PhotoImageView(Context context) {
        super(context);
        this.init(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * All capture and viewing starts from the click listener registered here.
     */
    private void init(final Context context) {
        this.context = context;

        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A tap does nothing unless onPhotoDelBtnClickListener is set and its
                // onDoubleClicked returns true; the delete button is hidden first in either case.
                if (onPhotoDelBtnClickListener != null) {
                    onPhotoDelBtnClickListener.onHideBtn(true);
                    if (onPhotoDelBtnClickListener.onDoubleClicked()) {
                        // An empty, editable view starts a capture; the store listener is told
                        // first so the watermark data is saved beforehand.
                        if (value == null && !readonly) {
                            if (waterMarkStoreListener != null) {
                                waterMarkStoreListener.onStoreWaterMark();
                            }

                            // A random UUID name gives each capture its own file under IMAGEPATH.
                            String filename = UUID.randomUUID().toString() + ".jpg";
                            String filepath = PathConstant.IMAGEPATH;
                            ArrayList<ImageUri> list = new ArrayList<>();
                            if (source == PhotoSource.Camera) {
                                // In consecutive mode the camera gets the stored watermark
                                // options, the list buffer and a count of 1, and reports through
                                // OnCameraConsecutive; otherwise a single shot reports through
                                // OnCamera.
                                if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                                    QuaroraPhotoService.camera(context, filepath, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), list, 1, new OnCameraConsecutive());
                                } else {
                                    QuaroraPhotoService.camera(context, filename, filepath, new OnCamera(filename, filepath));
                                }
                            } else if (source == PhotoSource.Album) {
                                QuaroraPhotoService.album(context, getMLTexts(), false, 1, new OnAlbum());
                            } else {
                                showMenu(list);
                            }
                        } else {
                            // Read-only with isOnClickEvent set hands the tap to the listener; a
                            // read-only view without that flag falls through and opens the viewer.
                            if (readonly && isOnClickEvent) {
                                if (upLoadInstantlyListener != null)
                                    upLoadInstantlyListener.onClickEvent();
                            } else {
                                if (value != null) {
                                    // The album-free flag is published before the viewer opens, so
                                    // images drawn from then on use this view's setting.
                                    setWaterMarkAlbumFree();
                                    QuaroraPhotoService.show(getContext(), value.getImageUri(), readonly, new OnPhotoEditListener() {
                                        @Override
                                        public void onDelete(ImageUri imageUri, int position) {
                                            // A delete in the viewer clears value, and
                                            // refreshView(true) reports the empty field before the
                                            // listener hears of it.
                                            value = null;
                                            refreshView(true);
                                            if (listener != null) {
                                                listener.onDelete(imageUri, position);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * These texts go to QuaroraPhotoService.album as one array, so reordering them changes what it
     * gets at each index. The \\(var) markers are passed through translate unchanged.
     */
    private String[] getMLTexts() {
        return new String[]{translate("相册目录"),
                translate("未能获取读取相册权限"),
                translate("最多能选择\\(var)张图片"),
                translate("完成"),
                translate("完成(\\(var))"),
                translate("选择照片"),
                translate("已选择\\(var) / \\(var)"),
                translate("你最多只能同时选择\\(var)张照片")};
    }

    /**
     * Offers the camera (id 0) and the album (id 1), repeating the click handler's two branches;
     * list is only used by the consecutive camera.
     */
    public void showMenu(final ArrayList<ImageUri> list) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.getMenu().add(0, 0, 0, translate("拍照"));
        popupMenu.getMenu().add(1, 1, 1, translate("从相册中获取"));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: {
                        String filename = UUID.randomUUID().toString() + ".jpg";
                        String filepath = PathConstant.IMAGEPATH;
                        if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                            QuaroraPhotoService.camera(context, filepath, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), list, 1, new OnCameraConsecutive());
                        } else {
                            QuaroraPhotoService.camera(context, filename, filepath, new OnCamera(filename, filepath));
                        }
                        break;
                    }
                    case 1: {
                        QuaroraPhotoService.album(getContext(), getMLTexts(),false, 1,new OnAlbum());
                        break;
                    }
                }
                // False reports the menu click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Keeps only the first image of an album selection, copied into a new file under IMAGEPATH by
     * HandlePhotoService.
     */
    class OnAlbum implements OnAlbumListener {

        @Override
        public void onAlbum(final List<ImageUri> imageUris) {
            // A null or empty selection returns early and leaves value as it was.
            if (imageUris == null || imageUris.size() == 0) {
                return;
            }
            String filename = UUID.randomUUID().toString() + ".jpg";
            String filepath = PathConstant.IMAGEPATH;
            try {
                // If creating the file fails, the exception is only printed and value is not
                // changed.
                File file = FileUtil.createFile(filepath, filename);
                PhotoImageView.this.setWaterMarkAlbumFree();
                // Passes the album-free flag and false where OnCamera passes the auto-backup
                // setting, so album picks are handled apart from camera shots.
                HandlePhotoService.handlePhoto(imageUris.get(0), file, PhotoImageView.this.getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, PhotoImageView.this.quality, PhotoImageView.this.waterMarkAlbumFree, false, new HandlePhotoService.HandlePhotoInterface() {
                    @Override
                    public void onSuccess(ImageUri imageUri) {
                        value = new PhotoValue(imageUri);
                        // With instant upload, the view refreshes without telling callBack and the
                        // upload's completion does that; otherwise refreshView(true) reports the
                        // change and upLoadInstantlyListener.callBack fires at once.
                        if (upLoadInstantly) {
                            upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                            refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                        } else {
                            refreshView(true);
                            execOnTakenEventAction();
                        }
                        if (listener != null) {
                            // The listener gets the original selection, not the processed
                            // ImageUri.
                            listener.onAlbum(imageUris);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setQuality(PhotoQuality photoQuality) {
        quality = photoQuality;
    }

    public void setUpLoadInstantly(boolean flag) {
        upLoadInstantly = flag;
    }

    public void setIsOnClickEvent(boolean flag) {
        isOnClickEvent = flag;
    }

    public void setThumbnailSize(String s) {
        thumbnailSize = s;
    }

    public void setWaterMarkStyle(String waterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle;
    }

    public void setWaterMarkComposite(String waterMarkComposite) {
        this.waterMarkComposite = waterMarkComposite;
    }

    public void setWaterMarkPosition(String waterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition;
    }

    public void setWaterMarkAlbumFree(boolean flag) {
        this.waterMarkAlbumFree = flag;
    }

    public void setTablePhoto(boolean tablePhoto) {
        isTablePhoto = tablePhoto;
    }

    /**
     * Mirrors the field into WaterMarkAlbumFreeStoreUtil inside a WeakReference; gradleImageByFile
     * reads it back through isWaterMarkAlbumFree().get().
     */
    private void setWaterMarkAlbumFree() {
        if (waterMarkAlbumFree) {
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<Boolean>(true));
        } else {
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<Boolean>(false));
        }
    }

    /**
     * Handles a single camera shot; filename and filepath are kept as fields, while onCamera works
     * from the ImageUri the camera returns.
     */
    class OnCamera implements OnCameraListener {
        String filename;
        String filepath;

        OnCamera(String filename, String filepath) {
            this.filename = filename;
            this.filepath = filepath;
        }

        @Override
        public void onCamera(final ImageUri imageUri) {
            // Album-free is false for camera shots, and the auto-backup setting comes from
            // QuaroraPhotoService.
            HandlePhotoService.handlePhoto(imageUri, PhotoImageView.this.getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, PhotoImageView.this.quality, false, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                @Override
                public void onSuccess(ImageUri imageUri) {
                    value = new PhotoValue(imageUri);
                    if (upLoadInstantly) {
                        upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                        refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                    } else {
                        refreshView(true);
                        execOnTakenEventAction();
                    }
                    if (listener != null) {
                        listener.onCamera(imageUri);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // On failure value is left unchanged and only the damaged-image drawable is
                    // shown.
                    Glide.with(ApplicationContext.context).load(R.drawable.image_damage).into(photoImageView);
                }
            });
        }
    }

    /**
     * Handles the consecutive camera; lock and con let onPhotoTaken wait for the asynchronous
     * result of HandlePhotoService.
     */
    class OnCameraConsecutive implements OnCameraConsecutiveListener {
        Lock lock = new ReentrantLock();
        Condition con = lock.newCondition();

        @Override
        public void onCamera(List<ImageUri> imageUri) {
            // 原图无法获取的情况下不添加水印
            if (imageUri.isEmpty()) {
                // An empty result clears the field and reports that through refreshView(true).
                value = null;
                refreshView(true);
            } else if (!PhotoUtils.isFileExist(imageUri.get(0).fileName)) {
                // If the first file no longer exists, value is cleared and the damaged-image
                // drawable is shown, with no refresh or report.
                value = null;
                Glide.with(ApplicationContext.context).load(R.drawable.image_damage).into(photoImageView);
            } else {
                // While consecutive mode is still on, the first ImageUri is stored directly,
                // without going through HandlePhotoService here.
                if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                    value = new PhotoValue(imageUri.get(0));
                    if (upLoadInstantly) {
                        upLoadPhotoToAliYunService(imageUri.get(0), upLoadInstantlyListener);
                        refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                    } else {
                        refreshView(true);
                        execOnTakenEventAction();
                    }
                    if (listener != null) {
                        listener.onCamera(imageUri.get(0));
                    }
                } else {
                    // The watermark info is built from the store only for a global watermark;
                    // otherwise an empty WaterMarkBean is passed.
                    WaterMarkBean waterMarkBean = new WaterMarkBean();
                    if (isGlobalWaterMark()) {
                        waterMarkBean = WaterMarkStoreUtil.Companion.buildWaterMarkInfo(getContext());
                    }
                    HandlePhotoService.handlePhoto(imageUri.get(0), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, isGlobalWaterMark(), waterMarkBean, PhotoImageView.this.quality, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                        @Override
                        public void onSuccess(ImageUri imageUri) {
                            value = new PhotoValue(imageUri);
                            if (upLoadInstantly) {
                                upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                                refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                            } else {
                                refreshView(true);
                                execOnTakenEventAction();
                            }
                            if (listener != null) {
                                listener.onCamera(imageUri);
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            Glide.with(ApplicationContext.context).load(R.drawable.image_damage).into(photoImageView);
                        }
                    });
                }
            }
        }

        @Override
        public boolean onPhotoTaken(ImageUri imageUri, WaterMarkBean waterMarkBean) {
            // Serves as a holder that the callback fills and the waiting code reads; it gets at
            // most one entry per call.
            final List<Boolean> finalResult = new ArrayList<>();
            HandlePhotoService.handlePhoto(imageUri, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, isGlobalWaterMark(), waterMarkBean, quality, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                @Override
                public void onSuccess(ImageUri imageUri) {
                    // Each shot replaces value and notifies the listener, but nothing is refreshed
                    // until onCamera runs.
                    value = new PhotoValue(imageUri);
                    if (listener != null) {
                        listener.onCamera(imageUri);
                    }
                    finalResult.add(true);
                    // Signalling under the same lock that the waiter holds lets it wake up and
                    // read finalResult.
                    lock.lock();
                    try {
                        con.signal();
                    } finally {
                        lock.unlock();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    if (!PhotoUtils.isFileExist(imageUri.fileName)) {
                        // 原图缺失的情况下，算处理过
                        finalResult.add(true);
                    } else {
                        // The original still exists but processing failed, so the shot counts as
                        // not handled.
                        finalResult.add(false);
                    }
                    lock.lock();
                    try {
                        con.signal();
                    } finally {
                        lock.unlock();
                    }
                }
            });
            // The calling thread parks here until a callback has added a result and signalled.
            lock.lock();
            try {
                // The loop also covers a callback that ran before the wait began: the list is then
                // non-empty and no await happens.
                while (finalResult.isEmpty()) {
                    con.await();
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the method falls through to the empty check
                // below.
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            // The list can only be empty here after an interrupt.
            if (finalResult.isEmpty()) {
                return false;
            }
            return finalResult.get(0);

        }
    }

    /**
     * A global watermark applies when WaterMarkStoreUtil reports that an address is stored.
     */
    private boolean isGlobalWaterMark() {
        return WaterMarkStoreUtil.Companion.isAddress();
    }

    private void upLoadPhotoToAliYunService(final ImageUri imageUri, final UpLoadInstantlyListener uploadListener) {
        // Falls back to the current time in milliseconds, as a string, when the URI has no
        // createtime.
        final String createTime = TextUtils.isEmpty(imageUri.createtime) ? "" + System.currentTimeMillis() : imageUri.createtime;
        // With no localPath the file is looked up in IMAGEPATH; for example, fileName "a.jpg"
        // gives IMAGEPATH + "/a.jpg".
        final String fileNameWithPath = TextUtils.isEmpty(imageUri.localPath) ? PathConstant.IMAGEPATH + "/" + imageUri.fileName : imageUri.localPath;
        // The loading callback gets onSuccess when the upload starts and onFail once it ends, on
        // either outcome.
        if (loadingViewCallBack != null) {
            loadingViewCallBack.onSuccess();
        }
        // The upload runs on a worker thread, and all view and listener work is posted back to the
        // main thread.
        Dispatcher.Companion.thread(() -> {
            try {
                OSSStorageService.Companion.uploadFile("", createTime, fileNameWithPath);

                // Reports whatever value holds when this runs on the main thread, which may differ
                // from the uploaded imageUri.
                Dispatcher.Companion.main(() -> {
                    List<PhotoViewModelData> values = new ArrayList<>();
                    if (value != null) {
                        values.add(new PhotoViewModelData(value));
                    }
                    if (callBack != null) {
                        callBack.onPhotoValueChange(values);
                    }
                    if (uploadListener != null) {
                        uploadListener.callBack();
                    }
                    if (loadingViewCallBack != null) {
                        loadingViewCallBack.onFail();
                    }
                    return null;
                });
            } catch (Exception e) {
                // On failure the user is asked to retry. A positive answer uploads the same
                // imageUri again. A negative answer clears the value. Posted to the main thread.
                Dispatcher.Companion.main(() -> {
                    requestException(imageUri, uploadListener);
                    if (loadingViewCallBack != null) {
                        loadingViewCallBack.onFail();
                    }
                    return null;
                });
            }
            return null;
        });
    }

    /**
     * Used when there is no instant upload, so upLoadInstantlyListener.callBack fires right after
     * the capture instead of after an upload.
     */
    private void execOnTakenEventAction() {
        if (upLoadInstantlyListener != null) {
            upLoadInstantlyListener.callBack();
        }
    }

    private void requestException(final ImageUri imageUri, final UpLoadInstantlyListener
            uploadListener) {
        // Requires the constructor's context to be an Activity, since it is cast for the dialog.
        TipDialog.Companion.showAskRetry((Activity) context, translate("图片上传失败"), translate("照片上传失败，是否继续上传照片？"),
                buttonType -> {
                    if (buttonType == TipDialog.ButtonType.POSITIVE) {
                        // A retry calls the upload again, so each further failure shows this
                        // dialog again.
                        upLoadPhotoToAliYunService(imageUri, uploadListener);
                    } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                        // Clearing reports the empty field to viewObservable; values then stays
                        // empty, since value was just set to null, and callBack gets that empty
                        // list.
                        value = null;
                        refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                        List<PhotoViewModelData> values = new ArrayList<>();
                        if (value != null) {
                            values.add(new PhotoViewModelData(value));
                        }
                        if (callBack != null) {
                            callBack.onPhotoValueChange(values);
                        }
                    }
                    return null;
                });
    }

    @Override
    public FormViewData<PhotoValue> getData() {
        // The wrapped value is null when the field is empty.
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData<PhotoValue> formViewData) {
        // Loads the value from the form and overwrites its watermark settings with this view's
        // current ones, so the setters should run before refresh.
        value = formViewData.getValue();
        if (value != null) {
            ImageUri imageUri = value.getImageUri();
            imageUri.waterMark.waterMarkPosition = waterMarkPosition;
            imageUri.waterMark.waterMarkStyle = waterMarkStyle;
            imageUri.waterMark.waterMarkComposite = waterMarkComposite;
            imageUri.thumbnailSize = thumbnailSize == null ? "200" : thumbnailSize;
        }
        // False keeps the loaded form data from being reported back as a change.
        refreshView(false);
    }

    /**
     * Draws value or the empty placeholder, then reports the height change; when flag is true it
     * also reports the data to viewObservable and callBack. It does nothing once the host Activity
     * is finishing or destroyed.
     */
    void refreshView(boolean flag) {
        Context context = getContext();
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) return;
        }
        if (value != null) {
            if (readonly) {
                setVisibility(View.VISIBLE);
            }
            loadImage(value, this);
        } else {
            RelativeLayout.LayoutParams lp;
            // The empty placeholder is 40 by 40 dp in compact or table use, and 80 by 80 dp
            // otherwise.
            if (isTablePhoto || "compact".equals(mode)) {
                lp = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(40.0F), DisplayUtil.dp2px(40.0F));
            } else {
                lp = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(80.0F), DisplayUtil.dp2px(80.0F));
            }
            // An empty read-only field collapses to width 0 and height 30 dp and is hidden below.
            setLayoutParams(readonly ? new RelativeLayout.LayoutParams(0, DisplayUtil.dp2px(30.0F)) : lp);
            if (readonly) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(VISIBLE);
                // Resource id 0 clears any image left over from an earlier photo.
                setImageResource(0);
            }
            if (onPhotoDelBtnClickListener != null) {
                onPhotoDelBtnClickListener.onHideBtn(true);
            }
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
        if (flag) {
            if (viewObservable != null) {
                List<PhotoViewModelData> values = new ArrayList<>();
                if (value != null) {
                    values.add(new PhotoViewModelData(value));
                }
                // An empty field is reported as FormViewData of "" rather than an empty list.
                viewObservable.onViewDataChange(values.size() > 0 ? new FormViewData<>(values) : new FormViewData<>(""));
                // callBack is only reached when viewObservable is set.
                PhotoViewCallBack taskCallBack = callBack;
                if (taskCallBack != null) {
                    taskCallBack.onPhotoValueChange(values);
                }
            }
        }
    }

    /**
     * Does the same as refreshView but never notifies callBack; for uploads, the upload's
     * completion sends that.
     */
    void refreshViewAndAfterUpLoadPhotoToAliYunService(boolean flag) {
        Context context = getContext();
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) return;
        }
        if (value != null) {
            if (readonly) {
                setVisibility(View.VISIBLE);
            }
            loadImage(value, this);
        } else {
            RelativeLayout.LayoutParams lp;
            if (isTablePhoto || "compact".equals(mode)) {
                lp = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(40.0F), DisplayUtil.dp2px(40.0F));
            } else {
                lp = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(80.0F), DisplayUtil.dp2px(80.0F));
            }
            setLayoutParams(readonly ? new RelativeLayout.LayoutParams(0, DisplayUtil.dp2px(30.0F)) : lp);
            if (readonly) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(VISIBLE);
                setImageResource(0);
            }
            if (onPhotoDelBtnClickListener != null) {
                onPhotoDelBtnClickListener.onHideBtn(true);
            }
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
        if (flag) {
            if (viewObservable != null) {
                List<PhotoViewModelData> values = new ArrayList<>();
                if (value != null) {
                    values.add(new PhotoViewModelData(value));
                }
                viewObservable.onViewDataChange(values.size() > 0 ? new FormViewData<>(values) : new FormViewData<>(""));
            }
        }
    }

    /**
     * Sizes the view to 40 by 40 dp in compact or table use, and 280 by 140 dp otherwise. A file
     * present in IMAGEPATH is drawn through gradleImageByFile; anything else goes to ImageLoader
     * with the failed-picture drawable.
     */
    private void loadImage(PhotoValue photoValue, ImageView targetView) {
        RelativeLayout.LayoutParams layoutParams;
        if (isTablePhoto || "compact".equals(mode)) {
            layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(40.0F), DisplayUtil.dp2px(40.0F));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(280.0F), DisplayUtil.dp2px(140.0F));
        }
        targetView.setLayoutParams(layoutParams);
        // Memory and disk caching are both off, so every load reads the source again.
        RequestOptions thumbnailOptions = new RequestOptions().override(DisplayUtil.dp2px(targetView.getWidth()), DisplayUtil.dp2px(targetView.getHeight())).fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Stops when the view has no context or its Activity is finishing or destroyed, before any
        // Glide request starts.
        if (targetView.getContext() == null || (targetView.getContext() instanceof Activity && (((Activity) targetView.getContext()).isFinishing() || ((Activity) targetView.getContext()).isDestroyed()))) {
            return;
        }
        if (isFileExist(photoValue.getImageUri().fileName)) {
            gradleImageByFile(photoValue, thumbnailOptions, targetView);
        } else {
            ImageLoader.INSTANCE.setImageIntoView(photoValue.getImageUri(), targetView, thumbnailOptions, getContext().getDrawable(R.drawable.form_image_pictures_failed));
        }
    }

    /**
     * Only the "attached" composite gets a transformation. If the album-free store is true the
     * builder is empty. With showPreview, a global, attached watermark is built from
     * waterMarkBean. Otherwise only the description text, style and position are used.
     */
    private void gradleImageByFile(PhotoValue photoValue, RequestOptions thumbnailOptions, ImageView targetView) {
        WaterMark mark = photoValue.getImageUri().waterMark;
        File file = new File(PathConstant.IMAGEPATH, photoValue.getImageUri().fileName);
        if (mark != null && "attached".equals(mark.waterMarkComposite)) {
            WaterMarkTransformation waterMarkTransformation = null;
            if (mark.waterMarkBean != null && mark.waterMarkBean.getShowPreview()) {
                if (WaterMarkAlbumFreeStoreUtil.Companion.isWaterMarkAlbumFree().get()) {
                    waterMarkTransformation = new WaterMarkTransformation.Builder().build();
                } else {
                    waterMarkTransformation = new WaterMarkTransformation.Builder().setWaterStr(mark.waterMarkDes).setGlobal(true).setAttached(true).setWaterMarkInfo(mark.waterMarkBean).setWaterMarkEnable(true).setWaterMarkStyle(mark.waterMarkStyle).setWaterMarkPosition(mark.waterMarkPosition).build();
                }
            } else {
                if (WaterMarkAlbumFreeStoreUtil.Companion.isWaterMarkAlbumFree().get()) {
                    waterMarkTransformation = new WaterMarkTransformation.Builder().build();
                } else {
                    waterMarkTransformation = new WaterMarkTransformation.Builder().setWaterStr(mark.waterMarkDes).setWaterMarkEnable(true).setWaterMarkStyle(mark.waterMarkStyle).setWaterMarkPosition(mark.waterMarkPosition).build();
                }
            }
            Glide.with(targetView.getContext())
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                    .apply(thumbnailOptions)
                    .error(Glide.with(targetView.getContext())
                            .load(ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed)))
                    .into(targetView);
        } else {
            Glide.with(targetView.getContext())
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(thumbnailOptions)
                    .error(Glide.with(targetView.getContext())
                            .load(ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed)))
                    .into(targetView);
        }
    }

    private boolean isFileExist(String fileName) {
        // A null or empty name counts as missing, so such a photo goes to ImageLoader.
        if (TextUtils.isEmpty(fileName)) return false;
        return new File(PathConstant.IMAGEPATH, fileName).exists();
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    public void setWaterMarkStoreListener(WaterMarkStoreListener waterMarkStoreListener) {
        this.waterMarkStoreListener = waterMarkStoreListener;
    }

    public void setUpLoadInstantlyListener(UpLoadInstantlyListener upLoadInstantlyListener) {
        this.upLoadInstantlyListener = upLoadInstantlyListener;
    }

    public void setLoadingViewCallBack(LoadingViewCallBack loadingViewCallBack) {
        this.loadingViewCallBack = loadingViewCallBack;
    }

    /**
     * Replaces value without refreshing the view or notifying anyone.
     */
    public void resetValue(PhotoValue photoValue) {
        this.value = photoValue;
    }

    public void setSource(PhotoSource source) {
        this.source = source;
    }

    public void setUiMode(String mode) {
        this.mode = mode;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setOnPhotoDelBtnClickListener(OnPhotoDelBtnClickListener onPhotoDelBtnClickListener) {
        this.onPhotoDelBtnClickListener = onPhotoDelBtnClickListener;
    }

    public void setCallBack(PhotoViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * onDoubleClicked gates every tap on the view, and onHideBtn(true) is called on each tap and
     * when the field becomes empty.
     */
    interface OnPhotoDelBtnClickListener {
        void onHideBtn(boolean ishide);

        boolean onDoubleClicked();
    }

    public PhotoValue getValue() {
        return this.value;
    }

    @Override
    public View getView() {
        return this;
    }
}
