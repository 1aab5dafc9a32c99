/*
 * A plain JUnit test of ServiceLifecycleManager's fan-out. Two anonymous services are registered,
 * and login and logout are performed once each. The recorded calls show that the first service's
 * throwing onUserLogin does not stop the second service's onUserLogin, that calls follow
 * registration order, and that the second service, which overrides only onUserLogin, records
 * nothing on logout.
 */
package com.ixrenix.apaas.servicese

import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import org.junit.Assert.assertEquals
import org.junit.Test

class ServiceLifecycleManagerTest {
    @Test
    fun eventsReachEveryServiceInOrderEvenWhenOneThrows() {
        val calls = mutableListOf<String>()
        ServiceLifecycleManager.register(object : ServiceLifecycle {
            override fun onUserLogin() { calls += "a-login"; throw IllegalStateException("boom") }
            override fun onUserLogout() { calls += "a-logout" }
        })
        ServiceLifecycleManager.register(object : ServiceLifecycle {
            override fun onUserLogin() { calls += "b-login" }
        })
        ServiceLifecycleManager.performOnUserLogin()
        ServiceLifecycleManager.performOnUserLogout()
        assertEquals(listOf("a-login", "b-login", "a-logout"), calls)
    }
}
