/*
 * Shows a sub-view of a form page as a pop-up dialog. The sub-view model is found in the page's
 * uiSet by code, the dialog window is sized from width and height strings, and a wrap-content or
 * fixed layout is chosen. The model is then rendered into that layout and close and confirm
 * listeners are attached. exceHandler is the action entry point, and showPopSubView builds the
 * bean from raw strings. The companion object's fields are shared by every dialog, and
 * dismissAndCloseKeyBoard hides the keyboard before dismissing.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.scene.popview.bean.PopSubviewBean
import com.ixrenix.apaas.widget.manager.IconDataManager

class PopSubviewHandler : ActionHandler(){
  override fun exceHandler(
      activity: Activity,
      formPage: FormPage2,
      eventContext: EventContext,
      actionBean: ActionBean
  ): ActionResult {
    // The cast throws ClassCastException if the action bean is not a PopSubviewBean.
    val popSubviewBean = actionBean as PopSubviewBean
    val viewCode = popSubviewBean.viewCode
    val popViewViewModel = getPopViewViewModel(formPage, viewCode)
    if (popViewViewModel == null) {
        return ActionResult(ActionResult.Type.ERROR)
    }
    // execOnOpen runs only after the dialog is shown, so the model opens with its view already
    // rendered.
    showPopView(activity, actionBean, popViewViewModel)
    popViewViewModel.execOnOpen()
    return ActionResult(ActionResult.Type.YES)
  }

  private fun getPopViewViewModel(
      page: FormPage2,
      viewCode: String
  ): FormPopViewViewModel? {
    // Returns the first model whose code matches. It returns null if subViewModels is null,
    // nothing matches, or the match is not a FormPopViewViewModel.
    return page.uiSet.subViewModels?.firstOrNull { model -> model.code == viewCode } as? FormPopViewViewModel
  }

  companion object {

    /**
     * Packs the arguments under the keys PopSubviewBean reads, then shows the dialog. Unlike
     * exceHandler, it does not call execOnOpen. The !! operators throw if the page has no activity
     * or no matching model.
     */
    @JvmStatic
    fun showPopSubView(page: FormPage2,
                       viewCode: String,
                       viewTitle: String,
                       viewWidth: String,
                       viewHeight: String) {
      val popViewElement = JsonObject()
      popViewElement.addProperty("viewcode", viewCode)
      popViewElement.addProperty("viewtitle", viewTitle)
      popViewElement.addProperty("viewwidth", viewWidth)
      popViewElement.addProperty("viewheight", viewHeight)

      val popSubviewBean = PopSubviewBean(popViewElement)
      val activity = page.pageCallback.activity
      val popViewViewModel = page.uiSet.subViewModels?.firstOrNull { model -> model.code == viewCode } as? FormPopViewViewModel

      showPopView(activity!!, popSubviewBean, popViewViewModel!!)
    }
    /**
     * Lives in the companion object, so it is shared across all dialogs. Each showPopView call
     * sets it before reading it.
     */
    private var is_wrap_content = false
    private fun showPopView(
        activity: Activity,
        popSubviewBean: PopSubviewBean,
        popViewViewModel: FormPopViewViewModel
    ): AlertDialog {
      val context = activity
      /**创建对话框 */
      val dialog = AlertDialog.Builder(context).create()
      dialog.setCanceledOnTouchOutside(false)

      // The window is fetched before show() and throws if the dialog has none.
      val window = dialog.window ?: throw Exception("无法找到window")

      // The flags are cleared after show(), because the dialog's own setup runs on show. Clearing
      // them lets the window take focus and use the input method, so rendered text fields can
      // raise the keyboard.
      dialog.show()
      window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
      window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)// 设置 输入框 弹出位置

      /**调整窗口尺寸 */
      adjustPopViewWMParams(activity, dialog, popSubviewBean.viewWidth, popSubviewBean.viewHeight)
      val contentView: View
      // In effect, the wrap layout is used whenever height is "0", "" or "0%", whatever the width
      // is. For example, width "50%" with height "" gives wrap, while width "0" with height "300"
      // gives the fixed layout.
      if (((popSubviewBean.viewWidth == "0" || popSubviewBean.viewWidth == "" || popSubviewBean.viewWidth == "0%")&&
              (popSubviewBean.viewHeight == "0" || popSubviewBean.viewHeight == "" || popSubviewBean.viewHeight == "0%"))||popSubviewBean.viewHeight == "0" || popSubviewBean.viewHeight == "" || popSubviewBean.viewHeight == "0%")
      {
        contentView  =
            LayoutInflater.from(context).inflate(R.layout.layout_form_wrap_popview, null)
        is_wrap_content = true
      }else {
        contentView  = LayoutInflater.from(context).inflate(R.layout.layout_form_popview, null)
        is_wrap_content = false
      }

      // Replaces the AlertDialog's default content with the chosen layout.
      window.setContentView(contentView)
      window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      // popview 的关闭区域、标题、内容和确认按钮；确认按钮是否显示由 needConfirm 决定
      val closeLayout = contentView.findViewById<LinearLayout>(R.id.close_layout)
      val titleTextView = contentView.findViewById<TextView>(R.id.popview_title)
      val contentDynamicView = contentView.findViewById<FormDynamicView>(R.id.popview_content)
      val confirmButton = contentView.findViewById<Button>(R.id.popview_confirm)
      val closeIv = contentView.findViewById<ImageView>(R.id.popview_close)

      val iconBitmap = IconDataManager.getIcon(context, "dismiss-f", Color.BLACK, 20)
      closeIv.setImageBitmap(iconBitmap)

      /**视图默认处理 */
      ViewModelRenderer.render(activity, contentDynamicView, popViewViewModel)
      if (is_wrap_content) {
        // Measures the wrap layout after rendering, so its measured size reflects the rendered
        // content.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
      }
      titleTextView.text = popViewViewModel.title

      // A blank viewtitle keeps the model's title set just above.
      if (TextUtils.isEmpty(popSubviewBean.viewtitle))
        titleTextView.text = popViewViewModel.title
      else
        titleTextView.text = popSubviewBean.viewtitle

      confirmButton.text = popViewViewModel.confirmTitle
      // The confirm button is shown only when needConfirm is exactly "1".
      if (popViewViewModel.needConfirm != "1")
        confirmButton.visibility = View.GONE

      //监听器
        /**执行关闭*/
      val closePopViewListener = PopViewCloseListener(dialog, popViewViewModel)
      // Stored on the model so that the model itself can close this dialog.
      popViewViewModel.closePopViewListener = closePopViewListener

      closeLayout.setOnClickListener(LayoutCloseClickListener(popViewViewModel, dialog))
      confirmButton.setOnClickListener(ConfirmClickListener(popViewViewModel, dialog))
      return dialog
    }

    internal var isClickConfirm = false

    @Throws(Exception::class)
    private fun adjustPopViewWMParams(activity: Activity, dialog: AlertDialog, viewWidth: String, viewHeight: String) {
      val windowManager = activity.windowManager
      val display = windowManager.defaultDisplay
      val window = dialog.window ?: throw Exception("无法找到window")
      val lp = window.attributes

      var w: Int
      var h: Int
      // The fallback width is 80% of the display. For example, a 1080-pixel display gives 864.
      val defaultWidth = (display.width * 80) / 100
      val defaultHeight = WindowManager.LayoutParams.WRAP_CONTENT
      // Parses the digits before the first '%'. For example, "50%" gives 50, which is 540 pixels
      // on a 1080-wide display. A non-integer prefix such as "50.5%" or "%" makes parseInt throw
      // NumberFormatException.
      if (viewWidth.contains("%")) {
        val widthRate = Integer.parseInt(
            viewWidth.substring(
                0,
                viewWidth.indexOf('%')
            )
        )
        w = display.width * widthRate / 100
      } else {
        // Values without '%' are read as dp and converted to pixels.
        w = DisplayUtil.dp2px(SafeParser.safeToFloat(viewWidth))
      }
      if (viewHeight.contains("%")) {
        val heightRate = Integer.parseInt(
            viewHeight.substring(
                0,
                viewHeight.indexOf('%')
            )
        )
        h = display.height * heightRate / 100
      } else {
        h = DisplayUtil.dp2px(SafeParser.safeToFloat(viewHeight))
      }
      /** 值修正 */
      if (w == 0) w = defaultWidth
      if (h == 0) h = defaultHeight
      w = w.coerceAtMost(display.width)
      h = h.coerceAtMost(display.height)

      lp.height = h
      lp.width = w
      window.attributes = lp
      // Notifies the dialog of the new attributes after assigning them to the window.
      dialog.onWindowAttributesChanged(lp)
    }

    /**
     * Hides the keyboard through the decor view's window token before dismissing. If no decor view
     * exists yet, hiding is skipped. Dismiss runs only while showing, so repeated calls do
     * nothing.
     */
    internal fun dismissAndCloseKeyBoard(dialog: AlertDialog) {
      val inputMethodManager =
          dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      /**先关闭键盘 */
      val decorView = dialog.window?.peekDecorView()
      if (decorView != null) {
        inputMethodManager.hideSoftInputFromWindow(
            decorView.windowToken,
            0
        )
      }
      if (dialog.isShowing) {
        dialog.dismiss()
      }
    }
  }
}
