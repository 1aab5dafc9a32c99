/*
 * Hosts the filter UI: either an advanced-search-only layout, or a scan-result bar plus a
 * FilterYogaLayout that receives filter items through addChildView. Scan results enter through
 * showScanContentView, which shows the bar and forwards the code to the registered ViewObservable,
 * while the close and scan icons only hide the bar or call listeners set from outside.
 * showSearchWindow and showSortWindow inflate popups whose content container is handed to an
 * OnAdvanceDelegate: onShow after display, onReset from the reset button, and onClose on every
 * dismissal, with tagged telling whether OK was pressed.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.yoga.YogaNode
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow

/**
 * 筛选界面的包装，含有扫码结果展示、高级查询弹窗和排序弹窗
 */
class FormFilterScanView(context: Context, onlyAdvanceSearch: Boolean): FrameLayout(context), FormViewBehavior<String> {

    /**
     * Set by setViewObservable; until then scan results are shown but not reported.
     */
    private var viewObservable: ViewObservable? = null
    private var yogaLayout: FilterYogaLayout? = null

    private var formScanView: RelativeLayout? = null
    private var scanIcon: ImageView? = null
    private var closeIcon: ImageView? = null
    private var resultTv: TextView? = null
    /**
     * Whether the open window was closed through OK; cleared whenever either window opens and
     * passed to onClose.
     */
    private var tagged = false

    init {
        // In the advanced-search-only layout none of the scan or Yoga views are looked up, so they
        // stay null and addChildView returns null.
        if (onlyAdvanceSearch) {
            LayoutInflater.from(context).inflate(R.layout.layout_filter_onlyadvance_search, this, true)

            setBackgroundColor(0x0)
        } else {
            LayoutInflater.from(context).inflate(R.layout.filter_scan_content_view, this, true)
            yogaLayout = findViewById(R.id.form_filter_yoga_layout)
            formScanView = findViewById(R.id.scan_content)
            scanIcon = findViewById(R.id.image_scan)
            closeIcon = findViewById(R.id.image_scan_close)
            resultTv = findViewById(R.id.tv_scan_result)
            formScanView?.setBackgroundColor(ThemeColor.xpePlatformBackground())
            // Closing hides the scan bar before notifying; the bar comes back only through
            // showScanContentView.
            closeIcon?.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    formScanView?.visibility = View.GONE
                    onScanIconClosed?.onClick(v)
                }
            })
            // This click only forwards to the listener and changes no visibility here.
            scanIcon?.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    onScanIconReopen?.onClick(v)
                }
            })
        }
    }

    override fun getView(): View {
       return this
    }

    override fun refresh(data: FormViewData<String>) {
        // 未实现
    }

    override fun setBackgroundColor(color: Int) {
        // 该控件不支持设置背景颜色，super中代码不执行
    }

    fun showScanContentView(code: String?) {
        formScanView?.visibility = View.VISIBLE
        // A null code shows empty text, but the observable still receives FormViewData wrapping
        // null.
        resultTv?.text = code?:""
        viewObservable?.onViewDataChange(FormViewData(code))
    }

    fun setViewObservable(observable: ViewObservable) {
        viewObservable = observable
    }

    /**
     * Both listeners are optional, settable directly or through the setters below; a null one is
     * skipped when its icon is clicked.
     */
    var onScanIconReopen: OnClickListener? = null
    var onScanIconClosed: OnClickListener? = null

    fun setOnScanIconReopened(onClickListener: OnClickListener) {
        onScanIconReopen = onClickListener
    }

    fun setOnScanIconClose(onClickListener: OnClickListener) {
        onScanIconClosed = onClickListener
    }

    fun addChildView(view: View): YogaNode? {
        return yogaLayout?.addChildView(view)
    }

    /**
     * Does nothing when callback is null; each call inflates and builds a new full-screen window.
     */
    fun showSearchWindow(callback: OnAdvanceDelegate?) {
        callback?.also {
            tagged = false
            val inflater = LayoutInflater.from(context)
            val window = inflater.inflate(R.layout.layout_filter_advance_search_window, null, true)
            // Null when the layout lacks this id or the view is not a LinearLayout, so the
            // delegate must cope with a null container.
            val stack = window.findViewById<View>(R.id.filter_window_content) as? LinearLayout
            val popupWindow = createWindow(window, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val root = window.findViewById<View>(R.id.filter_window_root)
            val reset = window.findViewById<View>(R.id.filter_window_reset)
            val ok = window.findViewById<View>(R.id.filter_window_ok)
            reset?.setBackgroundColor(ColorUtil.parseColor("blue")!!)
            ok?.setBackgroundColor(ColorUtil.parseColor("blue")!!)
            // Tapping the root area dismisses without setting tagged, so onClose receives false.
            root?.setOnClickListener {popupWindow.dismiss()}
            reset?.setOnClickListener {callback.onReset(stack)}
            // tagged must be set before dismiss, because dismiss runs the dismiss listener that
            // passes it to onClose.
            ok?.setOnClickListener {
                tagged = true
                popupWindow.dismiss()
            }
            // Runs on every dismissal path, hiding the soft keyboard through the container's
            // window token before reporting to the delegate.
            popupWindow.setOnDismissListener {
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(stack?.windowToken, 0)
                callback.onClose(stack, tagged)
            }
            // The dark backdrop is configured before showAtLocation so it is in place when the
            // window appears.
            popupWindow.setDarkStyle(-1)
            popupWindow.setDarkColor(ColorUtil.parseColor("#a0000000")!!)
            popupWindow.resetDarkPosition()
            popupWindow.darkFillScreen()
            popupWindow.animationStyle = R.style.RightAnimationWindow
            popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0)
            // Only when the device string matches exactly does the window re-adjust its content
            // height on every global layout pass.
            if (DeviceUtil.getDeviceInfo() == "PCT-AL10") {
               // 在该机型上按可见区域调整弹窗内容高度
               popupWindow.contentView.viewTreeObserver.addOnGlobalLayoutListener {
                    val r = Rect()
                    popupWindow.contentView.getWindowVisibleDisplayFrame(r)
                    val usableHeight = r.bottom - r.top
                    // For example, a visible frame from top 100 to bottom 1800 sets the content
                    // height to 1700 pixels; a bottom of 2000 or more restores MATCH_PARENT.
                    if (r.bottom < 2000) {
                        val params = LayoutParams(LayoutParams.MATCH_PARENT, usableHeight)
                        popupWindow.contentView.layoutParams = params
                        popupWindow.contentView.requestLayout()
                    } else {
                        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                        popupWindow.contentView.layoutParams = params
                        popupWindow.contentView.requestLayout()
                    }
                }
            }
            // onShow runs after the window is shown, so the delegate fills the container while it
            // is on screen.
            callback.onShow(stack)
        }
    }

    /**
     * Unlike the search window, this one drops below anchorView with wrap-content height and has
     * no reset or OK buttons and no dark backdrop.
     */
    fun showSortWindow(callback: OnAdvanceDelegate?, anchorView: View) {
        callback?.also {
            // Nothing in this window sets tagged to true.
            tagged = false
            val inflater = LayoutInflater.from(context)
            val window = inflater.inflate(R.layout.layout_filter_advance_sort_window, null, true)
            val stack = window.findViewById<View>(R.id.filter_window_content) as? LinearLayout
            val popupWindow = createWindowNormal(window, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val root = window.findViewById<View>(R.id.filter_window_root)
            root?.setOnClickListener {popupWindow.dismiss()}
            popupWindow.setOnDismissListener {
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(stack?.windowToken, 0)
                callback.onClose(stack, tagged)
            }
            popupWindow.animationStyle = R.style.TopAnimationWindow
            popupWindow.showAsDropDown(anchorView)
            callback.onShow(stack)
        }
    }

    /**
     * Returns BackgroundDarkPopupWindow so the search window can configure its dark backdrop;
     * otherwise it is set up like createWindowNormal.
     */
    private fun createWindow(view:View, width: Int, height: Int): BackgroundDarkPopupWindow {
        val popupWindow = BackgroundDarkPopupWindow(view, width, height)
        // Focusable lets the popup take keyboard input for fields in the delegate's content and
        // receive the back key.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        return popupWindow
    }

    /**
     * Builds a plain PopupWindow for the sort dropdown with the same focus, background and
     * soft-input setup.
     */
    private fun createWindowNormal(view:View, width: Int, height: Int): PopupWindow {
        val popupWindow = PopupWindow(view, width, height)
       popupWindow.isFocusable = true
       popupWindow.setBackgroundDrawable(BitmapDrawable())
       popupWindow.softInputMode = PopupWindow.INPUT_METHOD_NEEDED
       popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        return popupWindow
    }

}
