/*
 * Lets AliSLSService request fresh credentials; a null token keeps current ones but ends the
 * refresh.
 */
package com.ixrenix.apaas.flylog.alislsservice

interface TokenUpdate {
    fun update(cb : (SLSToken?) -> Unit)
}
