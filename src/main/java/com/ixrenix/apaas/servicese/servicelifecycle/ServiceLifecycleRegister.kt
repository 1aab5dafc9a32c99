package com.ixrenix.apaas.servicese.servicelifecycle

/** Registration of service lifecycles from other modules. */
object ServiceLifecycleRegister {
    @JvmStatic
    fun register(lifecycle: ServiceLifecycle) = ServiceLifecycleManager.register(lifecycle)
}
