package com.ixrenix.apaas.servicese

import com.ixrenix.Constant

/** The factory settings of assets/configs.xml, filled by FactorySettingParser.parse(). */
class FactorySetting {
    companion object {
        // The same map the screens read the settings from (Constant.configMap: rc_mark, ...).
        private val settings = Constant.configMap

        fun put(name: String?, value: String?) {
            if (name != null) synchronized(settings) { settings[name] = value }
        }

        fun get(name: String): String? = synchronized(settings) { settings[name] }
    }
}
