/*
 * Implements a photo form field as a grid: tapping the add cell opens the camera, the album picker
 * or a small menu offering both, and each captured or picked image goes through HandlePhotoService
 * before being appended to photoData as a PhotoValue. After every change refreshView rebuilds the
 * view-model list (getUpdateVMData, which carries tags across by source), updates or rebuilds the
 * adapter, and reports to the ViewObservable and PhotoViewCallBack. With upLoadInstantly set, a
 * new image is also sent to OSSStorageService on a background thread. The isStart flag blocks new
 * captures until the upload ends, and a failed upload brings up a retry dialog. Setters only store
 * settings, which take effect on the next refresh, refreshView or capture.
 */
package com.ixrenix.apaas.widget.view.photo;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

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
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.bean.PhotoTagsData;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.view.FormNoScrollGridView;
import com.ixrenix.apaas.widget.view.gridview.GridViewBaseAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PhotoGridView extends FormNoScrollGridView implements FormViewBehavior<List<PhotoValue>> {

    public PhotoGridView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads the two item layouts from XML attributes, falling back to the same defaults the fields
     * declare, before init builds the adapter.
     */
    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoGridView);
        viewResource = a.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_formview_gridview);
        viewResource_table = a.getResourceId(R.styleable.PhotoGridView_itemLayout_table,
                R.layout.item_formview_gridview_sheet);
        a.recycle();
        init(context);
    }

    /**
     * One photo unless setMaxPhotoCount says otherwise; with a single photo, instant upload is
     * used for every source.
     */
    private static final int DefaultMaxCount = 1;

    /**
     * Runs after the field initializers, so photoData and itemClickListener already exist when
     * PhotoAdapter registers the listener. At construction isTablePhoto is still false and mode is
     * unset, so the table layout takes effect later, when refreshView sees isTablePhoto.
     */
    private void init(Context context) {
        handler = new Handler();
        adapter = new PhotoAdapter(context, photoData);
        adapter.setReduceEnable(false);
        adapter.setAddEnable(true);
        if (isTablePhoto || "compact".equals(mode)) {
            adapter.setViewResource(viewResource_table);
        } else {
            adapter.setViewResource(viewResource);
        }
        setAdapter(adapter);
    }

    /**
     * Handles taps on the add cell, the remove button, photo cells and long presses; PhotoAdapter
     * registers it on every adapter this view creates.
     */
    GridViewBaseAdapter.OnGridItemClickListener<PhotoValue> itemClickListener = new GridViewBaseAdapter.OnGridItemClickListener<PhotoValue>() {
        @Override
        public void onAddClick(View view) {
            // isStart is true while an instant upload is running, so further captures are refused
            // until upLoadPhotoToAliYunService clears it on the main thread.
            if (isStart) {
                return;
            }
            adapter.setShowDelBtn(false);
            if (waterMarkStoreListener != null) {
                waterMarkStoreListener.onStoreWaterMark();
            }
            // Hands the capture screen copies of the current images, so the caller's ImageUri
            // objects are not touched by it.
            ArrayList<ImageUri> imgList = new ArrayList<>();
            if (photoData != null && photoData.size() > 0) {
                for (PhotoValue photoValue : photoData) {
                    ImageUri imageUri = photoValue.getImageUri();
                    ImageUri img = new ImageUri();
                    img.createtime = imageUri.createtime;
                    // An image with no local path is resolved in the shared image directory, e.g.
                    // an empty localPath and fileName "a.jpg" give IMAGEPATH + "/a.jpg".
                    img.localPath = TextUtils.isEmpty(imageUri.localPath) ? PathConstant.IMAGEPATH + "/" + imageUri.fileName : imageUri.localPath;
                    img.fileName = imageUri.fileName;
                    img.httpUrl = imageUri.httpUrl;
                    img.thumbnailSize = imageUri.thumbnailSize;
                    img.isDamage = imageUri.isDamage;
                    img.waterMark.waterMarkPosition = imageUri.waterMark.waterMarkPosition;
                    img.waterMark.waterMarkStyle = imageUri.waterMark.waterMarkStyle;
                    img.waterMark.waterMarkComposite = imageUri.waterMark.waterMarkComposite;
                    img.waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes;
                    img.waterMark.waterMarkBean = imageUri.waterMark.waterMarkBean;
                    imgList.add(img);
                }
            }
            if (source == PhotoSource.Camera) {
                String s = UUID.randomUUID().toString() + ".jpg";
                String path = PathConstant.IMAGEPATH;
                // The consecutive choice comes from the global WaterMarkStoreUtil flag, not this
                // view's consecutive field; that mode gets the existing images and the limit,
                // while single-shot mode gets a fresh UUID file name.
                if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                    QuaroraPhotoService.camera(getContext(), path, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(),
                            imgList, maxPhotoCount, new OnCameraConsecutive());
                } else {
                    QuaroraPhotoService.camera(getContext(), s, path, new OnCamera(PhotoGridView.this));
                }
            } else if (source == PhotoSource.Album) {
                QuaroraPhotoService.album(getContext(), getMLTexts(), imgList, false, maxPhotoCount, new OnAlbum());
            } else {
                showMenu(imgList, view);
            }
        }

        @Override
        public void onReduceClick(int pos, PhotoValue item) {
            // The index is checked against the list first, so a stale position from the adapter
            // removes nothing.
            if (photoData.size() > 0 && pos < photoData.size()) {
                photoData.remove(pos);
                refreshView(true);
            }
        }

        @Override
        public void onItemClick(int pos, PhotoValue item) {
            // Publishes this view's album-free watermark flag to the global store before the
            // viewer opens.
            setWaterMarkAlbumFree();
            // List of the ImageUri of each entry, as the Aliyun variant below also passes.
            List imageUriList = new ArrayList<>();
            for (PhotoValue photoValue : photoData) {
                imageUriList.add(photoValue.getImageUri());
            }
            // Opens the full-screen viewer at the tapped position; readonly is passed on to it,
            // and a delete there is mirrored here by index and then forwarded to the
            // OnPhotoListener.
            QuaroraPhotoService.show(getContext(), imageUriList, readonly, pos, new OnPhotoEditListener() {
                @Override
                public void onDelete(ImageUri imageUri, int index) {
                    if (photoData.size() > 0 && index < photoData.size()) {
                        photoData.remove(index);
                        refreshView(true);
                        if (listener != null) {
                            listener.onDelete(imageUri, index);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemClickAliYun(int pos, PhotoValue item) {
            setWaterMarkAlbumFree();
            List<ImageUri> imageUriList = new ArrayList<>();
            for (PhotoValue photoValue : photoData) {
                imageUriList.add(photoValue.getImageUri());
            }
            QuaroraPhotoService.show(getContext(), imageUriList, readonly, pos, new OnPhotoEditListener() {
                @Override
                public void onDelete(ImageUri imageUri, int index) {
                    if (photoData.size() > 0 && index < photoData.size()) {
                        photoData.remove(index);
                        refreshView(true);
                        if (listener != null) {
                            listener.onDelete(imageUri, index);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemLongClick(int pos, PhotoValue item) {

        }
    };

    /**
     * Replaced by a new instance on each refreshView in table mode, so code must read this field
     * rather than keep its own reference.
     */
    PhotoAdapter adapter;
    /**
     * The single list of photos; the adapter, the value handed out by getData and every capture
     * callback all use this same list.
     */
    List<PhotoValue> photoData = new ArrayList<>();
    boolean require = false;
    boolean readonly = false;
    int maxPhotoCount = DefaultMaxCount;
    private String mode;
    Handler handler;
    private OnPhotoListener listener;
    private ViewObservable viewObservable = null;
    private PhotoViewCallBack callBack;
    private PhotoQuality quality = PhotoQuality.Compress_No;
    private boolean upLoadInstantly = false;
    private boolean isOnClickEvent = false; // 是否拍照上传后要根据事件交互操作
    private List<PhotoTagsData> photoTags = new ArrayList<>();
    /**
     * Holds the last list built by getUpdateVMData; each rebuild takes tags from it by matching
     * source.
     */
    private List<PhotoViewModelData> viewModelData = new ArrayList<>(); // 拍照视图数据
    /**
     * Set while an instant upload runs; see onAddClick.
     */
    private boolean isStart = false;
    private int index = 0;
    private String thumbnailSize;
    private PhotoSource source = PhotoSource.Camera;
    private boolean consecutive = false;
    private WaterMarkHandler waterMarkHandler;//水印回调
    private String waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value;
    private String waterMarkComposite = "blended";
    private WaterMarkStoreListener waterMarkStoreListener;
    private UpLoadInstantlyListener upLoadInstantlyListener;
    private LoadingViewCallBack loadingViewCallBack;
    private int viewResource = R.layout.item_formview_gridview;
    private int viewResource_table = R.layout.item_formview_gridview_sheet;
    private boolean isTablePhoto = false;
    private String waterMarkPosition = PhotoWaterMarkPosition.BOTTOM.value;
    private boolean waterMarkAlbumFree = false;

    /**
     * True when WaterMarkStoreUtil reports the address setting; passed to the consecutive camera's
     * photo handling.
     */
    private boolean isGlobalWaterMark() {
        return WaterMarkStoreUtil.Companion.isAddress();
    }


    /**
     * Adapter that shows at most maxPhotoCount cells; both click routes go to itemClickListener.
     */
    private class PhotoAdapter extends GridViewBaseAdapter<PhotoValue> {

        PhotoAdapter(Context context, List<PhotoValue> list) {
            super(context, list);
            setOnGridItemClickListener(itemClickListener);
        }

        @Override
        public int getCount() {
            // Caps the cell count at the limit, e.g. 5 items with maxPhotoCount 3 show 3.
            return Math.min(super.getCount(), maxPhotoCount);
        }

        @Override
        public void setViewResource(int viewResource) {
            super.setViewResource(viewResource);
        }
    }

    public void setSource(PhotoSource source) {
        this.source = source;
    }

    public void setConsecutive(boolean consecutive) {
        this.consecutive = consecutive;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        adapter.setReadOnly(readonly);
        adapter.setAddEnable(!readonly);
    }

    /**
     * Stored only; the adapter's getCount reads it at once, but the add cell is rechecked on the
     * next refreshView.
     */
    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }


    public void setUiMode(String uiMode) {
        this.mode = uiMode;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setCallBack(PhotoViewCallBack callBack) {
        this.callBack = callBack;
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

    public void setWaterMarkAlbumFree(boolean waterMarkAlbumFree) {
        this.waterMarkAlbumFree = waterMarkAlbumFree;
    }

    /**
     * Writes the flag into a global store, so the last view to call this decides the value the
     * photo library reads next.
     */
    private void setWaterMarkAlbumFree() { //传递"免费相册水印"参数
        if (waterMarkAlbumFree) {
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<>(true));
        } else {
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<>(false));
        }
    }

    @Override
    public FormViewData<List<PhotoValue>> getData() {
        return new FormViewData<>(photoData);
    }

    /**
     * Replaces the contents with the given list and stamps this view's watermark position, style
     * and composite, plus a thumbnail size defaulting to "200", onto each incoming ImageUri in
     * place. Passes false to refreshView, so a value set from outside fires no data-change
     * callbacks, only the height change.
     */
    @Override
    public void refresh(FormViewData<List<PhotoValue>> t) {
        photoData.clear();
        List<PhotoValue> value = t.getValue();
        if (value != null) {
            for (PhotoValue photoValue : value) {
                ImageUri imageUri = photoValue.getImageUri();
                imageUri.waterMark.waterMarkPosition = waterMarkPosition;
                imageUri.waterMark.waterMarkStyle = waterMarkStyle;
                imageUri.waterMark.waterMarkComposite = waterMarkComposite;
                imageUri.thumbnailSize = thumbnailSize != null ? thumbnailSize : "200";
            }
            photoData.addAll(value);
        }
        refreshView(false);
        requestLayout();
    }

    /**
     * Clears the old list before swapping in the new one, so any holder of the old list sees it
     * emptied; the tags in the new list are applied by source on the next getUpdateVMData.
     */
    public void setPhotoViewModelData(List<PhotoViewModelData> photoViewModelData) {
        viewModelData.clear();
        this.viewModelData = photoViewModelData;
    }

    /**
     * Shared by every local change. The view-model list is rebuilt first so that tags follow
     * photos that moved. Table mode builds a new adapter with the table layout each time;
     * otherwise the existing adapter is updated and notified. The add cell is shown only when the
     * view is not readonly and below the limit, e.g. maxPhotoCount 3 with 3 photos hides it.
     */
    private void refreshView(boolean isValueChange) {
        List<PhotoViewModelData> vmData = getUpdateVMData();
        if (isTablePhoto) {
            adapter = new PhotoAdapter(getContext(), photoData);
            adapter.setReduceEnable(false);
            adapter.setReadOnly(readonly);
            adapter.setAddEnable(readonly ? false : photoData.size() >= maxPhotoCount ? false : true);
            adapter.setPhotoData(photoTags, viewModelData);
            adapter.setIsOnClickEvent(isOnClickEvent, upLoadInstantlyListener);
            adapter.setViewResource(viewResource_table);
            setAdapter(adapter);
        } else {
            adapter.setAddEnable(readonly ? false : photoData.size() >= maxPhotoCount ? false : true);
            adapter.setPhotoData(photoTags, viewModelData);
            adapter.setIsOnClickEvent(isOnClickEvent, upLoadInstantlyListener);
            adapter.notifyDataSetChanged();
        }
        // Change notifications go out only for user-driven edits; refresh from outside passes
        // false.
        if (isValueChange) {
            if (viewObservable != null) {
                viewObservable.onViewDataChange(new FormViewData<>(vmData));
            }
        }
        if (isValueChange) {
            // 通知js 数据变化
            if (callBack != null) {
                callBack.onPhotoValueChange(vmData);
            }
        }
        // The height is always reported because the row count may change even without a value
        // change.
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * Same as refreshView except it skips callBack.onPhotoValueChange; for instant uploads that
     * notice is sent only once the upload finishes.
     */
    private void refreshViewAndAfterUpLoadPhotoToAliYunService(boolean isValueChange) {
        List<PhotoViewModelData> vmData = getUpdateVMData();
        if (isTablePhoto) {
            adapter = new PhotoAdapter(getContext(), photoData);
            adapter.setReduceEnable(false);
            adapter.setReadOnly(readonly);
            adapter.setAddEnable(readonly ? false : photoData.size() >= maxPhotoCount ? false : true);
            adapter.setPhotoData(photoTags, viewModelData);
            adapter.setIsOnClickEvent(isOnClickEvent, upLoadInstantlyListener);
            adapter.setViewResource(viewResource_table);
            setAdapter(adapter);
        } else {
            adapter.setAddEnable(readonly ? false : photoData.size() >= maxPhotoCount ? false : true);
            adapter.setPhotoData(photoTags, viewModelData);
            adapter.setIsOnClickEvent(isOnClickEvent, upLoadInstantlyListener);
            adapter.notifyDataSetChanged();
        }
        if (isValueChange) {
            if (viewObservable != null) {
                viewObservable.onViewDataChange(new FormViewData<>(vmData));
            }
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Offers camera (item id 0) and album (item id 1); the branches repeat the camera and album
     * calls in onAddClick with the same image copies.
     */
    public void showMenu(final ArrayList<ImageUri> imageUris, View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenu().add(0, 0, 0, MultiLanguageKt.translate("拍照"));
        popupMenu.getMenu().add(1, 1, 1, MultiLanguageKt.translate("从相册中获取"));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                String s = UUID.randomUUID().toString() + ".jpg";
                String path = PathConstant.IMAGEPATH;
                if (itemId == 0) {
                    if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                        QuaroraPhotoService.camera(getContext(), path, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(),
                                imageUris, maxPhotoCount, new OnCameraConsecutive());
                    } else {
                        QuaroraPhotoService.camera(getContext(), s, path, new OnCamera(PhotoGridView.this));
                    }
                } else if (itemId == 1) {
                    QuaroraPhotoService.album(getContext(), getMLTexts(), imageUris, false, maxPhotoCount, new OnAlbum());
                }
                // Returns false; either choice has already been started at this point.
                return false;
            }
        });
        popupMenu.show();
    }


    /**
     * Builds one view-model entry per photo in list order, copies tags from the previous list onto
     * entries with an equal source (a later match overwrites an earlier one), then makes the new
     * list the stored one. Calling it has this side effect, so the upload and retry paths that
     * call it again refresh the stored list too.
     */
    private List<PhotoViewModelData> getUpdateVMData() {
        List<PhotoViewModelData> vmData = new ArrayList<>();
        for (PhotoValue photoValue : photoData) {
            vmData.add(new PhotoViewModelData(photoValue));
        }
        // 按source把已有的tags带到新数据上
        if (viewModelData.size() > 0) {
            for (PhotoViewModelData viewModelData1 : viewModelData) {
                for (PhotoViewModelData data : vmData) {
                    if (viewModelData1.getSource().equals(data.getSource())) {
                        data.setTags(viewModelData1.getTags());
                    }
                }
            }
        }
        viewModelData.clear();
        viewModelData = vmData;
        return vmData;
    }

    /**
     * Single-shot camera callback; it holds the view only weakly and quietly drops the result once
     * the view is gone.
     */
    class OnCamera implements OnCameraListener {
        private WeakReference<PhotoGridView> reference;

        OnCamera(PhotoGridView photoGridView) {
            this.reference = new WeakReference<>(photoGridView);
        }

        @Override
        public void onCamera(ImageUri imageUri) {
            if (reference == null || reference.get() == null) {
                return;
            }
            reference.get().requestFocus();
            HandlePhotoService.handlePhoto(imageUri, getContext(), waterMarkHandler, waterMarkStyle,
                    waterMarkPosition, waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                        @Override
                        public void onSuccess(ImageUri imageUri) {
                            photoData.add(new PhotoValue(imageUri));
                            // Instant upload for a camera shot applies when the limit is 1, or
                            // when the global consecutive flag is off and the source is the
                            // camera; in other cases the change is refreshed and the taken-event
                            // listener is run instead.
                            if (upLoadInstantly && (maxPhotoCount == 1 || (!WaterMarkStoreUtil.Companion.getConsecutive() && source == PhotoSource.Camera))) {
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
                            // 添加Place Hodler 然后更新View的高度
                            PhotoValue photoValue = new PhotoValue();
                            photoData.add(photoValue);
                            refreshView(true);
                        }
                    });
        }
    }

    /**
     * Camera callback for consecutive capture; the lock and condition let onPhotoTaken wait for
     * the asynchronous photo handling.
     */
    class OnCameraConsecutive implements OnCameraConsecutiveListener {

        Lock lock = new ReentrantLock();
        // 根据Lock创建condition
        Condition con = lock.newCondition();

        @Override
        public void onCamera(List<ImageUri> imageUriList) {
            if (imageUriList != null && imageUriList.size() > 0) {
                photoData.clear();
                if (upLoadInstantly && (maxPhotoCount == 1 || (!WaterMarkStoreUtil.Companion.getConsecutive() && source == PhotoSource.Camera))) {
                    // With instant upload, only the first image of the list is uploaded.
                    upLoadPhotoToAliYunService(imageUriList.get(0), upLoadInstantlyListener);
                    for (ImageUri imageUri : imageUriList) {
                        photoData.add(new PhotoValue(imageUri));
                        refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                        if (listener != null) {
                            listener.onCamera(imageUri);
                        }
                    }
                } else {
                    for (ImageUri imageUri : imageUriList) {
                        photoData.add(new PhotoValue(imageUri));
                        refreshView(true);
                        if (listener != null) {
                            listener.onCamera(imageUri);
                        }
                    }
                    execOnTakenEventAction();
                }
            } else {
                // An empty or null result clears all photos and reports the change.
                photoData.clear();
                refreshView(true);
            }
        }

        @Override
        public boolean onPhotoTaken(ImageUri imageUri, WaterMarkBean waterMarkBean) {
            List<Boolean> finalResult = new ArrayList<>();
            HandlePhotoService.handlePhoto(imageUri, waterMarkHandler, waterMarkStyle,
                    waterMarkPosition, waterMarkComposite, isGlobalWaterMark(), waterMarkBean, quality,
                    QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                        @Override
                        public void onSuccess(ImageUri imageUri) {
                            finalResult.add(true);
                            lock.lock();
                            try {
                                con.signal();
                            } finally {
                                lock.unlock();
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // A failure still counts as true when the file is not present; false
                            // is returned only when the file exists but handling failed.
                            if (!PhotoUtils.isFileExist(imageUri.fileName)) {
                                finalResult.add(true);
                            } else {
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
            lock.lock();
            try {
                while (finalResult.isEmpty()) {
                    con.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }

            if (finalResult.isEmpty()) {
                return false;
            }
            return finalResult.get(0);
        }
    }

    /**
     * Album callback; each picked image is copied into a new UUID-named file in the image
     * directory and processed on its own.
     */
    class OnAlbum implements OnAlbumListener {

        @Override
        public void onAlbum(List<ImageUri> imageUris) {
            if (imageUris != null && imageUris.size() != 0) {
                for (int i = 0; i < imageUris.size(); i++) {
                    String s = UUID.randomUUID().toString() + ".jpg";
                    String path = PathConstant.IMAGEPATH;
                    File file;
                    try {
                        file = FileUtil.createFile(path, s);
                        // The album-free watermark flag is published before each image is
                        // processed, and the same flag is passed into handlePhoto.
                        setWaterMarkAlbumFree();
                        HandlePhotoService.handlePhoto(imageUris.get(i), file, getContext(), waterMarkHandler, waterMarkStyle,
                                waterMarkPosition, waterMarkComposite, quality, waterMarkAlbumFree, false, new HandlePhotoService.HandlePhotoInterface() {
                                    @Override
                                    public void onSuccess(ImageUri imageUri) {
                                        photoData.add(new PhotoValue(imageUri));
                                        // For album images, instant upload depends only on a limit
                                        // of 1; the camera-source rule does not apply here.
                                        if (upLoadInstantly && maxPhotoCount == 1) {
                                            upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                                            refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                                        } else {
                                            refreshView(true);
                                            execOnTakenEventAction();
                                        }
                                        // The listener gets one single-element list per processed
                                        // image, not the whole selection at once.
                                        List<ImageUri> list = new ArrayList<>();
                                        list.add(imageUri);
                                        if (listener != null) {
                                            listener.onAlbum(list);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public void setOnPhotoListener(OnPhotoListener listener) {
        this.listener = listener;
    }

    public void setQuality(PhotoQuality quality) {
        this.quality = quality;
    }

    public void setUpLoadInstantly(boolean upLoadInstantly) {
        this.upLoadInstantly = upLoadInstantly;
    }

    /**
     * Stored only; the adapter receives the tags on the next refreshView.
     */
    public void setPhotoTagsData(List<PhotoTagsData> photoTags) {
        this.photoTags = photoTags;
    }

    /**
     * Only refresh() applies this value to incoming images.
     */
    public void setThumbnailSize(String size) {
        this.thumbnailSize = size;
    }

    public void setIsOnClickEvent(boolean isOnClickEvent) {
        this.isOnClickEvent = isOnClickEvent;
    }

    /**
     * Passed straight to the adapter, which is redrawn at once.
     */
    public void setIndex(int index) {
        this.index = index;
        adapter.setIndex(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uploads one image on a background thread and handles the result on the main thread. A
     * missing creation time falls back to the current time in milliseconds as text, and a missing
     * local path falls back to the image directory plus the file name. isStart and the adapter's
     * loading view stay on from the start until either branch ends.
     */
    private void upLoadPhotoToAliYunService(ImageUri imageUri, UpLoadInstantlyListener listener) {
        String createtime = TextUtils.isEmpty(imageUri.createtime) ? "" + System.currentTimeMillis() : imageUri.createtime;
        String localPath = TextUtils.isEmpty(imageUri.localPath) ? PathConstant.IMAGEPATH + "/" + imageUri.fileName : imageUri.localPath;
        if (adapter != null) {
            isStart = true;
            adapter.setLoadViewStartOrStop(true);
        }
        Dispatcher.Companion.thread(() -> {
            try {
                // 上传图片
                OSSStorageService.Companion.uploadFile("", createtime, localPath);
                // On success the view-model list is rebuilt, the value change is sent (the
                // caller's refresh left it out), the post-upload listener runs, and the loading
                // state is cleared, in that order.
                Dispatcher.Companion.main(() -> {
                    //更新数据
                    List<PhotoViewModelData> vmData = getUpdateVMData();
                    // 通知js 数据变化
                    if (callBack != null) {
                        callBack.onPhotoValueChange(vmData);
                    }
                    // 上传图片后的事件
                    if (listener != null) {
                        listener.callBack();
                    }
                    if (adapter != null) {
                        isStart = false;
                        adapter.setLoadViewStartOrStop(false);
                    }
                    return null;
                });
            } catch (Exception e) {
                // Posted to the main thread. On failure the user is asked whether to retry.
                Dispatcher.Companion.main(() -> {
                    requestException(imageUri, listener);
                    if (adapter != null) {
                        isStart = false;
                        adapter.setLoadViewStartOrStop(false);
                    }
                    return null;
                });
            }
            return null;
        });
    }

    private void execOnTakenEventAction() {
        // Reads the field once into a local, so the null check and the call use the same listener.
        UpLoadInstantlyListener temp = upLoadInstantlyListener;
        if (temp != null) {
            temp.callBack();
        }
    }

    /**
     * Casts the context to Activity, so the view must be hosted in an Activity for the dialog to
     * show. Retry runs the whole upload again with the same image. Declining removes the image,
     * matched by identity and searched from the end, then refreshes and sends the value change.
     */
    private void requestException(ImageUri imageUri, UpLoadInstantlyListener listener) {
        TipDialog.Companion.showAskRetry((Activity) getContext(), MultiLanguageKt.translate("图片上传失败"), MultiLanguageKt.translate("照片上传失败，是否继续上传照片？"), buttonType -> {
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                upLoadPhotoToAliYunService(imageUri, listener);
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                for (int i = photoData.size() - 1; i >= 0; i--) {
                    if (photoData.get(i).getImageUri() == imageUri) {
                        photoData.remove(i);
                        break;
                    }
                }
                refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                List<PhotoViewModelData> vmData = getUpdateVMData();
                // 通知js 数据变化
                if (callBack != null) {
                    callBack.onPhotoValueChange(vmData);
                }
            }
            return null;
        });
    }

    /**
     * Labels for the album picker, passed as one array; the picker gets them only by their
     * position in it, so the order must stay as is.
     */
    private String[] getMLTexts() {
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

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    public void setWaterMarkStoreListener(WaterMarkStoreListener waterMarkListener) {
        this.waterMarkStoreListener = waterMarkListener;
    }

    public void setUpLoadInstantlyListener(UpLoadInstantlyListener upLoadInstantlyListener) {
        this.upLoadInstantlyListener = upLoadInstantlyListener;
    }

    public void setLoadingViewCallBack(LoadingViewCallBack loadingViewCallBack) {
        this.loadingViewCallBack = loadingViewCallBack;
    }

    /**
     * Stored only; the table adapter and layout are used from the next refreshView.
     */
    public void setTablePhoto(boolean tablePhoto) {
        isTablePhoto = tablePhoto;
    }
}
