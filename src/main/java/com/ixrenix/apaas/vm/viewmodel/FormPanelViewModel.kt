/*
 * Chooses and configures the container view for a panel control. With no title it builds a plain
 * FormLayout, or a FormScrollView when the parsed flex is positive. With a title it builds a
 * FormPanel that gets the mode. viewDidLoad then configures whichever of the three was built,
 * including fold state and background colours, and layoutParamConfig repeats the same title and
 * flex split to produce Yoga layout params. theModel and flexValue read the model and flex on
 * every access, so later changes to either are picked up.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormPanelBean
import com.ixrenix.apaas.widget.view.FormPanel
import com.ixrenix.apaas.widget.view.layout.FormLayout
import com.ixrenix.apaas.widget.view.layout.FormScrollView

class FormPanelViewModel : FormControlViewModel() {

    override fun initView(context: Context): FormViewBehavior<*> {
        // The title decides first and flex only matters when there is no title; for example, flex
        // "2" parses to 2 and gives a scroll view, while a titled panel ignores flex here.
        return if (TextUtils.isEmpty(this@FormPanelViewModel.title)) {
            if (flexValue <= 0) {
                FormLayout(context)
            } else {
                FormScrollView(context)
            }
        } else {
            FormPanel(context, this@FormPanelViewModel.mode)
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        (formViewBehavior?.getView() as? FormLayout)?.let {
            it.setMode(this@FormPanelViewModel.mode)
        }
        (formViewBehavior?.getView() as? FormScrollView)?.let {
            it.setMode(this@FormPanelViewModel.mode)
        }
        (formViewBehavior?.getView() as? FormPanel)?.let {
            it.setTitle(this@FormPanelViewModel.title?.translate())
            it.setObservable(this@FormPanelViewModel)
            it.setMode(this@FormPanelViewModel.mode)
            it.setDirection(theModel.flexDirection)
            // Any non-blank foldStatus makes the panel foldable; only "1" leaves it unfolded, and
            // every other non-blank value such as "0" folds it.
            if(StringUtil.isNotBlank(this@FormPanelViewModel.theModel.foldStatus)){
                // 0:收起  1:展开
                it.setPanelFoldable()
                if(theModel.foldStatus == "1"){
                    it.setPanelFold(false)
                }else{
                    it.setPanelFold(true)
                }

            }

        }
        // This reads the view from behavior rather than from the formViewBehavior parameter, so
        // nothing happens while behavior is null.
        this@FormPanelViewModel.behavior?.getView()?.let {
            // An empty mode counts the same as plain or card, so it gets a white background; any
            // other mode gets a transparent one.
            val isCardMode =
                (mode == "plain" || mode == "card" || mode == "")
            val bgColor = if (isCardMode) {
                Color.WHITE
            } else {
                Color.TRANSPARENT
            }
            (it as? FormPanel)?.setContentViewBackgroundColor(bgColor)
            // An explicit backGroundColor overrides the outer background of every view type.
            // Without it, a FormPanel keeps a transparent outer background while its content area
            // carries bgColor.
            if (!TextUtils.isEmpty(this@FormPanelViewModel.backGroundColor)) {
                it.setBackgroundColor(ColorUtil.parseColor(this@FormPanelViewModel.backGroundColor))
            } else {
                (it as? FormLayout)?.setBackgroundColor(bgColor)
                (it as? FormScrollView)?.setBackgroundColor(bgColor)
                (it as? FormPanel)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams? {
        if (TextUtils.isEmpty(this@FormPanelViewModel.title)) {
            return contentLayoutParamConfig(context)
        }
        // A titled panel with positive flex always gets flex 1, whatever the value; for example,
        // flex "3" still yields 1, and no card margins are applied.
        if (flexValue > 0) {
            val lp: YogaLayoutS.LayoutParams = YogaLayoutS.LayoutParams()
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, 1)
            return lp
        }

        // A titled panel without positive flex gets 12dp side margins in card mode, and the raw
        // flex string is passed through FormLayoutSetting.
        val lp: YogaLayoutS.LayoutParams = YogaLayoutS.LayoutParams()
        if ("card" == this.mode) {
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12f))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12f))
        }
        val setting: FormLayoutSetting = FormLayoutSetting(lp, context)
        setting.setFlex(this.flex)
        return lp
    }

    /**
     * For untitled containers this starts from the parent's params, so card margins are added only
     * when the parent returns non-null params. The model's alignItems, flexDirection and
     * justifyContent are then applied.
     */
    private fun contentLayoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        val lp = super.layoutParamConfig(context)
        if ("card" == this.mode && lp != null) {
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12f))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12f))
        }
        val setting: FormLayoutSetting = FormLayoutSetting(lp, context)
        setting.setAlignItems(this.theModel.alignItems)
        setting.setFlexDirection(this.theModel.flexDirection)
        setting.setJustifyContent(this.theModel.justifyContent)
        return lp
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The cast throws if the model is not a FormPanelBean.
     */
    private val theModel: FormPanelBean
        get() = this.model.let {
            it as FormPanelBean
        }

    /**
     * flex is re-parsed on every read and is not cached.
     */
    private val flexValue: Int
        get() {
            return SafeParser.safeToInt(this.flex)
        }
}
