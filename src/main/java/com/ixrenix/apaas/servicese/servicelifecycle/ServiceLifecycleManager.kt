/*
 * Fans app and user lifecycle events out to every registered ServiceLifecycle. Each perform method
 * hands one job to a single worker thread, which calls the matching hook on each service in
 * registration order. The calling thread blocks until that job ends. Failures are printed and
 * swallowed at two levels, so a perform method never passes an Exception on to its caller.
 */
package com.ixrenix.apaas.servicese.servicelifecycle

import java.util.concurrent.Executors

object ServiceLifecycleManager {

    /**
     * Shared between register, which runs on the caller's thread, and the loops on the worker
     * thread. Duplicates are not filtered, so a service added twice gets every hook twice.
     */
    private val registerServices = mutableListOf<ServiceLifecycle>()

    /**
     * With one thread, hook runs from concurrent perform calls never overlap: a second call waits
     * until the first call's loop is done.
     */
    private val queue = Executors.newSingleThreadExecutor()

    internal fun register(lifecycle: ServiceLifecycle) {
        registerServices.add(lifecycle)
    }

    /**
     * APP进入前台， 依次执行onForceground方法
     */
    fun performOnForceground() {
        try {
            // get() makes the call synchronous. The inner try lets later services still run after
            // one hook throws.
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onForceground()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: Exception) {
            // Catches what get() itself throws, such as an interruption of the waiting thread.
            e.printStackTrace()
        }
    }

    fun performOnBackground() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onBackground()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun performOnUserLogin() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onUserLogin()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun performOnInitData() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onInitData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun performOnUserLogout() {
        try {
            queue.submit {
                registerServices.forEach {
                    try {
                        it.onUserLogout()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
