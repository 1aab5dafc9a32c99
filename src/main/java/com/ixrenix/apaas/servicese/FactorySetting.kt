package com.ixrenix.apaas.servicese

/** The factory settings of assets/configs.xml, filled by FactorySettingParser.parse(). */
class FactorySetting {
    companion object {
        private val settings = HashMap<String, String?>()

        fun put(name: String?, value: String?) {
            if (name != null) synchronized(settings) { settings[name] = value }
        }

        fun get(name: String): String? = synchronized(settings) { settings[name] }
    }
}
