/*
 * Binds an image form control to a FormImageView. setModel reads the image value string and the
 * "onclicked" event from the bean, initView builds the view, and viewDidLoad wires the click,
 * download and enlarge callbacks before showing the current value. New values come in through
 * updateValue and are turned into view data by ShareFileHelper.buildModel, while fetchValue
 * returns the stored string. Images load through ImageMerchant for storage/source descriptors or
 * through Glide for plain http URLs, and every loaded bitmap goes to refreshView(Bitmap).
 * fetchShareFile blocks its caller while a background thread resolves the file to share.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.core.imagermerchant.UniqDownload
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.vm.model.widget.FormImageBean
import com.ixrenix.apaas.vm.protocol.ShareImgFileProtocol
import com.ixrenix.apaas.vm.scene.share.ShareFileHelper
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.apaas.widget.view.image.FormImageView
import com.ixrenix.apaas.widget.view.image.ImageModel
import java.io.File
import java.util.concurrent.CountDownLatch

class FormImageViewModel : FormControlViewModel(), SimpleValueProtocol, ShareImgFileProtocol {

    /**
     * Raw value string as last set. updateView writes it; fetchValue and fetchShareFile read it.
     * It stays null until setModel runs.
     */
    private var imageUrls: String? = null
    private var onClickedEvent: EventTriggerBean? = null
    /**
     * True only when the bean defines an "onclicked" event. Both builders receive it, so the view
     * knows whether a click has a handler.
     */
    private var isExeOnClickEvent = false

    /**
     * Written by the worker thread in fetchShareFile and read by the caller once the latch opens.
     */
    private var shareImgFile: File? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The cast is unchecked, so a model that is not a FormImageBean makes every access throw
     * ClassCastException.
     */
    private val theModel: FormImageBean
        get() = model as FormImageBean

    /**
     * Must run before initView and viewDidLoad, because both read the fields captured here.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        this.imageUrls = theModel.value
        this.onClickedEvent = getEvent("onclicked")
        this.isExeOnClickEvent = onClickedEvent != null
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormImageView.ImageViewBuilder()
            .setContext_2(context)
            .setDisplayMode_2(theModel.displayMode).setEnlargeable_2(theModel.enlargeable)
            .setMaskType_2(theModel.maskType).setThumbEnable_2(theModel.thumbEnable)
            .setIsOnClickEvent(isExeOnClickEvent).setAspectRatio_2(theModel.aspectRatio)
            .create()
    }

    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        val layoutParams = super.layoutParamConfig(context) // 若无width则默认填不满父view
        // A non-empty aspect ratio wins: only the ratio is set, for example "1.5" becomes 1.5f,
        // and width and height keep their base values.
        if (!theModel.aspectRatio.isNullOrEmpty()) {
            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.aspectRatio,
                SafeParser.safeToFloat(theModel.aspectRatio)
            )
        } else if (width.isNullOrBlank() || height.isNullOrBlank()) {
            // If either side is missing, both sides are set explicitly. A missing side falls back
            // to 50dp converted to pixels, and a given side is parsed as an int. For example,
            // width "120" with no height gives 120 by dp2px(50f). When both sides are given, this
            // branch is skipped.
            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.width,
                if (width.isNullOrBlank()) DisplayUtil.dp2px(50f) else SafeParser.safeToInt(width)
            )

            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.height,
                if (height.isNullOrBlank()) DisplayUtil.dp2px(50f) else SafeParser.safeToInt(height)
            )
            // alignSelf is only overridden in this fallback branch.
            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.alignSelf,
                2
            )
        }
        return layoutParams
    }

    /**
     * A second builder with the same display options plus the listener is applied to the existing
     * view through viewReuse, so no new view is created. imageUrls is then pushed so the view
     * shows the initial value.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val responder = FormImageView.ImageViewBuilder()
            .setDisplayMode_2(theModel.displayMode).setEnlargeable_2(theModel.enlargeable)
            .setMaskType_2(theModel.maskType).setThumbEnable_2(theModel.thumbEnable)
            .setAspectRatio_2(theModel.aspectRatio)
            .setIsOnClickEvent(isExeOnClickEvent)
            .setOnClickedListener_2(object : FormImageView.ImageViewOnClickedListener {
                override fun onClick() {
                    // Does nothing when the bean defined no onclicked event.
                    onClickedEvent?.run { execEvent2(this) }
                }

                override fun downLoadImageAndRefreshView(
                    value: ImageModel,
                    requestOptions: RequestOptions?
                ) {
                    // Glide handles only a non-blank path starting with "http" on a non-OSS image.
                    // Everything else goes to ImageMerchant, where missing fields become empty
                    // strings and a 100x100 size is requested when thumbnails are enabled.
                    if (value.isOSSPicture || value.httpPath.isNullOrBlank() || value.httpPath!!.startsWith(
                            "http"
                        ).not()
                    ) {
                        // 下载到本地并刷新view
                        ImageMerchant.downloadImage(
                            ImageURI.from(
                                value.source ?: "",
                                value.datetime ?: "",
                                value.storage ?: "",
                                if (shouldShowThumb()) Size(100, 100) else null
                            ),
                            requestOptions,
                            object : CompletionCallback<Bitmap> {
                                override fun successHandler(result: Bitmap) {
                                    refreshView(result)
                                }

                                // A failure is only logged, so the view keeps whatever it showed
                                // before.
                                override fun failHandler(e: Exception) {
                                    e.printStackTraceAndLog()
                                }
                            }
                        )
                    } else {
                        // Loads with the application context, so the request is bound to the app
                        // lifecycle rather than a screen. Null options are replaced with defaults.
                        Glide.with(ApplicationContext.context)
                            .asBitmap()
                            .load(value.httpPath)
                            .apply(requestOptions ?: RequestOptions())
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    refreshView(resource)
                                }

                                // Both failure and clearing pass null, so the view drops its
                                // bitmap.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    refreshView(null)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    refreshView(null)
                                }
                            })
                    }

                }

                override fun clickShowBigPicture(value: ImageModel) {
                    clickToShowBigPicture(value)

                }
            })
        // The cast is unchecked; a behavior of any other type throws here.
        responder.viewReuse(formViewBehavior as FormImageView)
        updateView(imageUrls)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes "", so fetchValue returns "" rather than null after updateValue(null).
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return imageUrls
    }

    private fun updateView(value: String?) {
        // The value is stored before the refresh, so fetchValue and fetchShareFile see it even
        // when no behavior is attached and the refresh is skipped.
        imageUrls = value
        val refreshData = FormViewData(ShareFileHelper.buildModel(value))
        behavior?.refresh(refreshData)
    }

    override fun fetchShareFile(): File? {
        // Blocks the calling thread until the background fetch finishes. The latch is counted down
        // after the try/catch, so a failed fetch still releases the wait, and then null is
        // returned, because the field is reset.
        val downLatch = CountDownLatch(1)
        // The worker reads imageUrls when it runs, not when fetchShareFile is called.
        Dispatcher.thread {
            try {
                shareImgFile = ShareFileHelper.fetchShareFile(imageUrls)
            } catch (ex: Exception) {
                shareImgFile = null
                ex.printStackTraceAndLog()
            }
            downLatch.countDown()
        }
        return try {
            downLatch.await()
            shareImgFile
        } catch (ex: InterruptedException) {
            ex.printStackTraceAndLog()
            null
        }
    }

    private fun shouldShowThumb(): Boolean {
        // Only the exact string "1" enables thumbnails; null or any other value disables them.
        return theModel.thumbEnable == "1"
    }

    private fun refreshView(bitmap: Bitmap?) {
        // Does nothing unless the behavior is a FormImageView.
        behavior.let { if (it is FormImageView) it.loadImage(bitmap) }
    }

    /**
     * With no source, the preview opens straight from httpPath, and an error is raised if that is
     * blank too. With a source, the file is expected under IMAGEPATH and is downloaded in the
     * background if it is missing and the network is up. The image is then reloaded and the
     * preview shown. Every exception, including an unavailable network, is only logged, so no
     * preview opens in those cases.
     */
    private fun clickToShowBigPicture(value: ImageModel) {
        try {
            val storage = value.storage ?: ""
            val datetime = value.datetime ?: ""
            val source = value.source ?: ""
            val httpPath = value.httpPath ?: ""
            if (source.isBlank()) {
                if (httpPath.isBlank()) {
                    throw Exception("图片路径或文件名不可用")
                }
                (behavior as? FormImageView)?.showBigPicture(
                    behavior as View,
                    value.toPhotoValue()
                )
                return
            }
            val path = PathConstant.IMAGEPATH.appendPathComponet(source)
            val file = File(path)
            if (!file.exists()) {
                /**
                 * 获取大图:先判断有没有网络,
                 * 如果有，则重新获取
                 * */
                if (Reachable.isNetworkAvailable()) {
                    // The download is started but not awaited, so the preview may open before the
                    // file exists.
                    Dispatcher.thread {
                        UniqDownload.downloadFile(hashCode().toString(), storage, datetime, path, null)
                    }
                } else {
                    throw Exception("网络不可用")
                }
            }
            // The reload runs on a worker thread; its ImageMerchant callback then calls
            // refreshView(Bitmap).
            Dispatcher.thread {
                refreshView(value)
            }
            (behavior as? FormImageView)?.showBigPicture(
                behavior as View,
                value.toPhotoValue()
            )
        } catch (ex: Exception) {
            ex.printStackTraceAndLog()
        }
    }

    /**
     * Uses the view's bitmap request options when a behavior is attached, otherwise defaults.
     * Unlike the listener's download path, no thumbnail size is passed.
     */
    private fun refreshView(value: ImageModel) {
        var requestOptions: RequestOptions = RequestOptions()
        behavior?.let {
            requestOptions = (it as FormImageView).buildBitmapRequestOptions()
        }
        // Maps null and blank storage alike to "", so "  " becomes "".
        val storage = value.storage?.let { if (it.isNotBlank()) it else null } ?: ""
        ImageMerchant.downloadImage(
            ImageURI(value.source ?: "", value.datetime ?: "", storage),
            requestOptions,
            object : CompletionCallback<Bitmap> {
                override fun successHandler(result: Bitmap) {
                    refreshView(result)
                }

                override fun failHandler(e: Exception) {
                    e.printStackTraceAndLog()
                }
            })
    }
}
