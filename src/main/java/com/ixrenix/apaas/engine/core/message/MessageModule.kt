package com.ixrenix.apaas.engine.core.message

import com.ixrenix.apaas.service.message.MessageService

/** The messages of one login: opens the user's message store at login, closes it at logout. */
class MessageModule {
    private val messageService = MessageService()

    fun onUserLogIn(userUniqueID: String) {
        messageService.userLogin(userUniqueID)
    }

    fun onUserLogOut() {
        messageService.userLogout()
    }
}
