package com.ixrenix.quarora.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;

/**
 * The web view of the web viewer screen, the help centre and the form web widget: loads a URL or
 * an HTML page, tells its listener when a page has finished, puts loaded images into the page
 * (through the page's javacalljswith function) and goes back through its own history first.
 */
public class MyWebView extends WebView {

    /** The form widget that hosts this view (null outside a form). */
    public interface VMCallback {
        FormViewModelCallback getOriginCallback();

        String getVMCode();

        String getVMName();
    }

    public interface WebViewPageListener {
        void onPageFinished();
    }

    private final VMCallback vmCallback;
    private WebViewPageListener pageListener;

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context, VMCallback vmCallback) {
        super(context);
        this.vmCallback = vmCallback;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageListener != null) {
                    pageListener.onPageFinished();
                }
            }
        });
    }

    public void setWebViewPageListener(WebViewPageListener listener) {
        this.pageListener = listener;
    }

    /** Loads an HTML page given as text. */
    public void loadData(String htmlCode) {
        loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
    }

    /** Points the page's image with the given id at a loaded file. */
    public void refreshHtmlContent(String id, String url) {
        loadUrl("javascript:javacalljswith('" + url + "','" + id + "')");
    }

    /** Back goes through the page history first; true when it was used. */
    public boolean onVMBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
