/*
 * Process-wide debugger hub that links an FCInspectorWSServer to FlyCodeInspectorProtocol.
 * Messages from the server are queued and drained on the main thread, and each goes to the
 * protocol, whose replies return through the same server. start creates or resumes the server and
 * stop suspends it. waitForDebugger can hold the caller for up to thirty seconds before it drains
 * pending messages. Connecting, disconnecting and scheduling a break change nothing in the
 * runtime.
 */
package com.ixrenix.apaas;

import android.os.Handler;
import android.os.Looper;

import com.ixrenix.wsserver.FCInspectorWSServer;
import com.ixrenix.wsserver.FCInspectorWSServerCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

// 调试器 - websocket 和engine 交互中枢
public class FlyCodeInspector {

    /**
     * Set by bridgeNew, which returns 1. The bridge methods ignore it.
     */
    private long address = 0;
    private static FlyCodeInspector inspector = null;
    private FCInspectorWSServer wsServer;
    private Handler mainHandler;
    private AtomicBoolean readyToProcessMessages;
    /**
     * waitForDebugger waits on this lock. The wait ends on notify, interrupt or timeout.
     */
    private final Object debugBrkLock = new Object();
    private LinkedBlockingQueue<String> inspectorMessages;
    private LinkedBlockingQueue<String> pendingInspectorMessages;

    private FlyCodeInspector() {
        address = 0;
        pendingInspectorMessages = new LinkedBlockingQueue<>();
        readyToProcessMessages = new AtomicBoolean(false);
        inspectorMessages = new LinkedBlockingQueue<>();
        mainHandler = new Handler(Looper.getMainLooper());
        address = bridgeNew(this);
    }

    /**
     * The first call creates and starts the server. Later calls resume the server that stop
     * suspended.
     */
    public void start() {
        if (wsServer == null) {
            wsServer = new FCInspectorWSServer(10086, new Callback());
            wsServer.start();
        } else {
            wsServer.resume();
        }
    }

    /**
     * Assumes start has run, since wsServer stays null until then.
     */
    public void stop() {
        wsServer.suspend();
        bridgeDisconnectInspector(address);
    }

    /**
     * Static form that takes the inspector as Object. bridgeDispatchMessage sends each reply
     * through it.
     */
    private static void sendMessage(Object co, String msg) {
        ((FlyCodeInspector)co).sendMessage(msg);
    }

    private static String getInspectorMessage(Object co) {
        return ((FlyCodeInspector)co).getInspectorMessage();
    }

    /**
     * Without debugBrk it only marks the inspector ready. Otherwise it blocks the caller for up to
     * 30000 ms, then the finally block marks it ready and drains pending messages, even after an
     * interrupt.
     */
    public void waitForDebugger(boolean debugBrk) {
        if (!debugBrk) {
            readyToProcessMessages.set(true);
            return;
        }

        // wait 30s
        synchronized (debugBrkLock) {
            try {
                debugBrkLock.wait(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                readyToProcessMessages.set(true);
                processDebugBreak();
            }
        }
    }

    private void processDebugBreak() {
        processDebugBreakMessages();
        bridgeScheduleBreak(address);
    }

    private void processDebugBreakMessages() {

        while (!pendingInspectorMessages.isEmpty()) {
            String message = pendingInspectorMessages.poll();
            bridgeDispatchMessage(address, message);
        }
    }

    private void callbackConnectInspector() {
        bridgeConnectInspector(address);
    }

    private void callbackDisconnectInspector() {
        // Posted to the main looper, so the disconnect runs on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bridgeDisconnectInspector(address);
            }
        });
    }

    private void callbackReceivedMessage(String message) {
        inspectorMessages.offer(message);
        // Posted at the front of the main queue. Each runnable drains every queued message in
        // arrival order, so a later runnable may find the queue empty and do nothing.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                String message = inspectorMessages.poll();
                while (message != null) {
                    bridgeDispatchMessage(address, message);
                    message = inspectorMessages.poll();
                }
            }
        });
    }

    private void sendMessage(String msg) {
        wsServer.sendMessage(msg);
    }

    private String getInspectorMessage() {
        try {
            // Blocks until a message arrives, taking it from the same queue that the main-thread
            // drain empties. An interrupt returns null.
            return inspectorMessages.take()  ;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * JNI: the script runtime's side of the debugger, on Rhino: FlyCodeInspectorProtocol answers
     * each DevTools request. Rhino keeps no breakpoints, so connecting and breaking change nothing
     * in the runtime.
     */
    private long bridgeNew(Object inspector) {
        return 1;
    }

    private final void bridgeDispatchMessage(long address, String message) {
        for (String reply : FlyCodeInspectorProtocol.reply(message)) {
            sendMessage(this, reply);
        }
    }

    private final void bridgeConnectInspector(long address) {
    }

    private void bridgeDisconnectInspector(long address) {
    }

    private void bridgeScheduleBreak(long address) {
    }

    /**
     * Creates the instance lazily and checks again inside the lock, so racing first callers get
     * one instance.
     */
    public static FlyCodeInspector shareInstance() {
        if (inspector == null) {
            synchronized (FlyCodeInspector.class) {
                if (inspector != null) return inspector;
                inspector = new FlyCodeInspector();
            }
        }
        return inspector;
    }

    /**
     * Maps server events: open connects, close and error disconnect on the main thread, and
     * messages go to the queue.
     */
    private class Callback implements FCInspectorWSServerCallback {

        @Override
        public void fcInspectorWSServerOpened() {
            callbackConnectInspector();
        }

        @Override
        public void fcInspectorWSServerStart() {

        }

        @Override
        public void fcInspectorWSServerClosed() {
            callbackDisconnectInspector();
        }

        @Override
        public void fcInspectorWSServerReceivedMessage(String message) {
            callbackReceivedMessage(message);
        }

        @Override
        public void fcInspectorWSServerHadError(Exception anException) {
            anException.printStackTrace();
            callbackDisconnectInspector();
        }
    }
}
