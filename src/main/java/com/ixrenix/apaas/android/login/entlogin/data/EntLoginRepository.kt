/*
 * Handles the enterprise step of login: it restores the last enterprise's business endpoint, picks
 * which enterprise name to offer, and fetches an enterprise's configuration. Each method runs in a
 * GlobalScope coroutine and passes its outcome to a callback on the main dispatcher, so results
 * always arrive asynchronously. loggedInEnt starts from the stored last-login record and is
 * replaced after each successful fetch. login falls back on that record when a fetch fails for the
 * same enterprise name.
 */
package com.ixrenix.apaas.android.login.entlogin.data

import com.ixrenix.apaas.android.login.APaaSLoginModule
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.reachable.UnreachableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EntLoginRepository {

    /**
     * Read once when the repository is built; after that only login changes it, so it can differ
     * from the store if other code saves a record.
     */
    var loggedInEnt: LastLoginEntHistory? = UserInfoDB.getLastLoginEntInfo()
        private set

    fun entConfigGoIntoForce(){
        GlobalScope.launch {
            // Point the business endpoint at the last logged-in enterprise
            UserInfoDB.getLastLoginEntInfo()?.let {
                BizHttpAddress.setBizEndpoint(it.business)
            }
        }
    }

    fun checkAutoLoginEntConfig(hasDefaultEnt:Boolean,resultHandler: (Result<String>) -> Unit) {
        GlobalScope.launch {
            val lastLoginEntInfo = UserInfoDB.getLastLoginEntInfo()
            // The stored last enterprise wins. The configured default is used only when
            // hasDefaultEnt is true and the default is not blank; otherwise an Error marks a first
            // login.
            val result: Result<String> = if (lastLoginEntInfo != null) {
                Result.Success(lastLoginEntInfo.entName)
            } else if (hasDefaultEnt&&StringUtil.isNotBlank(APaaSLoginModule.settings.defaultEnt)) {
                Result.Success(APaaSLoginModule.settings.defaultEnt)
            }else {
                Result.Error(Exception("first login"))
            }
            GlobalScope.launch(Dispatchers.Main) {
                resultHandler(result)
            }
        }
    }


    fun login(entName: String, resultHandler: (Result<LastLoginEntHistory>) -> Unit) {
           GlobalScope.launch {
               val loginResult = try {
                   if (Reachable.isNetworkAvailable()){
                       val result = MultiPlatConfig.refreshMultiPlatConfig(entName.trim())
                       // If the refreshed data is not a LastLoginEntHistory, the cast throws and
                       // the catch block below handles it like any other failure.
                       val ent = result.data as LastLoginEntHistory
                       // Remember the enterprise that was logged into
                       UserInfoDB.saveLastLoginEntInfo(ent)
                       Result.Success(ent).also {
                           this@EntLoginRepository.loggedInEnt = it.data
                       }
                   }else{
                       throw  UnreachableException()
                   }
               } catch (e: Exception) {
                   e.printStackTrace()
                   // Any failure, including no network, still succeeds when the trimmed name
                   // matches the remembered enterprise. For example, " ent1 " matches a stored
                   // "ent1", and the stored business endpoint is reused.
                   if (this@EntLoginRepository.loggedInEnt?.entName == entName.trim()) {
                       with(this@EntLoginRepository.loggedInEnt!!){
                           BizHttpAddress.setBizEndpoint(this.business)
                           Result.Success(this@with)
                       }
                   }else{
                       // With no matching previous enterprise, a missing network is reported with a
                       // user-facing message; other exceptions pass through unchanged.
                       val error = if (e is UnreachableException) {
                           UnreachableException("当前网络不稳定，请检查网络后重新登录!")
                       }else {
                           e
                       }
                       Result.Error(error)
                   }
               }
               // Posting to Main lets resultHandler update UI directly.
               GlobalScope.launch(Dispatchers.Main) {
                   resultHandler(loginResult)
               }
           }
    }

}
