package com.ixrenix.apaas.android.login.recoverylogin

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation

class RecoveryViewModel : ViewModel() {
    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    /**
     * Builds a LoginOperation on the given activity; the created object is not kept by this model.
     */
    fun recovery(activity: AppCompatActivity) {
        LoginOperation(activity)
    }

}
