package com.ixrenix.wsserver;

/**
 * What the debugger's WebSocket server reports to the script engine's inspector.
 */
public interface FCInspectorWSServerCallback {
    void fcInspectorWSServerOpened();

    void fcInspectorWSServerStart();

    void fcInspectorWSServerClosed();

    void fcInspectorWSServerReceivedMessage(String message);

    void fcInspectorWSServerHadError(Exception anException);
}
