/*
 * Presents a numeric range form field as a two-thumb slider inside the shared form layout. Setters
 * store the given settings and forward them to the DoubleSliderSeekBar. Slider movements go to the
 * OnValueChangeListener as a "max" value and then a "min" value. Validation results toggle the
 * error text and line, then notify the ViewObservable of the height change. refresh ignores its
 * data, so values are pushed in only through setText.
 */
package com.ixrenix.quarora.widget.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.quarora.widget.DoubleSliderSeekBar
import com.ixrenix.quarora.widget_master.R

class NumberInputRangeCalliperView(context: Context, uiMode: String) : FormBaseViewGroup(context, uiMode, 1), FormViewBehavior<String> {

    private var require: Boolean = false
    private var readonly: Boolean = false
    private var title: String?= null

    private var mContext: Context? = null
    private var doubleSliderSeekBar:DoubleSliderSeekBar?=null

    private var onValueChangeListener:OnValueChangeListener?=null
    private var viewObservable: ViewObservable?=null
    /**
     * Stays at MAX_VALUE until setDecimalDigits is called; this default is never passed to the
     * slider itself.
     */
    private var decimalDigits: Int = MAX_VALUE
    private var unit :String?=null
    private var lowerLimit :String? = null
    private var upperLimit :String? = null
    init {
        mContext=context
        // findViewById finds the slider only if the content layout is already inside this group
        // when init runs; if not, doubleSliderSeekBar stays null and every setter's ?. call does
        // nothing.
        initView()
    }

    override fun getView(): View {
        return this
    }

    /** 初始化内容布局 */
    override fun initContentView(context: Context?): View {

        // 创建当前对象，也就是表单控件的内容部分
        return LayoutInflater.from(context).inflate(R.layout.layout_numberrange_calliper_view, this, false)
    }

    /** 表单输入校验后，刷新当前视图 */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        getErrorTextView().visibility = if (isLegal) View.GONE else View.VISIBLE
        getErrorTextView().text = msg
        // 错误信息线条
        getErrorLineView().visibility = if (isLegal) View.GONE else View.VISIBLE
        // Showing or hiding the error views changes this view's height, so the observer is
        // notified of the change.
        viewObservable?.onViewHeightChange()
    }

    override fun refresh(data: FormViewData<String>?) {
    }

    private fun initView(){
        doubleSliderSeekBar = findViewById<DoubleSliderSeekBar>(R.id.seekBar)
        doubleSliderSeekBar?.let {
            it.setOnRangeListener(object :DoubleSliderSeekBar.OnRangeListener{
                override fun onRange(upperRange: String?, lowRange: String?) {
                    // The listener is read at each event rather than captured in init, so
                    // setOnValueChangeListener may be called after construction; each range change
                    // produces two calls, with the upper value first.
                    onValueChangeListener?.let {
                        it.onValueChange(upperRange, "max")
                        it.onValueChange(lowRange, "min")
                    }
                }
            })
        }
    }

    fun setRequire(require:Boolean){
        this.require = require
        getTitleView().setRequire(this.require)
    }

    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
        doubleSliderSeekBar?.setReadOnly(readonly)
    }

    override fun setRequired(isRequired: Boolean) {
        // Only stores the flag; unlike setRequire, it does not update the title's required marker.
        require = isRequired
    }

    fun setTitle(title:String){
        this.title = title
        getTitleView().setTitle(title)
    }

    fun setUpperLimit(upperLimit: String?){
        this.upperLimit = upperLimit
        doubleSliderSeekBar?.setUpperLimit(upperLimit)
    }


    fun setLowerLimit(lowerLimit: String?){
        this.lowerLimit = lowerLimit
        doubleSliderSeekBar?.setLowerLimit(lowerLimit)
    }

    fun setUnit(unit: String) {
        this.unit = unit
        doubleSliderSeekBar?.setUnit(unit)
    }

    fun setDecimalDigits(decimalDigits: Int){
        this.decimalDigits = decimalDigits
        doubleSliderSeekBar?.decimalDigits = decimalDigits
    }

    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener){
        this.onValueChangeListener = onValueChangeListener
    }

    fun setViewObservable(viewObservable: ViewObservable){
        this.viewObservable =viewObservable

    }

    /**
     * The maximum comes first and the minimum second, the same order setRangeValue takes.
     */
    fun setText(maxValue:String?,minValue:String?){
        doubleSliderSeekBar?.setRangeValue(maxValue,minValue)
    }

    companion object{
        private const val MAX_VALUE:Int= 65535
    }

}
