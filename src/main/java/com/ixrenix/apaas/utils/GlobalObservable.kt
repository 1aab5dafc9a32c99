/*
 * Keeps a process-wide registry of callbacks keyed by strings and delivers payloads to every
 * callback whose key matches the one posted. Plain entries live in items and are invoked through
 * Dispatcher.main. BroadcastItem entries are receivers reached by one system broadcast whose
 * action is the key. Both lists are guarded by synchronized(this). postUpdate copies the matching
 * entries under that lock and dispatches them after releasing it, while each deleteObserver
 * overload also unregisters the matching receivers from ApplicationContext.context.
 */
package com.ixrenix.apaas.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object GlobalObservable {
    /**
     * Plain observers; the same key may appear in many entries, and each one is called on every
     * matching post.
     */
    private val items: ArrayList<Item> = arrayListOf()

    /**
     * The observer value only serves as an identity that deleteObserver(observer) compares with
     * ==, and key is matched exactly against posted keys.
     */
    internal class Item(val observer: Any, val key: String, val update : (Any?) -> Unit)

    private val broadcastItems: ArrayList<BroadcastItem> = arrayListOf()

    // Observer notified through a broadcast; postUpdate stores the payload in anyInfo before sending it
    private class BroadcastItem(val observer: Any, val key: String, val update : (Any?) -> Unit) : BroadcastReceiver()  {
        // Holds the pending payload between postUpdate and onReceive; if update throws, it is not
        // reset to null.
        var anyInfo: Any? = null
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // Intents with any other action are ignored, so a receiver only reacts to its own
                // key.
                if (it.action == key) {
                    try {
                        update.invoke(anyInfo)
                        anyInfo = null
                    }catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun addObserver(key: String, update: (Any?) -> Unit) {
        // The key string doubles as the observer, so entries added this way are removed by key.
        addObserver(key, key, update)
    }

    fun addObserver(observer: Any, key: String, update: (Any?) -> Unit) {
        synchronized(this) {
            items.add(Item(observer, key, update))
        }
    }

    fun deleteObserver(key: String) {
        deleteObserver(arrayOf(key))
    }

    fun deleteObserver(keys: Array<String>) {
        synchronized(this) {
            // For each key, matching entries are first copied by filter, so removing them never
            // alters the list being iterated.
            keys.forEach { _key ->
                items.filter {
                    if (it.key == _key) {
                        true
                    }else {
                        false
                    }
                }.forEach {
                    items.remove(it)
                }
                broadcastItems.filter {
                    if (it.key == _key) {
                        true
                    }else {
                        false
                    }
                }.forEach {
                    // A receiver is unregistered from the context before it leaves the list.
                    ApplicationContext.context.unregisterReceiver(it)
                    broadcastItems.remove(it)
                }
            }
        }
    }

    fun deleteObserver(observer: Any) {
        synchronized(this) {
            // Entries are matched with the observer's equals, so every entry registered with an
            // equal owner is removed, whatever its key.
            items.filter {
                if (it.observer == observer) {
                    true
                }else {
                    false
                }
            }.forEach {
                items.remove(it)
            }
            broadcastItems.filter {
                if (it.observer == observer) {
                    true
                }else {
                    false
                }
            }.forEach {
                ApplicationContext.context.unregisterReceiver(it)
                broadcastItems.remove(it)
            }
        }
    }

    fun postUpdate(key: String) {
        // Observers registered for the key receive a null payload.
        postUpdate(key, null)
    }

    fun containsKey(key: String): Boolean {
        // True if the key is present in either list.
        return items.any {
            key == it.key
        } || broadcastItems.any {
            key == it.key
        }
    }

    fun postUpdate(key: String, anyInfo: Any?) {
        val _items: List<Item>
        val _broadcastItems: List<BroadcastItem>
        // Matching entries are copied under the lock, and callbacks are dispatched after it is
        // released, so observers added or removed during dispatch do not change this round.
        synchronized(this) {
            _items = items.filter {
                if (it.key == key) {
                    true
                }else {
                    false
                }
            }
            _broadcastItems = broadcastItems.filter {
                if (it.key == key) {
                    true
                }else {
                    false
                }
            }
        }

        _items.forEach { item ->
            Dispatcher.main {
                item.update(anyInfo)
            }
        }
        // One broadcast per key reaches every matching BroadcastItem; the payload is stored on
        // each receiver beforehand because the Intent carries no extras.
        if (_broadcastItems.isNotEmpty()) {
            _broadcastItems.forEach {
                it.anyInfo = anyInfo
            }
            ApplicationContext.context.sendBroadcast(
                Intent(key)
            )
        }
    }
}
