/*
 * Keeps one WebSocket connection for UI preview and queues outgoing text through a single
 * background sender thread. connect opens the socket with this object as listener; onOpen stores
 * it, marks CONNECT and starts the thread. sendMessage only enqueues. close queues a CLOSED_TAG
 * sentinel, on which the thread clears the queue, cancels the socket and resets to NONE. Incoming
 * text and failures go to delegate.
 */
package com.ixrenix.quarora.form.preview

import android.util.Log
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object UIPreviewInspector1: WebSocketListener() {
    private var webSocket: WebSocket? = null
    /**
     * Atomic because OkHttp's callback thread and the sender thread both read and write it; it
     * holds a WorkStatus rawValue.
     */
    private var workStatus = AtomicInteger(WorkStatus.NONE.rawValue)
    private val sendQueue = LinkedBlockingQueue<String>()
    private var sendThread: Thread? = null
    private val client: OkHttpClient = OkHttpClient().newBuilder()
            .pingInterval(60, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

    var delegate: UIPreviewInspectorDelegate? = null

    /**
     * Sentinel put in sendQueue to stop the sender thread; it is matched by equality and never
     * sent on the socket.
     */
    const val CLOSED_TAG = "close_sockect"

    fun connect(url: String) {
        val request = Request.Builder().url(url).build()
        this.client.newWebSocket(request, this)
        Log.d("UIPreviewInspector", " 链接地址：$url")
    }

    fun sendMessage(message: String) {
        this.sendQueue.add(message)
    }

    fun close() {
        // When connected, a disconnect message is queued ahead of the sentinel so it is sent
        // before the socket is cancelled; when not connected but a sender thread exists, only the
        // sentinel is queued; otherwise nothing happens.
        if (workStatus.get() != WorkStatus.NONE.rawValue &&
                workStatus.get() != WorkStatus.DISCONNECT.rawValue) {
            this.sendMessage("1[\"disconnect\"]")
            this.sendMessage(CLOSED_TAG)
        } else if (this.sendThread != null) {
            this.sendMessage(CLOSED_TAG)
        }
    }

    private fun runSendThread() {
        // Keeps a single sender thread; after a reconnect the running thread uses the new socket
        // because it re-reads the field on every pass.
        if (this.sendThread != null) {
            return
        }
        workStatus.set(WorkStatus.CONNECT.rawValue)
        sendThread = Thread {
            while (workStatus.get() != WorkStatus.NONE.rawValue) {
                // After onFailure the thread sends nothing and keeps looping until close queues
                // the sentinel.
                if (workStatus.get() == WorkStatus.DISCONNECT.rawValue && !sendQueue.contains(CLOSED_TAG)) {
                    continue
                }
                val webSocket = webSocket
                if (webSocket == null) {
                    continue
                }
                // Peeks rather than polls, so a failed send leaves the message at the head to be
                // retried.
                val msg = sendQueue.peek()
                if (msg == null) {
                    continue
                }
                if (msg == CLOSED_TAG) {
                    sendQueue.clear()
                    // Cleared so that a later onOpen can start a fresh thread.
                    this.sendThread = null
                    webSocket.cancel()
                    workStatus.set(WorkStatus.NONE.rawValue)
                    Log.d("UIPreviewInspector", " 线程关闭")
                    break
                }
                val result = webSocket.send(msg)
                Log.d("UIPreviewInspector", "发送消息：$msg 结果：$result")
                if (result) {
                    sendQueue.remove(msg)
                } else if (sendQueue.contains(CLOSED_TAG)) {
                    // Drops pending messages once shutdown is requested: [a, b, CLOSED_TAG] with
                    // send(a) false becomes [CLOSED_TAG], and the next pass shuts down.
                    sendQueue.retainAll(listOf(CLOSED_TAG))
                }
            }
        }
        this.sendThread?.start()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        this.webSocket = webSocket
        workStatus.set(WorkStatus.CONNECT.rawValue)
        runSendThread()
        delegate?.didConnected()
        Log.d("UIPreviewInspector", "onOpen")
    }

    @Throws(IOException::class)
    override fun onMessage(webSocket: WebSocket, text: String) {
        Log.d("UIPreviewInspector", "onMessage: $text")
        delegate?.didReceived(text, null)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        workStatus.set(WorkStatus.DISCONNECT.rawValue)
        delegate?.didFailure(Exception(t.message))
        Log.d("UIPreviewInspector", "onFailure: ${t.message}$response")
    }
}
