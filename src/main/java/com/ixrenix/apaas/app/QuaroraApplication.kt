package com.ixrenix.apaas.app

import android.app.Application
import android.content.Context
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.quarora.QuaroraCrashHandler

/**
 * The Application named in the manifest. onCreate sets what the start needs first (the
 * application context, the app paths, the crash handler). Until the user has agreed to the user
 * agreement (no agreement version stored yet), init() is delayed: WelcomeActivity calls it after
 * the agreement and the permission check.
 */
class QuaroraApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        quaroraApplication = this
        ApplicationContext.context = this
        PathConstant.init(this)
        delayInit = getSharedPreferences("apaas_login_module", Context.MODE_PRIVATE)
            .getString("app_user_agreement_new", "").isNullOrEmpty()
        QuaroraCrashHandler.getInstance()?.init(this)
        if (!delayInit) {
            init()
        }
    }

    companion object {
        lateinit var quaroraApplication: QuaroraApplication

        var delayInit = false

        @JvmStatic
        fun getInstance(): QuaroraApplication = quaroraApplication
    }
}
