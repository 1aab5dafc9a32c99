// Stand-in for Tencent X5/TBS (com.tencent.smtt; the served SDK downloads its browser core from
// Tencent's servers): there is no X5 core here, so pages are shown by the system WebView, as X5
// itself does without its core; the web view: a frame around a system WebView, with the X5 clients
// joined to the system's callbacks.
package com.tencent.smtt.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Shows pages in a system android.webkit.WebView that fills this FrameLayout, and forwards calls
 * such as loadUrl, evaluateJavascript and goBack to it. The constructor installs one system
 * WebViewClient and one WebChromeClient. Their callbacks read the webViewClient and
 * webChromeClient fields at call time, so clients set later take effect without re-registering,
 * and null is replaced by a default client. Only the callbacks overridden there reach the X5
 * clients. Each passes this wrapper as the view, with the system result, callback or file-chooser
 * parameters wrapped in the X5 interfaces.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView system;
    private final WebSettings settings;
    private WebViewClient webViewClient = new WebViewClient();
    private WebChromeClient webChromeClient = new WebChromeClient();

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        system = new android.webkit.WebView(context);
        addView(system, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(system.getSettings());
        system.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return webViewClient.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                webViewClient.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                webViewClient.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                webViewClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
        system.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                webChromeClient.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                webChromeClient.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return webChromeClient.onJsAlert(WebView.this, url, message, new JsResult() {
                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
                webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> callback,
                                             android.webkit.WebChromeClient.FileChooserParams params) {
                WebChromeClient.FileChooserParams x5Params = params == null ? null : new WebChromeClient.FileChooserParams() {
                    @Override
                    public String[] getAcceptTypes() {
                        return params.getAcceptTypes();
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return params.isCaptureEnabled();
                    }

                    @Override
                    public int getMode() {
                        return params.getMode();
                    }
                };
                return webChromeClient.onShowFileChooser(WebView.this, callback::onReceiveValue, x5Params);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                webChromeClient.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                webChromeClient.onHideCustomView();
            }
        });
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client == null ? new WebViewClient() : client;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client == null ? new WebChromeClient() : client;
    }

    /** The X5 extension: none, as no X5 core is loaded. */
    public Object getX5WebViewExtension() {
        return null;
    }

    public void loadUrl(String url) {
        system.loadUrl(url);
    }

    public String getUrl() {
        return system.getUrl();
    }

    public void reload() {
        system.reload();
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        system.evaluateJavascript(script, resultCallback);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        system.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        system.removeJavascriptInterface(name);
    }

    public boolean canGoBack() {
        return system.canGoBack();
    }

    public void goBack() {
        system.goBack();
    }

    public void destroy() {
        system.destroy();
    }
}
