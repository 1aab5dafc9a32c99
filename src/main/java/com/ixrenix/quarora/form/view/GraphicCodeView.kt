/*
 * Form field that draws its value as a QR code, Code 128 or UPC-E image chosen by objectType. A
 * Builder collects the settings; create inflates a layout (a sheet variant for ViewStyle.Sheet),
 * while viewReuse reapplies settings to an existing view without inflating. refresh starts an
 * AsyncTask that encodes the bitmap off the main thread; onPostExecute shows it, or an 80dp
 * placeholder when encoding gives null, and then reports the height change. Tapping the image
 * opens a preview activity with the last bitmap.
 */
package com.ixrenix.quarora.form.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.zxing.extra.QRCodeEncoder
import com.google.zxing.extra.QRCodeUtil
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.FormBaseLabelView
import com.ixrenix.quarora.form.activity.PreGraphicCodeImageActivity

class GraphicCodeView : RelativeLayout, FormViewBehavior<String> {
    interface GraphicCodeCallBack {
        fun valueChange(value: String?)
    }

    private var layout: View? = null
    var mContext: Context? = null
    var labelBaseView: FormBaseLabelView? = null
    var graphicImage: ImageView? = null
    private var mRequired = false
    var title: String? = null
    var objectType: String? = null
    private var readonly = false
    private var viewObservable: ViewObservable? = null
    private var graphicCodeCallBack: GraphicCodeCallBack? = null
    /**
     * The _2 names keep these properties' getters from clashing with View's getHeight and
     * getWidth, while the setters keep the JVM names setHeight and setWidth.
     */
    @set:JvmName("setHeight")
    var height_2: String? = null
    @set:JvmName("setWidth")
    var width_2: String? = null
    var fontSize: String? = null
    /**
     * Last successfully encoded bitmap; a later encode that returns null leaves it unchanged, so a
     * tap still opens the earlier image.
     */
    private var mBitmap: Bitmap? = null
    private var viewStyle: ViewStyle? = null
    /**
     * Captured from the inflated XML once, so it can be restored after the failure branch has
     * swapped in fixed 80dp params.
     */
    private var defaultImageParams: ViewGroup.LayoutParams? = null

    /**
     * Settings are copied before initView because the layout choice depends on viewStyle.
     */
    constructor(context: Context?, builder: Builder) : super(context) {
        builder(builder)
        initView(false)
    }

    class Builder {
        var mContext: Context? = null
        var isRequired = false
        var isReadonly = false
        var title: String? = null
        var objecttype: String? = null
        var height: String? = null
        var width: String? = null
        var fontSize: String? = null
        var viewStyle: ViewStyle? = null

        fun setContext(context: Context): Builder {
            mContext = context
            return this
        }

        fun setRequired_2(isRequired: Boolean): Builder {
            this.isRequired = isRequired
            return this
        }

        fun setReadonly_2(readonly: Boolean): Builder {
            isReadonly = readonly
            return this
        }

        fun setTitle_2(title: String?): Builder {
            this.title = title
            return this
        }

        fun setObjectType(objecttype: String?): Builder {
            this.objecttype = objecttype
            return this
        }

        fun setHeight_2(height: String?): Builder {
            this.height = height
            return this
        }

        fun setWidth_2(width: String?): Builder {
            this.width = width
            return this
        }

        fun setFontSize_2(fontSize: String?): Builder {
            this.fontSize = fontSize
            return this
        }

        fun setViewStyle_2(viewStyle: ViewStyle?): Builder {
            this.viewStyle = viewStyle
            return this
        }

        fun create(): GraphicCodeView {
            return GraphicCodeView(mContext, this)
        }

        /**
         * Returns null when given null; otherwise reapplies settings and skips inflation, keeping
         * the existing children.
         */
        fun viewReuse(view: GraphicCodeView?): GraphicCodeView? {
            if (view != null) {
                view.builder(this)
                view.initView(true)
            }
            return view
        }
    }

    /**
     * 通过Builder对象设置相应属性
     */
    private fun builder(builder: Builder) {
        mContext = builder.mContext
        mRequired = builder.isRequired
        readonly = builder.isReadonly
        title = builder.title
        objectType = builder.objecttype
        height_2 = builder.height
        width_2 = builder.width
        fontSize = builder.fontSize
        viewStyle = builder.viewStyle
    }

    private fun initView(viewReuse: Boolean) {
        if (!viewReuse) {
            if (viewStyle == ViewStyle.Sheet) {
                layout = LayoutInflater.from(context).inflate(R.layout.graphiccode_view_sheet, this, true)
            } else {
                layout = LayoutInflater.from(context).inflate(R.layout.graphiccode_view, this, true)
            }
            labelBaseView = layout?.findViewById<View>(R.id.graphiccode_title) as FormBaseLabelView
            graphicImage = findViewById<View>(R.id.graphiccode_image) as ImageView
            defaultImageParams = graphicImage?.layoutParams
        }
        // Hidden until onPostExecute, which makes it visible in both the success and the
        // placeholder case.
        graphicImage?.visibility = View.GONE
        labelBaseView?.setRequire(mRequired)
        if (TextUtils.isEmpty(title)) {
            labelBaseView?.visibility = View.GONE
        } else {
            labelBaseView?.visibility = View.VISIBLE
            labelBaseView?.setTitle(title)
        }
        // The listener reads mBitmap at click time, so it opens whatever bitmap was last set,
        // which may be null.
        graphicImage?.setOnClickListener(OnClickListener { preViewGraphicImage(mBitmap) })
    }

    private fun preViewGraphicImage(bitmap: Bitmap?) {
        val intent = Intent(context, PreGraphicCodeImageActivity::class.java)
        // The bitmap reaches the activity through its static field rather than through the Intent.
        PreGraphicCodeImageActivity.bitmap = bitmap
        context.startActivity(intent)
    }

    /**
     * All three generate methods start the same task; the encoding is picked inside doInBackground
     * from objectType, not by which method was called.
     */
    private fun generateQRCodeImage(graphicValue: String?) {
        val task = GenerateGraphicCodeTask()
        task.execute(graphicValue)
    }

    private fun generateCode128Image(graphicValue: String?) {
        val task = GenerateGraphicCodeTask()
        task.execute(graphicValue)
    }

    private fun generateUpcImage(graphicValue: String?) {
        val task = GenerateGraphicCodeTask()
        task.execute(graphicValue)
    }

    override fun getView(): View {
        return this
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    fun setGraphicCodeCallBack(graphicCodeCallBack: GraphicCodeCallBack?) {
        this.graphicCodeCallBack = graphicCodeCallBack
    }

    private inner class GenerateGraphicCodeTask : AsyncTask<String?, Void?, Bitmap?>() {
        private var value: String? = null
        override fun doInBackground(vararg params: String?): Bitmap? {
            // Stored so onPostExecute can pass the same value to the callback.
            value = params[0]
            // An objectType outside the three constants returns null here, which onPostExecute
            // turns into the placeholder.
            if (objectType != null) {
                when (objectType) {
                    GRAPHIC_TYPE_UPC_E -> {
                        // Width and height strings are treated as dp and converted to pixels; the
                        // caption font is fixed at 14sp.
                        val codeWidth = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(width_2))
                        val codeHeight = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(height_2))
                        val fontSize = QRCodeUtil.sp2px(context, 14f)
                        return QRCodeEncoder.syncEncodeUPCEcode(value, codeWidth, codeHeight, fontSize)
                    }
                    GRAPHIC_TYPE_CODE128 -> {
                        // Code 128 takes width and height as plain pixel counts, so a width of
                        // "200" means 200 px here but dp2px(200f) for QR and UPC-E.
                        val codeWidth = SafeParser.safeToInt(width_2)
                        val codeHeight = SafeParser.safeToInt(height_2)
                        val fontSize = QRCodeUtil.sp2px(context, 14f)
                        return QRCodeEncoder.syncEncodeBarcode(value, codeWidth, codeHeight, fontSize)
                    }
                    GRAPHIC_TYPE_QR -> {
                        val QRWidth = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(width_2))
                        val QRHeight = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(height_2))
                        return QRCodeEncoder.syncEncodeQRCode(value, QRWidth, QRHeight)
                    }
                }
            }
            return null
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            if (null != bitmap) {
                mBitmap = bitmap
                // Restores the XML params in case an earlier failure replaced them with the
                // placeholder size.
                defaultImageParams?.let { graphicImage?.layoutParams = it }
                graphicImage?.visibility = View.VISIBLE
                graphicImage?.setImageBitmap(bitmap)
                // The image has just gone from GONE to VISIBLE, so the form is told the height
                // changed.
                viewObservable?.onViewHeightChange()
                if (null != graphicCodeCallBack) {
                    // The callback receives the input value, which is null when the form value was
                    // empty.
                    graphicCodeCallBack?.valueChange(value)
                }
            } else {
                graphicImage?.visibility = View.VISIBLE
                viewObservable?.onViewHeightChange()
                // These constraint params (80dp square, centred by start/end to parent with bias
                // 0.5) take effect only when the image's parent is a ConstraintLayout.
                val params = ConstraintLayout.LayoutParams(
                    DisplayUtil.dp2px(80f),
                    DisplayUtil.dp2px(80f)
                )
                params.horizontalBias = 0.5f
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                graphicImage?.layoutParams = params
                graphicImage?.setImageResource(R.drawable.img_empty_placholder)
            }
        }
    }

    /**
     * Read-only state and background colour are ignored, and getData returns null, so the view
     * reports no value back to the form.
     */
    override fun setReadonly(readonly: Boolean) {}
    override fun setBackgroundColor(backgroundColor: Int) {}
    override fun getData(): FormViewData<String>? {
        return null
    }

    override fun refresh(data: FormViewData<String>) {
        // data.value must be non-null; an empty string becomes null before encoding, so "" goes to
        // the encoder as null while "123" passes unchanged.
        var value = data.value
        value = if (value!!.length > 0) value else null
        // With an empty or null objectType nothing is generated, and the image stays hidden as
        // initView left it.
        if (!TextUtils.isEmpty(objectType)) {
            if (objectType != null) {
                when (objectType) {
                    GRAPHIC_TYPE_UPC_E -> {
                        generateUpcImage(value)
                        return
                    }
                    GRAPHIC_TYPE_CODE128 -> {
                        generateCode128Image(value)
                        return
                    }
                    GRAPHIC_TYPE_QR -> {
                        generateQRCodeImage(value)
                        return
                    }
                }
            }
            // Any other non-empty objectType takes the QR path, though doInBackground then returns
            // null for it.
            generateQRCodeImage(value)
        }
    }

    companion object {
        /**
         * objectType values compared in both refresh and doInBackground to choose the encoder.
         */
        private const val GRAPHIC_TYPE_QR = "qr_code"
        private const val GRAPHIC_TYPE_CODE128 = "code_128"
        private const val GRAPHIC_TYPE_UPC_E = "upc_e_codes"
    }
}
