/*
 * Validates a form control's data through FormViewModel casts. constraintCheck is the entry point:
 * it skips NEVER, hidden and read-only controls, runs ctrlConstraintCheck, stores the result on
 * the view model and shows it through setCheckResult on the main thread. The default check first
 * tests required emptiness through SimpleValueProtocol, then runs constraintCheck on each inner
 * view model returned by ArrayControlProtocol.fetchVMs. updateCtrlConstraintCheckResult handles
 * value-change validation, and resetCheckResult replays the stored result.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.utils.translate

/**
 * 约束检测
 * 对数据检测，检测数据控件本身的是否合法
 */
interface ConstraintCheckProtocol {

    /**
     * 是否必填项，默认不需要区分control类型；
     * 如有区分重写
     * @return Boolean 是否必填项
     */
    val isRequiredControl : Boolean
        get(){
            //默认不需要区分control类型
            return (this as? FormViewModel)?.isRequired ?: false
        }

    /**
     * 约束检测触发时机，默认请求时检测；不检测设置为never, 值改变时检测设置为valueChange
     * @return NEVER, VALUE_CHANGE, VALUE_FETCH
     */
    fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // Validation runs only when values are fetched, unless an implementer overrides this.
        return ConstraintCheckOccasion.VALUE_FETCH
    }



    /**
     * 控件获取控件数据时，检测控件自身的数据，如果控件内有其他小控件，请在overrideFun重写
     * @param context GetterMixture
     * @return ValidateResult
     */
    fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult{
        return defaultCtrlConstraintCheck(context)
    }

    /**
     * 默认数据合法性检测，既是否必填，数据类型等等，如果没有特殊检测条件请调用该方法
     * @return ValidateResult
     */
    fun defaultCtrlConstraintCheck(context: GetterMixture?): ValidateResult{
        // Implementers that are not a FormViewModel always pass, because the title and required
        // flag come from the view model.
        val thisControl = this as? FormViewModel ?: return ValidateResult.right()
        //1.必填检测
        if(isRequiredControl){
            // Emptiness is detected only through SimpleValueProtocol; other controls never fail
            // the required check here.
            val isEmptyValue = (this as? SimpleValueProtocol)?.isFetchEmptyValue(null) ?: false
            if(isEmptyValue){
                return ValidateResult(false,"${translate(thisControl.title)}${translate("是必填项")}")
            }
        }

        //2.内部小控件数据合法性检测
        val arrayProtocol = this as? ArrayControlProtocol ?: return ValidateResult.right()

        // Each inner list holds the view models of one group, such as a sub-table row.
        val vmList = arrayProtocol.fetchVMs(context)

        if(vmList.isNotEmpty()){
            var isRight = true
            var firstResult: ValidateResult? = null
            // Every child is checked even after a failure, so each child stores and shows its own
            // result; only the first failing result is returned.
            vmList.forEach {  childVMS ->
                 childVMS.forEach {
                    val constraintProtocol = it as? ConstraintCheckProtocol ?: return@forEach
                    val result = constraintProtocol.constraintCheck(context)
                    if(!result.isTrue){
                        isRight = false
                        if(firstResult == null){
                            firstResult = result
                        }
                    }
                }
            }
            if(!isRight){
                return firstResult ?: ValidateResult(false,"${ translate( thisControl.title) }${translate("的数据有误")}")
            }
            return ValidateResult.right()
        }
        return ValidateResult.right()
    }
    /**
     * 检测到合法性，实时更新控件样式，非取值时机controlVM可以通过该方法来实时更新相关样式,
     * 更改样式请到控件class中重写该方法更改
     * @param isLegal Boolean
     * @param msg String?
     */
    fun setCheckResult(isLegal: Boolean, msg: String?) {}
    fun updateCtrlConstraintCheckResult(context: GetterMixture?) {
        // Only VALUE_CHANGE controls validate on change; all others clear any displayed error by
        // reporting success.
        if (constraintCheckOccasion() == ConstraintCheckOccasion.VALUE_CHANGE) {
            val result = ctrlConstraintCheck(context)
            saveCheckResult(result)
            main { setCheckResult(result.isTrue, result.message) }
        } else {
            main { setCheckResult(true,"") }
        }
    }


    /**
     * 约束检测(子表或者控件会内部调用)。当前controlVM已经隐藏或者只读，直接return true
     * @param context GetterMixture
     * @return ValidateResult
     */
    fun constraintCheck(context: GetterMixture?): ValidateResult {
        val constraintOccasion = constraintCheckOccasion()
        if (constraintOccasion == ConstraintCheckOccasion.NEVER) {
            return ValidateResult.right()
        }

        val thisControl = (this as? FormViewModel) ?: return ValidateResult.right()
        // Hidden or read-only controls pass without running ctrlConstraintCheck, so their stored
        // validateResult is left unchanged.
        if (thisControl.isHidden || (thisControl.isReadonly)) {
            return ValidateResult.right()
        }
        val result = ctrlConstraintCheck(context)
        saveCheckResult(result)
        // On a background thread the style update is posted, so it can run after this method has
        // returned.
        main { setCheckResult(result.isTrue, result.message) }
        return result
    }


    fun saveCheckResult(result: ValidateResult) {
        val controlVM = this as? FormViewModel ?: return
        controlVM.validateResult = result
    }

    /**
     * 直接使用上一次check的结果
     */
    fun resetCheckResult(){
        val thisControl = this as? FormViewModel ?: return
        val result = thisControl.validateResult
        // With no stored result, the control is shown as valid.
        main { setCheckResult(result?.isTrue ?: true, result?.message) }
    }
}
