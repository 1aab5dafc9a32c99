/*
 * Wraps a NanoWSD WebSocket server for an inspector channel and forwards open, close, message and
 * error events to a callback. Outgoing messages are queued and sent in order by one lazily started
 * background thread to whichever socket opened last. suspend closes the current socket and drops
 * queued messages; while suspended, new connections are closed on open and incoming messages are
 * ignored, and start or resume lifts the suspension.
 */
package com.ixrenix.wsserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class FCInspectorWSServer {
    private NanoWSD wsServer;
    /**
     * Only the most recently opened socket is kept; earlier ones are no longer referenced here.
     */
    private FCInspectorWebSocket webSocket;
    private LinkedBlockingQueue<String> sendBlockQueue = new LinkedBlockingQueue<>();
    private Thread sendThread = null;
    private boolean isSuspend = false;

    private FCInspectorWSServerCallback callback;

    public FCInspectorWSServer(int port, FCInspectorWSServerCallback cb) {
        this.callback = cb;
        this.wsServer = new NanoWSD(port) {
            @Override
            protected WebSocket openWebSocket(IHTTPSession handshake) {
                webSocket = new FCInspectorWebSocket(handshake);
                return webSocket;
            }
        };
    }

    private void sendPayload(String payload) {
        // With no socket yet the payload is dropped, and send failures are ignored.
        if (this.webSocket == null) {
            return;
        }
        try {
            this.webSocket.send(payload);
        } catch (IOException exception) {
        }
    }

    public void sendMessage(final String message) {
        // The second check inside the lock means concurrent first calls start a single sender
        // thread.
        if (this.sendThread == null) {
            synchronized (this) {
                if (this.sendThread == null) {
                    this.sendThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                try {
                                    // take blocks until a message arrives; the loop never ends,
                                    // and interrupts are swallowed.
                                    String payload = sendBlockQueue.take();
                                    if (payload != null) {
                                        sendPayload(payload);
                                    }
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    });
                    this.sendThread.start();
                }
            }
        }
        // offer on this unbounded queue does not block, so sendMessage returns at once.
        this.sendBlockQueue.offer(message);
    }

    public void start() {
        // A second start only clears the suspend flag; the start callback fires only after the
        // first successful start.
        if (this.wsServer.wasStarted()) {
            resume();
            return;
        }

        try {
            this.wsServer.start(-1);
            resume();
            this.callback.fcInspectorWSServerStart();
        } catch (IOException exception) {
        }
    }

    public  void suspend() {
        if (this.isSuspend == true) {
            return;
        }

        this.isSuspend = true;
        // Messages queued before suspend are discarded, not delivered after resume.
        this.sendBlockQueue.clear();
        // The close runs on its own thread, so suspend returns without waiting on network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webSocket == null) {
                        return;
                    }
                    webSocket.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "FCInspectorIsSuspend", false);
                } catch (IOException exception) {
                }
            }
        }).start();
    }

    public void resume() {
        this.isSuspend = false;
    }

    // WebSocket object
    private class FCInspectorWebSocket extends NanoWSD.WebSocket {
        FCInspectorWebSocket(NanoHTTPD.IHTTPSession handshakeRequest) {
            super(handshakeRequest);
        }

        @Override
        protected void onOpen() {
            // A client connecting while suspended is closed at once, and the opened callback is
            // skipped.
            if (isSuspend) {
                try {
                    this.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "FCInspectorIsSuspend", false);
                } catch (IOException e) {
                }
                return;
            }
            callback.fcInspectorWSServerOpened();
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            callback.fcInspectorWSServerClosed();
        }

        @Override
        protected void onMessage(final NanoWSD.WebSocketFrame message) {
            if (isSuspend) {
                return;
            }
            String msg = message.getTextPayload();
            callback.fcInspectorWSServerReceivedMessage(msg);
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            callback.fcInspectorWSServerHadError(exception);
        }
    }
}
