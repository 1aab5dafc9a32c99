// Stand-in for Tencent X5/TBS (com.tencent.smtt; the served SDK downloads its browser core from
// Tencent's servers): there is no X5 core here, so pages are shown by the system WebView, as X5
// itself does without its core; the page settings, passed on to the system WebView's settings.
package com.tencent.smtt.sdk;

/**
 * Passes most settings straight to the system WebView's settings object it wraps. The layout
 * algorithm and plugin state are also kept in fields here, and their getters read those fields. So
 * getLayoutAlgorithm gives NARROW_COLUMNS until it is set, while the system default is NORMAL. The
 * plugin state never reaches the system WebView.
 */
public class WebSettings {
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings system;
    private LayoutAlgorithm layoutAlgorithm = LayoutAlgorithm.NARROW_COLUMNS;
    private PluginState pluginState = PluginState.OFF;

    WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public void setJavaScriptEnabled(boolean flag) {
        system.setJavaScriptEnabled(flag);
    }

    public boolean getJavaScriptEnabled() {
        return system.getJavaScriptEnabled();
    }

    public void setBuiltInZoomControls(boolean enabled) {
        system.setBuiltInZoomControls(enabled);
    }

    public boolean getBuiltInZoomControls() {
        return system.getBuiltInZoomControls();
    }

    public void setDisplayZoomControls(boolean enabled) {
        system.setDisplayZoomControls(enabled);
    }

    public boolean getDisplayZoomControls() {
        return system.getDisplayZoomControls();
    }

    public void setSupportZoom(boolean support) {
        system.setSupportZoom(support);
    }

    public LayoutAlgorithm getLayoutAlgorithm() {
        return layoutAlgorithm;
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        layoutAlgorithm = algorithm;
        system.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public boolean getLoadWithOverviewMode() {
        return system.getLoadWithOverviewMode();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        system.setLoadWithOverviewMode(overview);
    }

    public boolean getUseWideViewPort() {
        return system.getUseWideViewPort();
    }

    public void setUseWideViewPort(boolean use) {
        system.setUseWideViewPort(use);
    }

    public String getDefaultTextEncodingName() {
        return system.getDefaultTextEncodingName();
    }

    public void setDefaultTextEncodingName(String encoding) {
        system.setDefaultTextEncodingName(encoding);
    }

    public boolean getLoadsImagesAutomatically() {
        return system.getLoadsImagesAutomatically();
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        system.setLoadsImagesAutomatically(flag);
    }

    public boolean getDomStorageEnabled() {
        return system.getDomStorageEnabled();
    }

    public void setDomStorageEnabled(boolean flag) {
        system.setDomStorageEnabled(flag);
    }

    public boolean getDatabaseEnabled() {
        return system.getDatabaseEnabled();
    }

    public void setDatabaseEnabled(boolean flag) {
        system.setDatabaseEnabled(flag);
    }

    /** The system WebView dropped the application cache; the setting is kept and does nothing. */
    public void setAppCacheEnabled(boolean flag) {
    }

    public void setAppCachePath(String path) {
    }

    public void setAllowFileAccess(boolean allow) {
        system.setAllowFileAccess(allow);
    }

    public void setAllowContentAccess(boolean allow) {
        system.setAllowContentAccess(allow);
    }

    public PluginState getPluginState() {
        return pluginState;
    }

    public void setPluginState(PluginState state) {
        pluginState = state;
    }
}
