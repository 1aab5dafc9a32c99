/*
 * Runs the password flows against the auth service: requesting an SMS code, resetting a password
 * with that code, changing a password, and changing an expired password. Each public method
 * launches a GlobalScope coroutine and calls a private builder that posts a form map through the
 * shared taskGroup. It then reads pwdExpireDays or other fields from the reply and switches to
 * Dispatchers.Main to call the completion handler with NoError or Error. Exceptions from the
 * request or from parsing reach the handler as Error and are not thrown out of the method.
 * cancel() can stop pending requests because they all share taskGroup.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PasswordOperation {

    /**
     * Shared by every request in this class; cancel() and the reset in getVerifyCode both act on
     * this one group.
     */
    val taskGroup = BizTaskGroup()

    fun cancel(){
        taskGroup.cancelAll()
    }

    /**
     *  reset the password with an SMS verification code
     */
    fun retrievePassword(phoneNumber: String , vertifyCode: String ,
                         newPwd: String?=null,
                         completionHandler: (res: BizResult<Int>) -> Unit) {
        // Returns at once; the result arrives later through completionHandler on the main thread.
        GlobalScope.launch {
            try{

                val res =  retrievePasswordRequest( phoneNumber , vertifyCode , newPwd)
                val json = res.dataAsJSON()
                // A missing key gives "" and a JSON null gives "null", which the next check treats
                // like blank.
                val pwdExpireDays = json.optString("pwdExpireDays")
                // For example, "30" gives 30, while "0", "" or "null" give -1; non-numeric text
                // such as "7.5" makes toInt throw, and the catch below reports that as Error.
                val date = if( pwdExpireDays.isNullOrBlank() || "0" == pwdExpireDays || "null" == pwdExpireDays) {
                    -1
                }else{
                    pwdExpireDays.toInt()
                }
                // Started as a child of this coroutine on Dispatchers.Main, so the handler runs on
                // the main thread.
                launch( Dispatchers.Main) { retrievePasswordSucceeded(completionHandler, date) }
                return@launch
            }catch (ex: Exception){
                launch(Dispatchers.Main) { retrievePasswordFailed(completionHandler, ex) }
                return@launch
            }
        }
    }


    /**
     * Request failures propagate as exceptions to the catch in retrievePassword.
     */
    @Throws(Exception::class)
    private fun retrievePasswordRequest(phoneNumber: String , vertifyCode: String,
                                        newPwd: String?=null) : BizNoErrResult {
        val dict = mutableMapOf(Pair("mobile", phoneNumber),
            Pair("smscode", vertifyCode), Pair("scopetype", "forgetpassword"))
        // Without newPwd the body carries only mobile, smscode and scopetype.
        if (null != newPwd) {
            dict["newpassword"] = newPwd
        }
        return taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/pwd", dict) }
    }
    private fun  retrievePasswordSucceeded( completionHandler: (res: BizResult<Int>) -> Unit, date: Int) {
        completionHandler(BizResult.NoError(date))
    }

    private fun retrievePasswordFailed(completionHandler: (res: BizResult<Int>) -> Unit, ex: Exception) {
        completionHandler(BizResult.Error(ex))
    }


    /**
     * 改密码
     *
     */
    fun changePassword( modifyDB: Boolean=true,
                        oldPassword: String, newPassword: String,
                        completionHandler: (res: BizResult<Map<String, Any>>) -> Int) {

        GlobalScope.launch {
            try{
                // If the request throws, UserInfoDB is left unchanged because the write below is
                // never reached.
                val res = changePasswordRequest(newPassword, oldPassword)
                // The last login keeps the new password, so the relogin that follows signs in with it.
                if (modifyDB) UserInfoDB.changePassword(newPassword)
                // Kept as text, unlike in retrievePassword: "0" passes through as "0", and only a
                // blank value or "null" leaves "-1".
                var date = "-1"
                // A bare Boolean reply has no JSON to read, so the handler gets "-1".
                if(res.data !is Boolean) {
                    val pwdExpireDays = res.dataAsJSON().optString("pwdExpireDays")
                    if( !pwdExpireDays.isNullOrBlank() && "null" != pwdExpireDays ) {
                        date = pwdExpireDays
                    }
                }
                launch(Dispatchers.Main) { changePasswordSucceeded(completionHandler, date) }
                return@launch
            }catch (ex: Exception){
                launch(Dispatchers.Main) { changePasswordFailed(completionHandler, ex) }
                return@launch
            }
        }
    }



    @Throws(Exception::class)
    private fun changePasswordRequest(newPassword: String, oldPassword: String): BizNoErrResult {
        val dict = mapOf(Pair("newpassword", newPassword),
            Pair("oldpassword", oldPassword))
        return taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/teapi/account/account/changepwd", dict) }
    }
    private fun changePasswordSucceeded(completionHandler: (res: BizResult<Map<String, Any>>) -> Int, date: String) {
        // The handler gets a one-entry map, for example pwdExpireDays to "90", and its Int return
        // is ignored.
        completionHandler(BizResult.NoError(mapOf(Pair("pwdExpireDays", date))))
    }

    private fun changePasswordFailed(completionHandler: (res: BizResult<Map<String, Any>>) -> Int, ex: Exception) {
        completionHandler(BizResult.Error(ex))
    }

    /**
     * 改密码到期
     *
     */
    fun changeExpiredPwd(oldPassword: String, newPassword: String,
                         completionHandler: (res: BizResult<Map<String, Any>>) -> Int) {

        // Unlike changePassword, nothing is written to UserInfoDB here.
        GlobalScope.launch {
            try{

                val res = changeExpiredPwdRequest(newPassword, oldPassword)
                val json = res.dataAsJSON()
                // Taken in its string form, so a JSON true arrives as "true".
                val changePwdSuccess = json["changePwdSuccess"].toString()

                var date = "-1"
                val pwdExpireDays = json.optString("pwdExpireDays")
                if( !pwdExpireDays.isNullOrBlank() && "null" != pwdExpireDays ) {
                    date = pwdExpireDays
                }

                launch(Dispatchers.Main) { changeExpiredPwdSucceeded(completionHandler, changePwdSuccess, date) }
                return@launch
            }catch (ex: Exception){
                launch(Dispatchers.Main) { changeExpiredPwdFailed(completionHandler, ex) }
                return@launch
            }
        }
    }

    @Throws(Exception::class)
    private fun changeExpiredPwdRequest(newPassword: String, oldPassword: String): BizNoErrResult {
        val dict = mapOf(Pair("newpassword", newPassword),
            Pair("oldpassword", oldPassword))
        return taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/changepwd", dict) }
    }
    private fun changeExpiredPwdSucceeded(completionHandler: (res: BizResult<Map<String, Any>>) -> Int, changePwdSuccess: String, date: String) {
        // Both values are strings, so the caller must compare changePwdSuccess as text.
        completionHandler(BizResult.NoError(mapOf(Pair("changePwdSuccess", changePwdSuccess), Pair("pwdExpireDays", date))))
    }

    private fun changeExpiredPwdFailed(completionHandler: (res: BizResult<Map<String, Any>>) -> Int, ex: Exception) {
        completionHandler(BizResult.Error(ex))
    }


    fun getVerifyCode(mobile: String, isForgetPsw: Boolean, completionHandler: (BizResult<String>) -> Int){
        GlobalScope.launch {
            try {
                val res = getVerifyCodeRequest( mobile, isForgetPsw)
                // The reply data is passed on as text without parsing.
                val desc = res.dataToString()
                launch( Dispatchers.Main) {  getVerifyCodeSucceeded( completionHandler, desc ); }
            }catch (ex: Exception) {
                // Only this failure path resets taskGroup, and it does so before the handler is
                // scheduled.
                taskGroup.reset()
                launch( Dispatchers.Main) { getVerifyCodeFailed(completionHandler, ex) }
            }
        }

    }

    @Throws(Exception::class)
    private fun getVerifyCodeRequest( mobile: String, isForgetPsw: Boolean):BizNoErrResult {
        val dic : Map<String,String>
        // The forget-password scope is added only for the reset flow; otherwise just the mobile
        // number is sent.
        if (isForgetPsw) {
            dic = mapOf(Pair("mobile", mobile), Pair("scopetype", "forgetpassword"))
        } else {
            dic = mapOf(Pair("mobile", mobile))
        }
        return taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/smscode", dic) }
    }

    private fun getVerifyCodeSucceeded(completionHandler: (BizResult<String>) -> Int, desc: String) {
        completionHandler(BizResult.NoError(desc))
    }

    private fun getVerifyCodeFailed(completionHandler: (BizResult<String>) -> Int, ex: Exception) {
        completionHandler(BizResult.Error(ex))
    }


    /**
     * Shorthand that always writes the new password to UserInfoDB after a successful request.
     */
    fun changePassword(oldPassword: String, newPassword: String, completionHandler: (res: BizResult<Map<String, Any>>) -> Int) {
        changePassword(true,oldPassword,newPassword,completionHandler )
    }
}
