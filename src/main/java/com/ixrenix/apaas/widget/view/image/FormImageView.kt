/*
 * Displays one ImageModel as a form field, choosing Glide transformations and tap behaviour from
 * string settings. Settings come from ImageViewBuilder through build. init must run after build,
 * because init reads aspectRatio, displayMode and maskType to fix btf and the scale type. refresh
 * stores the model, clears any Glide request on the view, tags the view with the model's source
 * and hands the model plus mask RequestOptions to the listener. loadImage then shows a bitmap only
 * if it still matches the current model, and loads a local file instead when the bitmap is too
 * large.
 */
package com.ixrenix.apaas.widget.view.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.photo.FormImageViewPopWindow

import java.io.File

/**
 * @desc:  缩略图类型
 * 1.支持 阿里云OSS，仅支持此   默认值
 * 2.原图 http路径
 */
class FormImageView : AppCompatImageView, FormViewBehavior<ImageModel> {
    /**
     * Current model. While it is null, refreshView shows the failure drawable and taps fall
     * through to onClick.
     */
    private var value: ImageModel? = null
    private var formImageViewPopWindow: FormImageViewPopWindow? = null
    private var onClickedListener: ImageViewOnClickedListener? = null
    private var mContext: Context? = null
    /**
     * Only the exact string "1" turns thumbEnable or enlargeable on; any other value counts as
     * off. These defaults apply to the XML constructor, while the builder starts both at "0".
     */
    private var thumbEnable: String = "1"
    private var enlargeable: String = "1"
    private var maskType: String = "round"        // 蒙版类型	round：圆角蒙版 circle：圆形蒙版
    private var displayMode: String = "aspectfill"          // 缩放/适应
    /**
     * Empty means stretch mode: FitCenter, plus FIT_XY unless the mask is circle. Any non-empty
     * value lets displayMode choose the crop.
     */
    private var aspectRatio = ""
    /**
     * When true, taps skip the enlarge path and go straight to the listener's onClick.
     */
    private var isOnClickEvent: Boolean = false
    /**
     * Assigned in initIImageViewScaleType, which both constructors reach through init, so it is
     * set before buildBitmapRequestOptions reads it.
     */
    private lateinit var btf: BitmapTransformation

    /**
     * XML path with no builder, so the field defaults above decide the scale type and the tap
     * path.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * build runs first so that init sees the builder's aspectRatio, displayMode and maskType when
     * it chooses btf.
     */
    constructor(
        context: Context,
        imageViewBuilder: ImageViewBuilder
    ) : super(context) {
        build(imageViewBuilder)
        init(context)
    }

    private fun build(builder: ImageViewBuilder) {
        this.onClickedListener = builder.onClickedListener
        this.thumbEnable = builder.thumbEnable // "1" 表示支持缩略图查看
        this.enlargeable =
            builder.enlargeable          // "1" 表示支持放大
        this.maskType =
            builder.maskType                     // 蒙版类型	round：圆角蒙版 circle：圆形蒙版
        this.displayMode = builder.displayMode //显示方式，根据aspectRatio 的值来决定是缩放还是适应
        this.aspectRatio = builder.aspectRatio  // 该值为""空的时候，是缩放模式
        isOnClickEvent = builder.isOnClickEvent  //onClick事件优先级高于图片查看
    }

    private fun init(context: Context?) {
        this.mContext = context
        // Replaces any earlier listener, so viewReuse calling init again still leaves a single
        // handler.
        this.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // The enlarge path needs enlargeable "1", a model and isOnClickEvent false. With
                // thumbEnable "1" the listener shows the picture, and nothing happens if there is
                // no listener. Otherwise the built-in popup opens. Example: with enlargeable "1"
                // and value null, the tap goes to onClick.
                if (enlargeable != null && enlargeable!! == "1" && value != null && !isOnClickEvent) {
                    if (thumbEnable == "1") {
                        if (onClickedListener != null) {
                            onClickedListener!!.clickShowBigPicture(value!!)
                        }
                    } else {
                        showBigPicture(this@FormImageView, value!!.toPhotoValue())
                    }
                } else if (onClickedListener != null) {
                    onClickedListener!!.onClick()
                }
            }
        })
        initIImageViewScaleType(displayMode)
    }

    /**
     * 缩放模式
     * 缩放：
     * ScaleType.CENTER_CROP  居中裁剪，ImageView的尺寸是固定的，原图可能被裁剪，所以原图不一定会撑满控件。
     * ScaleType.FIT_XY  拉伸原图，ImageView设置多少尺寸，则图片就占用多少尺寸
     * 适应：
     * ScaleType.CENTER_INSIDE  保持宽高比居中缩小图片，使图片可以在ImageView中完全显示，ImageView尺寸不确定，原图片必须要小于控件尺寸。
     * ScaleType.FIT_CENTER  保持宽高比居中放大缩小，图片可以在ImageView中完全显示，ImageView尺寸不确定，放大或者缩小都要考虑到图片尺寸和控件尺寸关系。
     */
    private fun initIImageViewScaleType(displayMode: String) {
        // With no aspect ratio, Glide fits the image inside the target and the view stretches it
        // to its bounds. Circle masks keep the current scale type.
        if (aspectRatio.isEmpty()) {
            //notAspectRatio
            btf = FitCenter()
            if (maskType != "circle") {
                scaleType = ImageView.ScaleType.FIT_XY
            }
        } else {
            // Example: any non-empty aspectRatio with "aspectfill" gives CenterCrop and with
            // "aspectfit" gives FitCenter. "fill", "" and unknown modes get CenterInside, and
            // "fill" or "" also set FIT_XY unless the mask is circle.
            btf = when (displayMode) {
                "aspectfill" -> CenterCrop()
                "aspectfit" -> FitCenter()
                else -> CenterInside()
            }
            if ("fill" == displayMode || "" == displayMode) {
                if (maskType != "circle") {
                    scaleType = ImageView.ScaleType.FIT_XY
                }
            }
        }
    }

    override fun refresh(data: FormViewData<ImageModel>) {
        value = data.value
        refreshView()
    }

    private fun refreshView() {
        // Cancels any earlier Glide load into this view, so a late result for an old model cannot
        // land on the new one.
        Glide.with(context.applicationContext).clear(this)
        if (value == null) {
            setImageResource(R.drawable.form_image_pictures_failed)
        } else {
            val ro = buildBitmapRequestOptions()
            // isSetImageBitmap later compares against this tag, so a bitmap that arrives for an
            // older source is dropped.
            tag = value!!.source
            // If there is no listener, nothing is loaded for a non-null model.
            if (onClickedListener != null) { //downLoadImage & reFreshImageView
                onClickedListener!!.downLoadImageAndRefreshView(value!!, ro)
            }
        }
    }

    /**
     * Receives a decoded bitmap. A null bitmap shows the failure drawable. A non-null bitmap is
     * ignored when isSetImageBitmap finds it no longer belongs to the current model.
     */
    fun loadImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            setImageResource(R.drawable.form_image_pictures_failed)
        } else {
            if (isSetImageBitmap()) {
                //防止bitmap太大，内存崩溃
                setImageBitmapToView(bitmap)
            }
        }
    }

    private fun setImageBitmapToView(bitmap: Bitmap) {
        // A bitmap over MAX_BITMAP_SIZE bytes is not set directly. Glide instead loads the file at
        // IMAGEPATH joined with source. Nothing is shown if source is blank or that file is
        // missing.
        if (isTooBigBitmapThrowException(bitmap)) {
            // 图片过大时改为从本地文件加载
            if (value != null && value!!.source != null && !value!!.source!!.isBlank()) {
                val tmpPath = PathConstant.IMAGEPATH.appendPathComponet(value!!.source!!)
                val imageFile = File(tmpPath)
                if (imageFile.exists()) {
                    Glide.with(context.applicationContext).load(tmpPath).into(this)
                }
            }
        } else {
            setImageBitmap(bitmap)
        }
    }

    private fun isTooBigBitmapThrowException(bitmap: Bitmap): Boolean {
        return bitmap.byteCount > MAX_BITMAP_SIZE
    }

    /**
     * Non-OSS images whose httpPath starts with "http" are always accepted. OSS images are
     * accepted only when source equals the tag set in refreshView. Example: source "a.jpg" with
     * tag "b.jpg" gives false.
     */
    private fun isSetImageBitmap(): Boolean {
        if (value != null) {
            //http 上传
            if (!value!!.isOSSPicture && !value!!.httpPath.isNullOrBlank()
                && value!!.httpPath!!.startsWith("http")
            ) { //http 路径
                return true
            }
            //阿里云上传
            return if (value!!.source == null) {
                false
            } else {
                value!!.source == tag
            }
        }
        return false
    }

    /**
     * 设置圆角
     *
     * @return RequestOptions
     */
    @SuppressLint("CheckResult")
    fun buildBitmapRequestOptions(): RequestOptions {
        val ro = RequestOptions()
        // A blank maskType returns options with no transformation at all, so btf is not applied
        // either.
        if (maskType.isBlank()) {
            return ro
        }
        when (maskType) {
            "round" -> {
                // The 10dp radius is applied after btf, and RoundedCornersTransform rescales it to
                // the cropped bitmap's pixels.
                val transformation = RoundedCornersTransform(DisplayUtil.dp2px(10f).toFloat())
                transformation.setAllRoundCorner(true)
                ro.transform(btf, transformation)
            }
            "circle" -> {
                // The circle mask uses CircleCrop alone, so btf and displayMode have no effect
                // here.
                ro.transform(CircleCrop())
            }
            else -> {
                // Unknown masks still apply btf, followed by a zero-radius transform that crops to
                // the output aspect ratio with square corners.
                val transformation = RoundedCornersTransform(0f)
                transformation.setAllRoundCorner(false)
                ro.transform(btf, transformation)
            }
        }
        return ro
    }

    /**
     * 创建图片预览PopupWindow
     */
    fun showBigPicture(view: View, value: ImageUri) {
        // The popup is created once and reused for later taps on this view.
        if (formImageViewPopWindow == null) {
            formImageViewPopWindow = FormImageViewPopWindow(getContext())
        }
        formImageViewPopWindow!!.initRemotePicture(value)
        formImageViewPopWindow!!.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * Callbacks for the host. The view passes downloading to downLoadImageAndRefreshView and
     * routes taps to the other two methods.
     */
    interface ImageViewOnClickedListener {
        fun downLoadImageAndRefreshView(value: ImageModel, requestOptions: RequestOptions?)
        fun clickShowBigPicture(value: ImageModel)
        fun onClick()
    }

    /**
     * Defaults differ from the view's field defaults: thumbEnable and enlargeable start at "0", so
     * enlarging on tap stays off unless it is set.
     */
    class ImageViewBuilder {
        var context: Context? = null
        var onClickedListener: ImageViewOnClickedListener? = null
        var thumbEnable: String = "0" // "1" 表示支持缩略图查看
        var enlargeable: String = "0"
        var maskType: String = "round"
        var displayMode: String = "aspectfill"
        var aspectRatio: String = ""
        var isOnClickEvent: Boolean = false
        fun setContext_2(context: Context?): ImageViewBuilder {
            this.context = context
            return this
        }

        fun setThumbEnable_2(thumbEnable: String): ImageViewBuilder {
            this.thumbEnable = thumbEnable
            return this
        }

        fun setIsOnClickEvent(isOnClickEvent: Boolean): ImageViewBuilder {
            this.isOnClickEvent = isOnClickEvent
            return this
        }

        fun setEnlargeable_2(enlargeable: String): ImageViewBuilder {
            this.enlargeable = enlargeable // "1" 表示 支持放大
            return this
        }

        fun setMaskType_2(maskType: String): ImageViewBuilder {
            this.maskType = maskType
            return this
        }

        fun setAspectRatio_2(aspectRatio: String): ImageViewBuilder {
            this.aspectRatio = aspectRatio
            return this
        }

        fun setDisplayMode_2(displayMode: String): ImageViewBuilder {
            this.displayMode = displayMode
            return this
        }

        fun setOnClickedListener_2(onClickedListener: ImageViewOnClickedListener?): ImageViewBuilder {
            this.onClickedListener = onClickedListener
            return this
        }

        //默认不复用View
        fun create(): FormImageView {
            // setContext_2 must be called first, or the !! throws.
            return FormImageView(context!!, this)
        }

        /**
         * 复用已有的View，重新应用Builder中的属性
         *
         * @param `view` 要复用的View
         * @return imageView
         */
        fun viewReuse(`view`: FormImageView?): FormImageView? {
            // Reapplies settings to an existing view and reruns init, which recomputes btf and
            // re-registers the click listener. The current model and image stay until the next
            // refresh.
            if (`view` != null) {
                `view`.build(this)
                `view`.init(context)
            }
            return `view`
        }
    }

    override fun getView(): View {
        return this
    }

    override fun setReadonly(readonly: Boolean) {

    }

    companion object {
        /**
         * Compared with Bitmap.byteCount in isTooBigBitmapThrowException.
         */
        private const val MAX_BITMAP_SIZE = 104857600 //Bitmap 大小超过100M
    }
}
