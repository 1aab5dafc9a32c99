/*
 * Exposes login hand-off methods to page JavaScript. Each method runs its body through
 * JSBridge.current, so the body executes on the main thread while the script thread waits, and it
 * does nothing once the host activity is gone. authRequestSuccessed checks the tokens against
 * TokenStore and then does one of three things: it finishes the activity with a result carrying
 * the tokens, it stores the third-party token, or it shows an error dialog. The LDAP variant
 * passes an empty third-party token.
 */
package com.ixrenix.apaas.servicese.webbrowser.jsbridge

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.widget.TipDialog

class WebAuthLogin(callback: Callback): JSBridge(callback) {
    /**
     * 免登录: 返回当前环境是否登录
     * 返回token，未登录则返回null
     */
    @JavascriptInterface
    fun getMobileToken(): String? = this.current { if (TokenStore.token.isNotEmpty()) TokenStore.token else null }

    /**
     * 免登录
     *
     * 第三方身份认证功能
     *
     * @param aPaasToken aPaaS Token
     * @param authToken 第三方Token
     * @param nextTo 跳转原生的界面 login表示跳转到登录页面，其他情况保存第三方Token
     * @param param 自定义参数， json字符串
     *      type: 自定义的登陆类型，ldapLogin表示ldap登录
     */
    @JavascriptInterface
    fun authRequestSuccessed(aPaasToken: String?, authToken: String?, nextTo: String?, param: String?) {
        // The value of current is discarded; each early exit uses return@current.
        this.current {
            val activity = this.callback.activity ?: return@current

            // ldap登录
            if (!param.isNullOrEmpty()) {
                // Malformed JSON throws here, and Scope.current prints and swallows the exception.
                // The LDAP path is taken only when "type" is the string ldapLogin.
                val map: Map<*, *> = Gson().fromJson(param, Map::class.java)
                val type = map["type"].let { if (it is String) it else null }
                if ((type ?: "") == "ldapLogin") {
                    this.ladpAuthRequestSuccessed(activity, aPaasToken, nextTo)
                    return@current
                }
            }

            if (authToken.isNullOrEmpty()) {
                TipDialog.showError(activity, "第三方认证信息缺失")
                return@current
            }

            // Checks run in order. For example, a stored token with any non-empty aPaasToken is
            // rejected as a repeat login even when nextTo is not "login".
            if (TokenStore.token.isNotEmpty() && !aPaasToken.isNullOrEmpty()) {
                TipDialog.showError(activity, "请勿重复登录")
                return@current
            }

            if (TokenStore.token.isNotEmpty() && nextTo == "login") {
                TipDialog.showError(activity, "请勿重复登录")
                return@current
            }

            // Example: no stored token, a null aPaasToken and nextTo "login" give the tenant
            // error.
            if (TokenStore.token.isEmpty() && (aPaasToken.isNullOrEmpty() && nextTo == "login")) {
                TipDialog.showError(activity, "租户认证信息缺失")
                return@current
            }

            // With "login", the caller receives result code 34 and both tokens. With any other
            // nextTo, including null, only the third-party token is stored and the activity stays
            // open.
            if (nextTo == "login") {
                Intent().apply {
                    putExtra(SuccessedJumpKey.aPaaSToken, aPaasToken)
                    putExtra(SuccessedJumpKey.authToken, authToken)
                    activity.setResult(SuccessedJumpKey.resultCode, this)
                    activity.finish()
                }
            } else {
                TokenStore.storeAuthToken(authToken)
            }
        }
    }

    // ldap登录
    private fun ladpAuthRequestSuccessed(activity: Activity, aPaasToken: String?, nextTo: String?) {
        if (TokenStore.token.isNotEmpty() && nextTo == "login") {
            TipDialog.showError(activity, "请勿重复登录")
            return
        }
        if (TokenStore.token.isEmpty() && (aPaasToken.isNullOrEmpty() && nextTo == "login")) {
            TipDialog.showError(activity, "租户认证信息缺失")
            return
        }
        if (nextTo == "login") {
            Intent().apply {
                putExtra(SuccessedJumpKey.aPaaSToken, aPaasToken)
                putExtra(SuccessedJumpKey.authToken, "")
                activity.setResult(SuccessedJumpKey.resultCode, this)
                activity.finish()
            }
        }
    }

    /**
     * 提示传递失败错误消息
     *
     * @param code  错误码
     * @param msg     错误消息
     */
    @JavascriptInterface
    fun authRequestFailed(code: String?, msg: String?) {
        this.current {
            val activity = this.callback.activity ?: return@current

            // Code and message are joined by a space, and a null argument shows as "null".
            TipDialog.showError(activity, "$code $msg")
        }
    }

    /**
     * resultCode is set on the finishing activity, and the two strings name the intent extras for
     * the tokens.
     */
    object SuccessedJumpKey {
        val requestCode = 12
        val resultCode = 34

        val aPaaSToken = "aPaaSToken"
        val authToken = "authToken"
    }
}
