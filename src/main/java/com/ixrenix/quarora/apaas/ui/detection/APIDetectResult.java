package com.ixrenix.quarora.apaas.ui.detection;

import java.util.List;

/** The outcome of one API probe: whether it answered 2xx, and the request's event timeline. */
public class APIDetectResult {
    public final boolean success;
    public final List<String> timeline;

    public APIDetectResult(boolean success, List<String> timeline) {
        this.success = success;
        this.timeline = timeline;
    }
}
