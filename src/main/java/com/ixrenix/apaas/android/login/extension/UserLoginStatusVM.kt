/*
 * Fetches the current account's login devices and login history through UserLoginInfoOperation and
 * publishes each as a list through LiveData for screens to observe. Each refresh reads the account
 * from UserInfo and does nothing when there is none. Otherwise, the operation's callback maps
 * every result row into a data object and sets the list on the main thread. A failed request
 * publishes an empty list. The exception is a history request that fails with
 * BizHttpResponseException code "404": it publishes a message through loginHistoryExp and does not
 * touch the history list.
 */
package com.ixrenix.apaas.android.login.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.extension.data.LoginDeviceDetail
import com.ixrenix.apaas.android.login.extension.data.LoginHistoryDetail
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 用户登录状态VM
 *
 */
class UserLoginStatusVM : ViewModel() {

    /**
     * Private mutable holders are exposed only as read-only LiveData, so only this class can
     * publish values.
     */
    private val _deviceForm = MutableLiveData<List<LoginDeviceDetail>>()
    val deviceFormState: LiveData<List<LoginDeviceDetail>> = _deviceForm

    private val _loginHistoryForm = MutableLiveData<List<LoginHistoryDetail>>()
    val loginHistoryFormState: LiveData<List<LoginHistoryDetail>> = _loginHistoryForm

    /**
     * This is only set when the history request fails with code "404".
     */
    private val _loginHistoryExp = MutableLiveData<String>()
    val loginHistoryExp: LiveData<String> = _loginHistoryExp

    private val operation = UserLoginInfoOperation()

    /**
     * 登录设备
     */
    fun refreshDevices() {
        val accountInfo = UserInfo.getAccountInfo()
        if (accountInfo != null) {
            // The callback must yield an Int, hence the trailing 0 after publishing.
            operation.getDevices(accountInfo.accountCode) { result ->
                val list = mutableListOf<LoginDeviceDetail>()
                val data = result.data
                // On an error or null data the list stays empty, but it is still published, so
                // observers get an empty list.
                if (result.noError && data != null) {
                    data.forEach {
                        // Missing "deviceinfo" or "updatetime" keys give null fields.
                        list.add(LoginDeviceDetail(it["deviceinfo"], it["updatetime"]))
                    }
                }
                // LiveData.value may only be set on the main thread, so the result is posted
                // there.
                GlobalScope.launch(Dispatchers.Main) {
                    _deviceForm.value = list
                }
                0
            }
        }
    }

    /**
     * 登录历史
     */
    fun refreshLoginHistory() {
        val accountInfo = UserInfo.getAccountInfo()
        if (accountInfo != null) {
            operation.getDeviceHistory(accountInfo.accountCode) { result ->
                val list = mutableListOf<LoginHistoryDetail>()
                val data = result.data
                if (result.noError && data != null) {
                    data.forEach {
                        var sys = it["sysversion"]
                        if ("1" == it["devicetype"]) {
                            sys = "" // devicetype 为 1 时不显示系统版本
                        }
                        list.add(LoginHistoryDetail(it["deviceinfo"], sys, it["createtime"]))
                    }
                }else if (result.exception is BizHttpResponseException) {
                    if ((result.exception as BizHttpResponseException).code == "404") {
                        _loginHistoryExp.value = "您所在企业未开通该功能"
                        // This early return skips publishing a list, so history observers get no
                        // update for this failure; other error codes fall through and publish an
                        // empty list.
                        return@getDeviceHistory 0
                    }
                }
                GlobalScope.launch(Dispatchers.Main) {
                    _loginHistoryForm.value = list
                }
                0
            }
        }
    }




}
