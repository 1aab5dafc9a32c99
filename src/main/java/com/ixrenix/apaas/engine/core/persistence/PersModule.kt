package com.ixrenix.apaas.engine.core.persistence

import com.ixrenix.apaas.engine.persistence.EnginePersistence

/** The persistence of one login: opens the user's engine database at login, closes it at logout. */
class PersModule {
    private var enginePersistence: EnginePersistence? = null

    fun onUserLogIn(userUniqueID: String) {
        enginePersistence = EnginePersistence().also { it.userLogin(userUniqueID) }
    }

    fun onUserLogOut() {
        enginePersistence?.userLogout()
        enginePersistence = null
    }
}
