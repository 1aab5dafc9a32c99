/*
 * Holds one process-wide login configuration. start swaps in a LoginModuleExtension built with
 * chained setters, and settings returns the one set last, or a default instance if start has not
 * been called.
 */
package com.ixrenix.apaas.android.login

import com.ixrenix.apaas.android.login.userlogin.OriginUserAgreementFragment

/**
 * 登录模块入口，保存登录相关配置
 */
class APaaSLoginModule {
    companion object {
        private var extension = LoginModuleExtension()

        /**
         * 设置登录配置
         */
        fun start(moduleExtension: LoginModuleExtension) {
            extension = moduleExtension
        }

        /**
         * 获取当前登录配置
         */
        val settings get() = extension
    }

    /**
     * 登录配置
     * @property defaultEnt 默认企业
     */
    class LoginModuleExtension {
        var defaultEnt: String = ""
            private set
        private var period: Int = -1
        var trialAlert = ""
            private set
        var userAgreementClass: Class<*>? = null
            private set

        val trialPeriod: Int get() = period

        fun setDefaultEnt(default: String): LoginModuleExtension {
            this.defaultEnt = default
            return this
        }

        fun setTrialPeriod(period: Int, alert: String): LoginModuleExtension {
            // A period of zero or less is ignored along with its alert, so trialPeriod stays -1
            // and trialAlert stays empty unless a positive period is given.
            if (period > 0) {
                this.period = period
                trialAlert = alert
            }
            return this
        }

        /**
         * Only subclasses of OriginUserAgreementFragment are accepted; the class is stored, not
         * instantiated.
         */
        fun <T : OriginUserAgreementFragment> setUserAgreement(clazz: Class<T>): LoginModuleExtension {
            this.userAgreementClass = clazz
            return this
        }

        fun addLoginPageExtensionModule(): LoginModuleExtension {
            return this
        }
    }
}
