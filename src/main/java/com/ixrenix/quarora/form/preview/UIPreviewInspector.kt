/*
 * Wraps one socket.io client over the websocket transport. connect builds and connects the socket,
 * then registers listeners. On connect, the listener tells the delegate and asks the server for
 * the last debugger UI protocol. The server's reply is forwarded to didReceived, and connection
 * errors go to didFailure. close disconnects and drops the socket.
 */
package com.ixrenix.quarora.form.preview

import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject

object UIPreviewInspector {
    private var socket: Socket? = null
    var delegate: UIPreviewInspectorDelegate? = null

    fun connect(ip: String = "172.16.102.46", port: Int = 7777) {
        val options = IO.Options()
        options.transports = arrayOf("websocket")
        options.port = port
        options.path = "/socket.io"
        socket = IO.socket("http://$ip:${port}",options)
        socket?.connect()

        socket?.on(Socket.EVENT_CONNECT, Emitter.Listener {
            delegate?.didConnected()

            Log.d("UIPreviewInspector", "onOpen")

            socket?.emit("get-last-debugger-uiprotocol")
        })

        socket?.on(Socket.EVENT_CONNECT_ERROR, Emitter.Listener {
            delegate?.didFailure(Exception("连接错误"))

            Log.d("UIPreviewInspector", "onFailure: ${"连接错误"}")
        })

        // The reply's first argument must be a JSONObject with a string "protocol", otherwise it
        // is ignored. A missing or non-string "linkparam" is passed on as "".
        socket?.on("receive-last-debugger-app-uiprotocol", Emitter.Listener {
            val data = it.first() as? JSONObject ?: return@Listener

            val protocol: String = data.opt("protocol") as? String ?: return@Listener
            val params:String = data.opt("linkparam") as? String ?: ""
            delegate?.didReceived(protocol,params)

            Log.d("UIPreviewInspector", "onMessage: $protocol }")
        })
    }

    fun close() {
        this.socket?.disconnect()
        this.socket = null
    }
}
