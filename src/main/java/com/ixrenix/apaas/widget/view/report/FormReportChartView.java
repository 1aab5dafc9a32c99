/*
 * Hosts a chart page from the app's assets in a WebView and feeds it report JSON. Setup loads
 * Chart.html, registers a JS bridge named lifecycle, and adds a loading overlay as a child view.
 * Two signals, onPageFinished from the WebViewClient and onReady from the page script, each set a
 * flag and call onPageReady, which runs the subclass's viewDidLoad once both flags are set.
 * Subclasses then call refresh, which keeps the JSON for getData and runs loadChart with it
 * through the handler.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;

public abstract class FormReportChartView extends WebView implements FormViewBehavior<String> {

    private static String TAG = "FormReportChartView";
    /**
     * Bound to the looper of the thread that constructs the view. refresh posts through it because
     * viewDidLoad can be reached from the JS bridge thread, which must not drive the WebView.
     */
    private Handler handler = new Handler();
    private String reportValue;
    /**
     * The three flags are written from the UI thread and from the JS bridge thread; onPageReady
     * reads and updates them under the instance lock.
     */
    private boolean webviewIsReady = false;
    private boolean jsIsReady = false;
    private boolean isLoaded = false;
    FormReportLoadingView loadingView;
    private String minHeight = "";

    public FormReportChartView(Context context) {
        super(context);
        init();
    }

    public FormReportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * An empty string is replaced by "400"; a null argument throws NullPointerException from
     * equals.
     */
    public void setMinHeight(String minHeight) {
        this.minHeight = minHeight.equals("") ? "400" : minHeight;
    }

    private void init() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        // The page calls window.lifecycle.onReady() once its scripts are loaded
        this.addJavascriptInterface(new JsInterface(), "lifecycle");
        this.loadUrl("file:///android_asset/report/Chart.html");

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to standard output, so chart script errors appear in
                // the device log.
                System.out.println(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The loading overlay is a child of the WebView that fills it; showLoading and
        // dismissLoading only toggle its visibility.
        loadingView = new FormReportLoadingView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(loadingView, layoutParams);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, " report 3 WebViewClient onPageFinished");
                webviewIsReady = true;
                onPageReady();
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * Exposed to page JavaScript as window.lifecycle; only methods marked JavascriptInterface can
     * be called from the page.
     */
    class JsInterface {
        @JavascriptInterface
        public void onReady() {
            Log.d(TAG, " report 2 JsInterface onReady");
            jsIsReady = true;
            onPageReady();
        }
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(reportValue);
    }

    @Override
    public void refresh(FormViewData<String> data) {
        // The JSON is inserted verbatim into a javascript: URL, e.g. {"a":1} runs
        // loadChart({"a":1}). The overlay is shown and hidden within the same posted task, because
        // loadUrl does not wait for the script to finish.
        String json = data.getValue();
        reportValue = json;

        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                String script = "javascript:loadChart(" + json + ")";
                loadUrl(script);
                dismissLoading();
            }
        });
    }

    public void dismissLoading() {
        loadingView.setVisibility(GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Subclasses build and pass their report here; the base class calls it at most once per view.
     */
    public abstract void viewDidLoad();

    // Runs viewDidLoad once, after both the page and its JS side report ready
    private synchronized void onPageReady() {
        if (webviewIsReady && jsIsReady && !isLoaded) {
            Log.d(TAG, "onPageReady");
            // Set before viewDidLoad, so a later ready signal cannot run it a second time.
            isLoaded = true;

            viewDidLoad();
        }
    }

}
