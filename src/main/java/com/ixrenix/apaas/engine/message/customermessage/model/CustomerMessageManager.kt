package com.ixrenix.apaas.engine.message.customermessage.model

/** What the customer message navigation holds. */
object CustomerMessageManager {
    /** The message types (node keys) of the customer message navigation. */
    fun getAllMessageTypes(): List<String> =
        CustomerMessageModel.customerMessages.map { it.key }.filter { it.isNotEmpty() }.distinct()
}
