/*
 * Builds the login view models for ViewModelProvider: EntLoginViewModel gets a new
 * EntLoginRepository, RecoveryViewModel takes no arguments, and any other class throws.
 */
package com.ixrenix.apaas.android.login.entlogin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.android.login.recoverylogin.RecoveryViewModel

/**
 * ViewModel provider factory to instantiate EntLoginViewModel and RecoveryViewModel.
 * Required given EntLoginViewModel has a non-empty constructor
 */
class LoginViewModelFactory: ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The checks run in order, so a requested class that is assignable from both view models
        // resolves to EntLoginViewModel.
        if (modelClass.isAssignableFrom(EntLoginViewModel::class.java)) {
            return EntLoginViewModel(EntLoginRepository()) as T
        }else if(modelClass.isAssignableFrom(RecoveryViewModel::class.java)){
            return RecoveryViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
