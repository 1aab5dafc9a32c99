// Stand-in for Tencent X5/TBS (com.tencent.smtt; the served SDK downloads its browser core from
// Tencent's servers): there is no X5 core here, so pages are shown by the system WebView, as X5
// itself does without its core; the answer to a page's location request.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
