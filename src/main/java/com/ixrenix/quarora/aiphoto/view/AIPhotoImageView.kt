/*
 * Shows a single form photo and lets the user capture it by camera or album, either plainly with
 * watermarking through AIHandlePhotoService or through XwAiSdk detection flows: fake-photo check,
 * SKU detection and shop-head capture with location. A tap on an empty, editable view picks the
 * flow from detectType, fakeDetect, source and the AISwitch type for parentTitle; a tap on a
 * filled view reviews the stored detection result or opens the plain viewer. Detection images are
 * uploaded through OSSStorageService, and results come back through refreshThumbView. Every change
 * of the stored AIPhotoValue goes through refreshView, which reloads the image and, when asked,
 * notifies the observable, the callback and the value-change listener. The configuration setters
 * must run before the first tap, because parentTitle is dereferenced with !! in both click
 * handlers and aicompress is parsed with !!.toInt() when camera detection starts.
 */
package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.quarora.ai.AISwitch
import com.ixrenix.quarora.aiphoto.AIPhotoViewCallBack
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener
import com.ixrenix.quarora.interfaces.OnAIAlbumListener
import com.ixrenix.quarora.interfaces.OnAICameraListener
import com.ixrenix.quarora.interfaces.OnAILongClickPhotoListener
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener
import com.ixrenix.quarora.utils.AIQuaroraPhotoService
import com.ixrenix.quarora.widget.AIHandlePhotoService
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIDetectResult
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.AIDetectCallback
import net.dalrezo.aidetect.interfaces.AIDetectCallback2
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback
import net.dalrezo.aidetect.utils.FileUtil
import net.dalrezo.aidetect.utils.ThreadPool

/**
 * Acts as a FormViewBehavior over one nullable AIPhotoValue: getData wraps it, refresh replaces it
 * without notifications, and updateView replaces it with notifications.
 */
class AIPhotoImageView : AppCompatImageView, FormViewBehavior<AIPhotoValue> {


    /**
     * Told through onCamera or onAlbum after a plain, non-detection capture has been processed and
     * stored as the new value.
     */
    internal var listener: OnPhotoListener? = null
    fun setAiPhotoUploadListener(aiPhotoUploadListener: AIPhotoUploadListener?) {
        this.aiPhotoUploadListener = aiPhotoUploadListener
    }

    /**
     * Read on tap when htmlOpenType is "1", to pass the current value to jumpPhotoDetail.
     */
    internal var aiPhotoUploadListener: AIPhotoUploadListener? = null

    /**
     * Both constructors call init, so the click and long-click handlers are attached whichever
     * constructor the view is built with.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init(context)
    }


    /**
     * Selects the capture route: Camera starts capture directly, Album opens the picker, and any
     * other source shows the popup menu from showMenu.
     */
    private var source: PhotoSource = PhotoSource.Camera             //获取图片的源 (相机，相册)
    /**
     * Passed to AIHandlePhotoService.handlePhoto on both the camera and the album plain paths.
     */
    internal var quality: PhotoQuality = PhotoQuality.Compress_No     //图片质量(原图，压缩)
    /**
     * The three watermark settings are written onto an incoming value in refresh and passed to
     * handlePhoto for new captures.
     */
    internal var waterMarkStyle: String = PhotoWaterMarkStyle.CLEAR.value        //水印样式
    internal var waterMarkComposite: String = "blended"
    internal var waterMarkPosition: String = PhotoWaterMarkPosition.BOTTOM.value  //水印排版
    private var crop: Boolean = false                                //选择图片后是否剪切
    /**
     * When true, a tap on an empty view does nothing, long-click delete is skipped, and the viewer
     * opens in read-only mode.
     */
    private var readonly: Boolean = false

    /**
     * The single photo this field holds; null means empty, and the click handler branches on that.
     */
    internal var value: AIPhotoValue? = null
    private var onValueChangeListener: OnValueChangeListener? = null
    private var viewObservable: ViewObservable? = null
    private var callBack: AIPhotoViewCallBack? = null


    internal var mContext: Context? = null

    /**
     * Set to false when a detection photo is tapped and to true on long-click delete; the tap path
     * passes it to reFreshFlag.
     */
    private var isDel: Boolean = true

    /**
     * Stores the context used for later Activity casts and wires the tap and long-press behaviour.
     */
    private fun init(context: Context) {
        this.mContext = context


        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // On an empty editable view, a numeric detectType wins first; next comes the
                // AISwitch type keyed by parentTitle; a plain camera capture runs only when
                // neither applies.
                if (value == null && !readonly) {
                    if (startAIDetect()) {
                        return
                    }
                    // parentTitle must be set before the tap, or !! throws here.
                    var type = AISwitch.aiDetectType(parentTitle!!) ?: ""
                    if (type.isNotEmpty()) {
                        startAIDetect(type)
                        return
                    } else {
                        if (source == PhotoSource.Camera) {
                            // The random name and the image directory are kept in fields and also
                            // handed to OnCamera.
                            filename = UUID.randomUUID().toString() + ".jpg"
                            filePath = PathConstant.IMAGEPATH
                            AIQuaroraPhotoService.camera(
                                mContext!!, filename!!, filePath!!,
                                OnCamera(filename, filePath)
                            )
                        }
                        // With no detection type configured, a non-Camera source takes no action
                        // on this tap.
                        return
                    }
                }

                // On a filled view, choose between reviewing an AI result and opening the plain
                // photo viewer.
                value?.let {
                    // The numeric type is tried first, then AISwitch; for example detectType "4"
                    // maps to "shophead", which the next check clears, so shop-head photos open in
                    // the plain viewer.
                    var controlType = numberTypeToAIType(detectType)
                    if (controlType.isEmpty()) {
                        controlType = AISwitch.aiDetectType(parentTitle!!) ?: ""
                    }
                    if (controlType == "shophead")
                        controlType = ""
                    if (controlType.isNotEmpty()) {
                        isDel = false
                        // With no stored detectResult, the file's full URL is resolved from its
                        // createtime and fileName (both must be non-null), and the type goes to
                        // ImageUrlHandler in a Ref holder along with a progress dialog.
                        if (TextUtils.isEmpty(value?.detectResult)) {
                            var progressDialog = ProgressDialog(
                                this@AIPhotoImageView.mContext as android.app.Activity,
                                "请求中，请稍候"
                            )
                            OSSStorageService.getFileFullUrl(
                                "",
                                value?.createtime!!,
                                value?.fileName!!,
                                ImageUrlHandler(Ref.ObjectRef<String>().apply { element = controlType }, this@AIPhotoImageView, progressDialog)
                            )
                        } else {
                            // With a stored result, the value is stamped with parentTitle as
                            // controlType and display rules are merged in; htmlOpenType "1"
                            // delegates to the upload listener, "2" opens the SDK review with the
                            // watermark text or "", and any other value does nothing.
                            value?.let { valueData ->
                                valueData.controlType = this@AIPhotoImageView.parentTitle
                                valueData.detectResult = modifyAIDetectResult(valueData.detectResult)
                                when(this@AIPhotoImageView.htmlOpenType){
                                    "1"->{
                                        aiPhotoUploadListener?.jumpPhotoDetail(value)
                                    }
                                    "2"->{
                                        XwAiSdk.getInstance().reviewDetectResult(
                                            this@AIPhotoImageView.mContext as Activity,
                                            if (waterMarkHandler != null) waterMarkHandler?.makeWaterMark() else "",
                                            valueData.detectResult
                                        );
                                    }
                                }
                            }
                        }
                        // Reports isDel, which is false here, after any tap on a detection-typed
                        // photo.
                        onLongClickPhotoListener?.reFreshFlag(isDel)
                    } else {
                        // The expression readonly != false is just readonly; edits and deletes
                        // come back through OnEditListener.
                        AIQuaroraPhotoService.show(
                            mContext!!,
                            value!!,
                            readonly != false,
                            true,
                            OnEditListener()
                        )
                        return
                    }
                }
            }
        })
        // Every path returns true, so the long press is always consumed. Deletion happens only on
        // an editable view whose parentTitle has an AISwitch type. parentTitle is dereferenced
        // before the readonly check, so it must be set even on read-only views.
        setOnLongClickListener {
            val controlType = AISwitch.aiDetectType(parentTitle!!)
            if (readonly) return@setOnLongClickListener true
            if (!controlType.isNullOrEmpty()) {
                isDel = true
                onLongClickPhotoListener?.onDelete(value, true)
            }
            true
        }
    }


    /**
     * Set only by the tap camera path; showMenu and OnAlbum use their own local names.
     */
    internal var filename: String? = null
    internal var filePath: String? = null
    /**
     * Eight translated labels passed to AIQuaroraPhotoService.album as one array; the \\(var)
     * markers stay in the text literally, for the picker to fill in.
     */
    private fun getMLTexts(): Array<String> {

        return arrayOf(

            "相册目录".translate(),
            "未能获取读取相册权限".translate(),
            "最多能选择\\(var)张图片".translate(),
            "完成".translate(),
            "完成(\\(var))".translate(),
            "选择照片".translate(),
            "已选择\\(var) / \\(var)".translate(),
            "你最多只能同时选择\\(var)张照片".translate()
        )
    }

    /**
     * The detection type chosen for the current capture, set by either startAIDetect overload;
     * non-empty makes the menu and OnAlbum take the detection upload path instead of plain
     * processing.
     */
    var finaleType: String? = null

    /**
     * Item id 0 is the camera and id 1 the album; the item ids are what the click handler switches
     * on.
     */
    fun showMenu() {
        val menu = PopupMenu(mContext, this)
        menu.menu.add(0, 0, 0, "拍照".translate())
        menu.menu.add(1, 1, 1, "从相册中获取".translate())
        menu.setOnMenuItemClickListener { item ->
            when (item!!.itemId) {
                0 -> {

                    // Camera: with fakeDetect "1", the fake check runs only when finaleType is
                    // set; otherwise a non-empty finaleType starts SKU detection with a fresh
                    // identity id, and an empty one does a plain capture.
                    if (fakeDetect == "1") {
                        finaleType?.let { startFakeDetect(it) }
                    } else if (!TextUtils.isEmpty(finaleType)) {
                        val identityId = UUID.randomUUID().toString()
                        realAIDetect(finaleType!!, identityId)
                    } else {
                        val filename = UUID.randomUUID().toString() + ".jpg"
                        val filepath = PathConstant.IMAGEPATH
                        mContext?.let { mContext ->
                            AIQuaroraPhotoService.camera(mContext, filename, filepath, OnCamera(filename, filepath))
                        }
                    }
                }
                // Album always opens a single-pick picker; OnAlbum decides afterwards between
                // fake, SKU and plain handling.
                1 -> {
                    mContext?.let { mContext ->
                        AIQuaroraPhotoService.album(mContext, getMLTexts(), false, 1, OnAlbum())
                    }
                }
            }

            // Returning false reports the item click as not consumed to PopupMenu.
            false
        }
        menu.show()
    }

    fun setOnPhotoListener(listener: OnPhotoListener?) {
        this.listener = listener
    }

    fun setCrop(crop: Boolean) {
        this.crop = crop
    }

    fun setQuality(quality: PhotoQuality) {
        this.quality = quality
    }

    fun setWaterMarkStyle(waterMarkStyle: String) {
        this.waterMarkStyle = waterMarkStyle
    }

    fun setWatermarkComposite(waterMarkComposite: String) {
        this.waterMarkComposite = waterMarkComposite
    }

    fun setWatermarkPosition(waterMarkPosition: String) {
        this.waterMarkPosition = waterMarkPosition
    }

    override fun getData(): FormViewData<AIPhotoValue> {
        return FormViewData(value)
    }

    /**
     * Watermark settings from this view override whatever the incoming value carried, and
     * refreshView(false) redraws without firing any change notifications back to the form.
     */
    override fun refresh(data: FormViewData<AIPhotoValue>) {
        value = data.value
        value?.waterMark?.waterMarkPosition = waterMarkPosition
        value?.waterMark?.waterMarkStyle = waterMarkStyle
        value?.waterMark?.waterMarkComposite = waterMarkComposite
        refreshView(false)
    }


    private var token: String? = null
    private var tenantCode: String? = null
    fun setUserInfo(token: String?, tenantCode: String?) {
        this.token = token
        this.tenantCode = tenantCode
    }

    /**
     * Unlike refresh, this sets the value with notifications, so listeners hear about programmatic
     * changes.
     */
    fun updateView(data: AIPhotoValue?) {
        value = data
        refreshView(true)
    }


    /**
     * Loads the image, or clears it with resource 0 when empty. When isValueChange is true it
     * notifies, in order: viewObservable with a one-item list or "", callBack with a list of zero
     * or one item, and onValueChangeListener with a JSON array or an empty string.
     */
    fun refreshView(isValueChange: Boolean) {
        value?.let {
            updateData(it, this)
        } ?: run {
            setImageResource(0)
        }

        val valuesList = arrayListOf<AIPhotoViewModelData>()
        value?.let { valuesList.add(AIPhotoViewModelData(it)) }

        if (isValueChange) {
            viewObservable?.onViewDataChange(
                if (valuesList.size > 0) FormViewData(valuesList) else FormViewData("")
            )
        }

        if (isValueChange) {
            callBack?.onPhotoValueChange(valuesList)
        }

        if (isValueChange) {
            if (null != onValueChangeListener) {
                value?.let {
                    val dataSources = arrayListOf<AIPhotoViewModelData>()
                    dataSources.add(AIPhotoViewModelData(it))
                    // dataSources holds exactly one item here, so the listener receives a
                    // one-element JSON array of AIPhotoViewModelData.
                    val json = if (dataSources.size > 0) {
                        Gson().toJson(dataSources)
                    } else ""
                    onValueChangeListener?.onValueChange(json, "")
                } ?: kotlin.run {
                    // A cleared value sends empty strings for both arguments.
                    onValueChangeListener?.onValueChange("", "")
                }

            }
        }
    }


    /**
     * Sizes the load to the view's current width and height with fitCenter, and shows the failure
     * drawable if loading fails; the value is passed as an ImageUri.
     */
    private fun updateData(data: AIPhotoValue, view: ImageView) {
        val viewWidth = view.width
        val viewHeight = view.height
        val options = RequestOptions().override(viewWidth, viewHeight).fitCenter()
        ImageLoader.setImageIntoView(data as ImageUri, view, options, mContext!!.getDrawable(R.drawable.form_image_pictures_failed))
    }


    override fun getView(): View {
        return this
    }

    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
    }

    /**
     * Its makeWaterMark text is sent to every SDK detection call, with "" used when no handler is
     * set; it is also given to handlePhoto.
     */
    internal var waterMarkHandler: WaterMarkHandler? = null
    fun setWaterMarkHandler(waterMarkHandler: WaterMarkHandler?) {
        this.waterMarkHandler = waterMarkHandler
    }

    /**
     * Reads the view's watermark and quality settings when the photo arrives, not when the capture
     * started. It also reads the auto-backup preference, then stores the processed uri as a new
     * value with notifications before telling listener.
     */
    inner class OnCamera(var filename: String?, var filepath: String?) : OnAICameraListener {
        override fun onCamera(imageUri: AIImageUri) {
            val context = this@AIPhotoImageView.mContext
            val waterMarkHandler = this@AIPhotoImageView.waterMarkHandler
            val style = this@AIPhotoImageView.waterMarkStyle
            val positon = this@AIPhotoImageView.waterMarkPosition
            val composite = this@AIPhotoImageView.waterMarkComposite
            val quality = this@AIPhotoImageView.quality

            val autoBackupPic = QuaroraPhotoService.autoBackupPic()
            AIHandlePhotoService.handlePhoto(
                imageUri,
                context,
                waterMarkHandler,
                style,
                positon,
                composite,
                quality,
                false,
                autoBackupPic,
                true
            ) { uri ->
                this@AIPhotoImageView.value = AIPhotoValue(uri)
                this@AIPhotoImageView.refreshView(true)
                this@AIPhotoImageView.listener?.onCamera(uri as ImageUri)
            }
        }
    }

    /**
     * Uses only the first picked image. It decodes the image fully and re-encodes it as JPEG at
     * quality 100 into a new random-named file under IMAGEPATH. That copy is uploaded for fake or
     * SKU detection, or passed with the original uri to plain handlePhoto.
     */
    inner class OnAlbum : OnAIAlbumListener {
        override fun onAlbum(imageUris: List<AIImageUri>) {
            var imageID = UUID.randomUUID().toString() + ".jpg"
            var picFile = FileUtil.createFile(PathConstant.IMAGEPATH, imageID)
            if (imageUris.size > 0) {
                // Fake detection is on only when fakeDetect is exactly "1"; null, empty or any
                // other text turns it off.
                var openFake = if (fakeDetect.isNullOrEmpty()) {
                    false
                } else {
                    if (fakeDetect == "1")
                        true
                    else
                        false
                }

                // A missing local path or an undecodable file shows an alert and stops before any
                // file is written.
                if (TextUtils.isEmpty(imageUris.get(0).localPath)) {
                    ExceptionAlert.show(context as Activity, Exception("图片存在异常，请重新选择"), "图片存在异常，请重新选择")
                    return
                }
                var inputStream = BitmapFactory.decodeFile(imageUris.get(0).localPath)
                if (inputStream == null) {
                    ExceptionAlert.show(context as Activity, Exception("图片存在异常，请重新选择"), "图片存在异常，请重新选择")
                    return
                }
                saveBitmapFile(inputStream, picFile.absolutePath)
                if (openFake) {
                    // The detection id is the file name without its extension; for example
                    // "abc.jpg" becomes "abc".
                    onAlbumUploadImage(picFile.absolutePath, imageID.replace(".jpg", ""), true)
                } else if (!TextUtils.isEmpty(finaleType)) {
                    onAlbumUploadImage(picFile.absolutePath, imageID.replace(".jpg", ""), false)
                } else {
                    // Plain path: any exception is only printed, so the value stays unchanged and
                    // no listener hears about the pick.
                    try {
                        var imageUri = imageUris.get(0)
                        val context = this@AIPhotoImageView.mContext
                        val waterMarkHandler = this@AIPhotoImageView.waterMarkHandler
                        val style = this@AIPhotoImageView.waterMarkStyle
                        val positon = this@AIPhotoImageView.waterMarkPosition
                        val composite = this@AIPhotoImageView.waterMarkComposite
                        val quality = this@AIPhotoImageView.quality

                        AIHandlePhotoService.handlePhoto(
                            imageUri,
                            picFile,
                            context,
                            waterMarkHandler,
                            style,
                            positon,
                            composite,
                            quality,
                            false,
                            false,
                            true
                        ) {
                            value = AIPhotoValue(it)
                            refreshView(true)
                            listener?.onAlbum(imageUris)
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else {
                // An empty pick list changes nothing, although the target file object was already
                // created above.
                return
            }
        }
    }

    /**
     * Applies edits from the plain viewer. onUpdate expects an AIPhotoValue, since any other
     * ImageUri fails the cast, and onDelete empties the field; both notify listeners.
     */
    private inner class OnEditListener : OnAIPhotoEditListener {
        override fun onUpdate(imageUri: ImageUri?) {
            value = imageUri as AIPhotoValue?
            refreshView(true)
        }

        override fun onDelete(imageUri: ImageUri?) {
            value = null
            refreshView(true)
        }
    }

    fun setSource(source: PhotoSource) {
        this.source = source
    }

    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener?) {
        this.onValueChangeListener = onValueChangeListener
    }


    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    fun setCallBack(callBack: AIPhotoViewCallBack?) {
        this.callBack = callBack
    }

    /**
     * Key for AISwitch.aiDetectType and the controlType stamped onto values before review.
     */
    internal var parentTitle: String? = null
    fun setParentTitle(parentTitle: String?) {
        this.parentTitle = parentTitle
    }

    /**
     * JSON text merged into detection results as "displayRules" by modifyAIDetectResult; empty or
     * null leaves results untouched.
     */
    private var rule: String? = null
    fun setRule(rule: String?) {
        this.rule = rule
    }

    /**
     * Passed unchanged as the first argument of every skuDetect call.
     */
    private var priceDetect: String? = null
    fun setPriceDetect(priceDetect: String?) {
        this.priceDetect = priceDetect
    }

    /**
     * Numeric detection code read by startAIDetect and the tap handler; null, "" or "0" disables
     * this route.
     */
    private var detectType: String? = null
    fun setDetectType(detectType: String?) {
        this.detectType = detectType
    }

    /**
     * Exactly "1" enables the fake-photo check before SKU detection.
     */
    private var fakeDetect: String? = null
    fun setFakeDetect(fakeDetect: String?) {
        this.fakeDetect = fakeDetect
    }

    /**
     * On tap, "1" routes to the upload listener and "2" to the SDK review; it is also forwarded to
     * skuDetect.
     */
    internal var htmlOpenType: String? = null
    fun setHtmlOpenType(htmlOpenType: String?) {
        this.htmlOpenType = htmlOpenType
    }

    /**
     * Parsed with toInt() when fake or camera detection starts, so it must be set to an integer
     * string by then.
     */
    private var aicompress: String? = null
    fun setAicompress(aicompress: String?) {
        this.aicompress = aicompress
    }

    private var offlineDetect: String? = null
    fun setOfflineDetect(offlineDetect: String?) {
        this.offlineDetect = offlineDetect
    }

    /**
     * Gets reFreshFlag after taps and onDelete after long presses on detection-typed photos.
     */
    private var onLongClickPhotoListener: OnAILongClickPhotoListener? = null
    fun setOnLongClickPhotoListener(onLongClickPhotoListener: OnAILongClickPhotoListener?) {
        this.onLongClickPhotoListener = onLongClickPhotoListener
    }

    /**
     * Returns true when detectType is set and not "0", telling the tap handler the tap is handled.
     * For example "2" with no fake check starts "freezer" detection. With fakeDetect "1", only a
     * Camera source starts anything; other sources just record finaleType. An unmapped code such
     * as "7" becomes "" and is passed on as the type.
     */
    private fun startAIDetect(): Boolean {
        var detectType = this.detectType
        if (detectType == null || detectType.isEmpty()) {
            detectType = ""
        }
        var fakeDetect = this.fakeDetect
        if (fakeDetect == null || fakeDetect.isEmpty()) {
            fakeDetect = ""
        }

        if (detectType != "" && detectType != "0") {
            var type = numberTypeToAIType(detectType)
            var openSuspect = fakeDetect == "1"
            if (openSuspect) {
                finaleType = type
                if (source == PhotoSource.Camera) {
                    startFakeDetect(type)
                }
            } else {
                if (type == "shophead") {
                    startShopHeadDetect()
                } else {
                    startAIDetect(type)
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The SDK captures the photo and calls back to upload it; the upload runs through
     * uploadAIDetectImage, with the random image id in a Ref holder. The SDK also asks this view
     * to create and close progress dialogs. A clean result's detectData must be a Boolean: true
     * asks the user before continuing with FakeDetectButtonHandler, and false goes straight to
     * suspectSkuDetect.
     */
    private fun startFakeDetect(detectType: String) {
        var activity: Activity = context as Activity
        var imageID = UUID.randomUUID().toString()
        XwAiSdk.getInstance().fakePhotoDetect(activity, imageID, aicompress!!.toInt(),
            object : AIFakeDetectCallback {
                override fun startUploadImage(
                    imagePath: String,
                    progressView: Any,
                    finish: AIFakeDetectCallback.FinishUploadImage
                ) {
                    this@AIPhotoImageView.uploadAIDetectImage(
                        imagePath,
                        FakeDetectUploadCallback(
                            this@AIPhotoImageView,
                            imagePath,
                            Ref.ObjectRef<String>().apply { element = imageID },
                            progressView,
                            finish
                        )
                    )
                }

                override fun presentProgressView(activity: Activity): Any {
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any) {
                    (progressView as ProgressDialog).closeProgress()
                }

                // On error, result is passed on only when it is non-null.
                override fun completionHandler(result: AIDetectResult<*>?, e: AIException?) {
                    if (e != null) {
                        ExceptionAlert.show(activity, e)
                        // The error alert is shown first, then any partial result is still shown
                        // as a non-fake thumbnail.
                        result?.let { this@AIPhotoImageView.refreshThumbView(it, false) }

                    } else {
                        if (result == null) {
                            TipDialog.showError(activity, "没有获取到有效的AI识别结果")
                            return
                        } else {
                            var isTrueResult: Boolean = result.detectData as Boolean
                            if (isTrueResult) {
                                TipDialog.showAsk(activity, "疑似翻拍照片，是否使用？"
                                    , FakeDetectButtonHandler(this@AIPhotoImageView, detectType, result)
                                )

                            } else {
                                this@AIPhotoImageView.suspectSkuDetect(detectType, result)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Continues SKU detection on an image the fake check already uploaded. The image id is the
     * URL's last path segment without its extension; for example ".../p/abc123.jpg" gives
     * "abc123", so a non-empty URL needs a dot after its last slash. The fake flag goes to both
     * the SDK and refreshThumbView.
     */
    internal fun suspectSkuDetect(detectType: String, fakeResult: AIDetectResult<*>) {
        var activity: Activity = context as Activity
        var imageID = if (!TextUtils.isEmpty(fakeResult.imageURL))
            fakeResult.imageURL.substring(
                fakeResult.imageURL.lastIndexOf("/") + 1,
                fakeResult.imageURL.lastIndexOf(".")
            )
        else ""
        XwAiSdk.getInstance().skuDetect(
            priceDetect,
            activity,
            detectType,
            fakeResult.imagePath,
            fakeResult.imageURL,
            imageID,
            fakeResult.detectData as Boolean,
            if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else "",
            htmlOpenType,
            object : AIDetectCallback2 {
                override fun presentProgressView(activity: Activity): Any {
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any) {
                    (progressView as ProgressDialog).closeProgress()
                }

                override fun completionHandler(result: AIDetectResult<*>?, e: AIException?) {
                    if (e != null) {
                        // On error, any partial result is shown before the alert, marked non-fake.
                        result?.let { this@AIPhotoImageView.refreshThumbView(it, false) }
                        ExceptionAlert.show(activity, e, "")
                    } else {
                        if (result == null) {
                            TipDialog.showError(activity, "没有获取到有效的AI识别结果")
                            return
                        } else {
                            // A successful result keeps the fake flag from the first stage.
                            this@AIPhotoImageView.refreshThumbView(
                                result,
                                fakeResult.detectData as Boolean
                            )
                        }
                    }
                }

                override fun modifyDisplayDetectResult(result: String): String {
                    return modifyAIDetectResult(result!!)
                }
            }
        )
    }

    /**
     * Records the type so later album or menu steps know detection is on. Camera detects
     * immediately, Album opens the picker, where OnAlbum sees finaleType and uploads for SKU
     * detection, and any other source shows the menu.
     */
    private fun startAIDetect(detectType: String) {
        finaleType = detectType
        val imageID = UUID.randomUUID().toString()
        if (source == PhotoSource.Camera) {
            realAIDetect(detectType, imageID)
        } else if (source == PhotoSource.Album) {
            mContext?.let { mContext ->
                AIQuaroraPhotoService.album(mContext, getMLTexts(), false, 1, OnAlbum())
            }
        } else {
            showMenu()
        }

    }

    /**
     * The identityId passed in, not the imageID the SDK supplies, goes to
     * RealDetectUploadCallback. On error only an alert appears, with no thumbnail update; a
     * successful result refreshes as non-fake.
     */
    private fun realAIDetect(detectType: String, identityId: String) {
        val activity = this.mContext as Activity
        XwAiSdk.getInstance().skuDetect(
            priceDetect, activity, detectType, identityId,
            if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else "", aicompress!!.toInt(),
            object : AIDetectCallback {
                override fun startUploadImage(
                    imagePath: String,
                    imageID: String,
                    progressView: Any,
                    finish: AIDetectCallback.FinishUploadImage
                ) {
                    this@AIPhotoImageView.uploadAIDetectImage(
                        imagePath, RealDetectUploadCallback(
                            this@AIPhotoImageView,
                            imagePath,
                            identityId,
                            progressView,
                            finish
                        )
                    )
                }

                override fun presentProgressView(activity: Activity): Any {
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any) {
                    (progressView as ProgressDialog).closeProgress()
                }

                override fun completionHandler(result: AIDetectResult<*>?, e: AIException?) {
                    if (e != null) {
                        ExceptionAlert.show(activity, e, e.message)
                    } else {
                        if (result == null) {
                            TipDialog.showError(activity, "没有获取到有效的AI识别结果")
                            return
                        }
                        this@AIPhotoImageView.refreshThumbView(result, false)
                    }
                }

                override fun modifyDisplayDetectResult(result: String): String {
                    return modifyAIDetectResult(result!!)
                }
            })
    }

    /**
     * Gives the same text back when rule is empty or either string fails to parse as JSON. For
     * example, result {"a":1} with rule {"b":2} becomes {"a":1,"displayRules":{"b":2}}, and an
     * existing displayRules key is replaced. A result that is not a JSON object also falls into
     * the catch and comes back unchanged.
     */
    internal fun modifyAIDetectResult(result: String): String {
        rule?.let {
            if (it.isNotEmpty()) {
                try {
                    var jsonObject = JsonParser.parseString(result).asJsonObject
                    jsonObject.add("displayRules", JsonParser.parseString(it))
                    return jsonObject.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return result
    }

    /**
     * SDK completions call this; the update is run as a RefreshThumbTask through
     * Dispatcher.mainIfNeed.
     */
    internal fun refreshThumbView(result: AIDetectResult<*>, isFake: Boolean) {
        Dispatcher.mainIfNeed(RefreshThumbTask(result, this, isFake))
    }

    /**
     * Saves the SDK's current custom-camera setting, then forces it on; the saved value goes to
     * ShopHeadLocationCallback along with this view.
     */
    private fun startShopHeadDetect() {
        var cameraState: Boolean = XwAiSdk.getInstance().getConfig().isCustomCamera()
        XwAiSdk.getInstance().getConfig().setCustomCamera(true)
        val activity = this.mContext as Activity
        XwAiSdk.getInstance().getPhotoWithLocation(
            activity,
            ShopHeadLocationCallback(cameraState, this)
        )
    }


    /**
     * Runs on a ThreadPool thread: uploads the local file under the current true time, looks up
     * its URL and strips any query string (for example "a.jpg?x=1" becomes "a.jpg"), then
     * continues on the main dispatcher with AlbumUploadTask. Failures are only printed, so the
     * user gets no feedback.
     */
    private fun onAlbumUploadImage(locationPath: String, imageID: String, openFake: Boolean) {
        ThreadPool.getInstant().execute(Runnable {
            val trueTime = TrueTimeService.getTrueTime()
            val imageName = locationPath.substring(locationPath.lastIndexOf("/") + 1)
            var activity = this.mContext as android.app.Activity
            try {
                OSSStorageService.uploadFile("", trueTime, locationPath)
                var fileFullUrl = OSSStorageService.getFileFullUrl("", trueTime, imageName)
                if (fileFullUrl.indexOf("?") > -1) {
                    fileFullUrl = fileFullUrl.substring(0, fileFullUrl.indexOf("?"))
                }

                GlobalScope.launch(Dispatchers.Main, block = AlbumUploadTask(this, openFake, activity, imageID, fileFullUrl, locationPath))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * imageURL is the uploaded image's URL. Fake detection runs only when openFake is true;
     * otherwise SKU detection uses finaleType.
     */
    internal fun onAlbumRealDetect(
        openFake: Boolean,
        activity: Activity,
        imageID: String,
        imageURL: String,
        locationPath: String
    ) {
        // With the fake check, AlbumRealDetectCallback gets the local path; without it, SKU
        // detection runs with finaleType as the type.
        if (openFake) {
            XwAiSdk.getInstance().fakePhotoDetect(
                activity,
                imageID,
                imageURL,
                AlbumRealDetectCallback(activity, this@AIPhotoImageView, locationPath)
            )
        } else {
            XwAiSdk.getInstance().skuDetect(
                priceDetect,
                activity,
                imageURL,
                finaleType,
                imageID,
                htmlOpenType,
                if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else "",
                object : AIDetectCallback2 {
                    override fun presentProgressView(p0: Activity?): Any {
                        return ProgressDialog(activity, "检查中，请稍候")
                    }

                    override fun dismissProgressView(progressView: Any?) {
                        (progressView as ProgressDialog).closeProgress()
                    }

                    // A result that arrives with an error is still shown after the alert. Before
                    // refreshing, the result's imagePath is set to the local copy.
                    override fun completionHandler(result: AIDetectResult<*>?, e: AIException?) {
                        if (e != null) {
                            ExceptionAlert.show(activity, e, e.message!!)
                            if (result == null) return
                        } else {
                            if (result == null) {
                                ExceptionAlert.show(activity, Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果")
                                return
                            }
                        }
                        result!!.imagePath = locationPath
                        this@AIPhotoImageView.refreshThumbView(result, false)

                    }

                    override fun modifyDisplayDetectResult(result: String): String {
                        return modifyAIDetectResult(result!!)
                    }

                }
            )
        }
    }


    /**
     * Maps "1" to "shelf", "2" to "freezer", "3" to "waterheap" and "4" to "shophead"; null, empty
     * or any other code gives "".
     */
    private fun numberTypeToAIType(detectType: String?): String {
        if (detectType.isNullOrEmpty()) {
            return ""
        }
        var aiType = ""
        when (detectType) {
            "1" -> aiType = "shelf"
            "2" -> aiType = "freezer"
            "3" -> aiType = "waterheap"
            "4" -> aiType = "shophead"
        }
        return aiType
    }


    /**
     * Writes the bitmap as JPEG at quality 100, replacing any file at savepath; an IOException is
     * only printed.
     */
    fun saveBitmapFile(bitmap: Bitmap, savepath: String?) {
        val file = File(savepath)
        try {
            val out = BufferedOutputStream(FileOutputStream(file))
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    /**
     * Runs on the caller's thread and blocks for the whole upload. It stores the file under the
     * current true time, then looks up its URL by the file's last path segment and cuts any query
     * string. Any exception is turned into an AIException carrying its message.
     */
    private fun uploadAIDetectImage(imagePath: String, finish: FinishUploadAIDetectImage) {
        val trueTime = TrueTimeService.getTrueTime()
        val imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1)
        try {
            OSSStorageService.uploadFile("", trueTime, imagePath)
            var fileFullUrl = OSSStorageService.getFileFullUrl("", trueTime, imageName)
            if (fileFullUrl.indexOf("?") > -1) {
                fileFullUrl = fileFullUrl.substring(0, fileFullUrl.indexOf("?"))
            }
            finish.handler(fileFullUrl, null)
        } catch (e: Exception) {
            finish.handler(null, AIException(e.message))
        }
    }


    /**
     * Called with the uploaded URL and a null error on success, or with a null URL and an
     * AIException on failure.
     */
    interface FinishUploadAIDetectImage {
        fun handler(imageURL: String?, e: AIException?)
    }

}
