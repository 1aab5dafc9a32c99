// Stand-in for Tencent X5/TBS (com.tencent.smtt; the served SDK downloads its browser core from
// Tencent's servers): there is no X5 core here, so pages are shown by the system WebView, as X5
// itself does without its core; the custom (full-screen) view callback.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
