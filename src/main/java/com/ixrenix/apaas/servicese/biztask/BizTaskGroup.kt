package com.ixrenix.apaas.servicese.biztask

import kotlin.reflect.KClass

/**
 * The tasks started through one owner (a screen, an operation). cancelAll() cancels the running
 * ones and makes later requests throw BizTaskCancelException until reset().
 */
open class BizTaskGroup : BizTaskRequest {
    private val running = LinkedHashSet<BizTask>()
    private var canceled = false

    override fun <T : BizTask, R> request(kClass: KClass<T>, block: (T) -> R): R {
        val task: T
        synchronized(this) {
            if (canceled) throw BizTaskCancelException()
            val constructor = kClass.java.getDeclaredConstructor(BizTaskGroup::class.java)
            constructor.isAccessible = true
            task = constructor.newInstance(this)
            running.add(task)
        }
        try {
            return block(task)
        } finally {
            synchronized(this) { running.remove(task) }
        }
    }

    fun cancelAll() {
        val tasks = synchronized(this) {
            canceled = true
            running.toList()
        }
        tasks.forEach { it.cancel() }
    }

    fun reset() {
        synchronized(this) { canceled = false }
    }
}
