package com.ixrenix.apaas.flylog.probe

/**
 * Account fields added to every probe. Subclasses fill them with set(); FlyLog.setAccountProbe
 * makes one current ([info]).
 */
open class AccountProbe {
    private val fields = LinkedHashMap<String, String>()

    fun set(key: String, value: String?) {
        fields[key] = value ?: ""
    }

    fun make(): Map<String, String> = LinkedHashMap(fields)

    companion object {
        @Volatile
        var info: AccountProbe = AccountProbe()
    }
}
