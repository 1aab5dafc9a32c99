/*
 * Drives the enterprise-account login screen through two LiveData streams. start asks the
 * repository whether an enterprise can be filled in automatically and posts the resulting form
 * state. login checks the entered name, calls the repository and posts either the logged-in
 * enterprise name or an error message. Repository callbacks set LiveData values directly, so they
 * must arrive on the main thread.
 */
package com.ixrenix.apaas.android.login.entlogin

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.android.login.entlogin.data.Result

class EntLoginViewModel(private val entLoginRepository: EntLoginRepository) : ViewModel() {

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    fun start(hasDefaultEnt: Boolean) {
        entLoginRepository.checkAutoLoginEntConfig(hasDefaultEnt) {
            if (it is Result.Success) {
                _loginForm.value = LoginFormState(it.data, true)
            } else {
                _loginForm.value = LoginFormState("", false)
            }
        }
    }

    fun login(entName: String) {
        // Only an exactly empty name is rejected here; a name made of spaces still goes to the
        // repository.
        if (entName == "") {
            _loginResult.value = LoginResult(error = "请输入企业帐号")
            return
        }
        entLoginRepository.login(entName = entName) { result ->
            if (result is Result.Success) {
                _loginResult.value =
                    LoginResult(success = LoggedInEntView(displayName = result.data.entName))
            } else {
                // Any non-success result is treated as Result.Error, and its exception message,
                // which may be null, becomes the error text.
                _loginResult.value = LoginResult(
                    error = (result as Result.Error).exception.message
                )
            }
        }

    }

    fun loginDataChanged(entName: String) {

    }

    // A placeholder password validation check
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 5
    }

    // A placeholder username validation check
    private fun isUserNameValid(username: String): Boolean {
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    /**
     * Delegates to entConfigGoIntoForce without posting to either LiveData.
     */
    fun initSelectedEnt() {
        entLoginRepository.entConfigGoIntoForce()
    }

}
