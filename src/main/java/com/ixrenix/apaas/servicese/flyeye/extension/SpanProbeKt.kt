/*
 * Builds span probes and keeps a stack of active spans for each thread name, in one map guarded by
 * a single lock. makeThreadLocalSpan returns null when logging is disabled. Otherwise it makes a
 * child of the current thread's top span, or a root span with a new id when that thread has none.
 * A pushed span becomes the parent of later spans on that thread until it is popped. Threads that
 * share a name share one stack.
 */
@file:JvmName("SpanProbeKt")

package com.ixrenix.apaas.servicese.flyeye.extension

import com.ixrenix.apaas.flylog.Config
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam

import java.util.Stack

private val lockObject = Any()
private val store = hashMapOf<String, Stack<SpanProbe>>()

/** The span pushed last on the current thread. */
private fun threadLocalSpan(): SpanProbe? = synchronized(lockObject) { store[Thread.currentThread().name]?.lastOrNull() }

/**
 * 自定义TraceParam
 */
fun FlyEye.makeSpan(name: String, traceParam: TraceParam) = if (Config.isEnable) SpanProbe(name, traceParam) else null

/**
 * 自定义TraceId
 */
fun FlyEye.makeSpan(name: String, traceId: String = FlyEye.radomId()) = if (Config.isEnable) SpanProbe(name, traceId, "") else null
/**
 * For example, if thread "main" has stack [A], the new span is built from A.nextSpan(); with no
 * stack, it uses makeSpan(name) and a FlyEye.radomId() trace id.
 */
fun FlyEye.makeThreadLocalSpan(name: String) = if (Config.isEnable) threadLocalSpan()?.let { makeSpan(name, it.nextSpan()) } ?: makeSpan(name) else null


fun SpanProbe.pushThreadLocal(threadName: String = Thread.currentThread().name) = apply {
    synchronized(lockObject) {
        (store[threadName] ?: Stack<SpanProbe>().also { store[threadName] = it }).push(this)
    }
}

fun SpanProbe.pushThreadLocal() = pushThreadLocal(Thread.currentThread().name)

/**
 * Pops the top span of the named stack, whichever span that is. It returns early when the thread
 * has no stack, and it removes a stack once it is empty. Exceptions are printed, not thrown.
 */
fun SpanProbe.popThreadLocal(threadName: String = Thread.currentThread().name) {
    synchronized(lockObject) {
        try {
            (store[threadName]
                    ?: return@synchronized).run {
                pop()
                if (size <= 0) {
                    store.remove(threadName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Removes this span from every stack that holds it, at any depth, then drops the stacks this left
 * empty, and returns the span.
 */
fun SpanProbe.popThreadLocal() = apply {
    synchronized(lockObject) {
        try {
            val needWriteStores = linkedSetOf<String>()
            store.entries.forEach({
                if (it.value.contains(this)) {
                    it.value.remove(this)
                    needWriteStores.add(it.key)
                }
            })

            needWriteStores.forEach {
                store[it]?.run {
                    if (size <= 0) {
                        store.remove(it)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
