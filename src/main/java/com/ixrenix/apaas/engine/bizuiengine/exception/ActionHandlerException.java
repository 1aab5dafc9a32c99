package com.ixrenix.apaas.engine.bizuiengine.exception;

import java.util.Map;

/** An action that failed, with the page and action it failed in (pagecode, pagename, actioncode, actionname). */
public class ActionHandlerException extends Exception {
    private final Map<String, String> errorContent;

    public ActionHandlerException(String message, Throwable cause, Map<String, String> errorContent) {
        super(message, cause);
        this.errorContent = errorContent;
    }

    public Map<String, String> getErrorContent() {
        return errorContent;
    }
}
