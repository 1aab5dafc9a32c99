/*
 * Keeps a process-wide list that maps message type strings to MessageLink class names.
 * Registration calls fill it, and lookups turn a name into a Class by reflection.
 */
package com.ixrenix.apaas.engine.message.customermessage

object MessageDisplayRegister {


    private class RegisterInfo(val type: String, val linkName: String)

    private val info = ArrayList<RegisterInfo>()

    fun <A: MessageLink> registerMessageLink(types: Array<String>, linkClass: Class<A>) {

        registerMessageLink(types, linkClass.name)
    }

    fun registerMessageLink(types: Array<String>, linkName: String) {

        // Each type gets its own entry; if a type is registered twice, the first entry wins, since
        // lookups use find.
        for (type in types) {
            info.add(RegisterInfo(type, linkName))
        }
    }

    fun getMessageLinkClass(type: String): Class<*>? {

        val messageLinkName = getMessageLinkName(type)
        if (messageLinkName == null || messageLinkName.isEmpty()) {
            return null
        }

        try {
            // If the class cannot be loaded, the trace is printed and null is returned.
            return Class.forName(messageLinkName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    fun getMessageLinkName(type: String): String? {

        val linkInfo = info.find {
            it.type == type
        }
        return linkInfo?.linkName
    }
}
