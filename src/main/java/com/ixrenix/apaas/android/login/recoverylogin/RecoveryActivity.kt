/*
 * Shows the recovery screen, gets a RecoveryViewModel from LoginViewModelFactory and starts
 * recovery at once; the activity closes itself as soon as the view model reports a successful
 * login.
 */
package com.ixrenix.apaas.android.login.recoverylogin

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixrenix.apaas.android.login.entlogin.LoginViewModelFactory
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.widget.activity.NoNavigationActivity

class RecoveryActivity : NoNavigationActivity() {

    private lateinit var vm: RecoveryViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery)

        vm = ViewModelProvider(this, LoginViewModelFactory())
            .get(RecoveryViewModel::class.java)

        vm.loginResult.observe(this, Observer {
            if (it.success != null) {
                finish()
            }
            if (it.error != null) {
            }
        })
        // Called after the observer is attached; the outcome arrives only through loginResult.
        vm.recovery(this)
    }

}
