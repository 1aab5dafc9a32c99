/*
 * Turns the most recently stored login into a LoginResult for the recovery screen. It reads the
 * last login record, asks LoginOperation to pre-login that account, and publishes through
 * loginResult either success carrying the enterprise name or the error message.
 */
package com.ixrenix.apaas.android.login.recoverylogin

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.entlogin.LoggedInEntView
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB

class RecoveryViewModel : ViewModel() {
    private val _loginResult = MutableLiveData<LoginResult>()
    /**
     * Read-only view for the activity; only this class writes _loginResult.
     */
    val loginResult: LiveData<LoginResult> = _loginResult

    /**
     * Restores the last login of today (LoginOperation.preLogin: same-day position record whose
     * token has not expired) and posts the outcome.
     */
    fun recovery(activity: AppCompatActivity) {
        try {
            val history = UserInfoDB.getLastLoginInfo()
            LoginOperation(activity).preLogin(history.account) { loggedIn, errMsg ->
                _loginResult.value = if (loggedIn) {
                    LoginResult(success = LoggedInEntView(history.entName))
                } else {
                    LoginResult(error = errMsg)
                }
                0
            }
        } catch (e: Exception) {
            // Any exception thrown synchronously by the history lookup or the preLogin call
            // becomes an error result; its message may be null.
            _loginResult.value = LoginResult(error = e.message)
        }
    }

}
