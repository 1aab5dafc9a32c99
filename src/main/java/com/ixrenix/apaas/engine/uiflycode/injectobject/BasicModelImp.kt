/*
 * Delivers the outcome of asynchronous network or storage work to script callbacks, as default
 * methods that implementers inherit. Both handlers re-enter the UIFlyCode thread through the given
 * EscapeThread and call the script functions inside that callback. On success, success(result) is
 * called, then completion(0, result, null). On failure, the exception is turned into a numeric
 * code, then fail(code, message) and completion(code, null, message) are called.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import android.text.TextUtils
import com.ixrenix.apaas.FCValue
import com.ixrenix.apaas.engine.uiflycode.EscapeThread
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBuilderException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpConnectException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDNSException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDataAsException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpRequestException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.utils.reachable.UnreachableException

/**
 * 网络/存储通用方法
 */
interface BasicModelImp {

    /**
     * 成功后的回调 escapeThread 为逃逸线程, result 为拿到的信息
     */

    fun successHandler(
        escapeThread: EscapeThread,
        result: Any,
        success: FCValue?,
        completion: FCValue?
    ) {
        escapeThread.reenterUIFlyCodeThread(object : UIFlyCodeThreadCallback() {
            override fun run(op: UIFlyCodeOperation) {
                // Each callback is optional: a null or non-function value is skipped, and when
                // both are functions, success runs before completion.
                if (success != null && success.isFunctionValue()) {
                    success.callFunction(result)
                }
                if (completion != null && completion.isFunctionValue()) {
                    // Completion always takes (code, data, message); here the code is 0, the data
                    // is the result and the message is null.
                    completion.callFunction(0, result, null)
                }
            }
        })
    }


    /**
     * 失败后的回调
     * @param escapeThread EscapeThread
     * @param e Exception
     * @param fail FCValue?
     * @param completion FCValue?
     */
    fun failHandler(
        escapeThread: EscapeThread,
        e: Exception,
        fail: FCValue?,
        completion: FCValue?
    ) {
        escapeThread.reenterUIFlyCodeThread(object : UIFlyCodeThreadCallback() {
            override fun run(op: UIFlyCodeOperation) {
                // TextUtils.isEmpty treats null as empty, so a missing or blank exception message
                // becomes "未知异常".
                val code = expcetionToCode(e)
                val message = if (!TextUtils.isEmpty(e.message)) e.message else "未知异常"
                if (fail != null && fail.isFunctionValue()) {
                    fail.callFunction(code, message)
                }
                if (completion != null && completion.isFunctionValue()) {
                    // This mirrors the success call's argument shape, with the data slot null and
                    // the message filled in.
                    completion.callFunction(code, null, message)
                }
            }
        })
    }

    /**
     *  异常码
     * @param exp Exception?
     * @return Int
     */
    private fun expcetionToCode(exp: Exception?): Int {
        // The checks run in order and the first matching type decides the code, so a
        // BizHttpTimeoutException yields 800003. An exception matching none of them, or a null
        // argument, yields 0.
        if (exp is UnreachableException) {
            return 800001
        }
        if (exp is BizHttpConnectException) {
            return 800002
        }
        if (exp is BizHttpTimeoutException) {
            return 800003
        }
        if (exp is BizHttpDNSException) {
            return 800006
        }
        if (exp is BizHttpBuilderException) {
            return 801001
        }
        if (exp is BizHttpResponseException) {
            return 801002
        }
        if (exp is BizHttpDataAsException) {
            return 801003
        }
        if (exp is BizHttpRequestException) {
            return 899999
        }
        if (exp is OSSCommonException) {
            return 803000
        }
        return 0
    }
}
