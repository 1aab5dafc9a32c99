/*
 * Plugs into a WebView: it adds a JavaScript bridge named "AIWebViewExtension" and a client hook
 * that runs on page start. The bridge can hand the business endpoint to the page by calling its
 * excel_getBaseUrl function. It can also save a base64 JPEG sent from the page into the photo
 * backup directory. Separately, at each page start, the client writes the same endpoint into
 * window.__baseUrl.
 */
package com.ixrenix.quarora.aiphoto.webview;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.widget.view.webview.WebViewExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class AIWebViewExtension implements WebViewExtension {
    @Override
    public JSInterface getJSInterface(final WebView webView) {
        return new JSInterface() {
            @Override
            public String getName() {
                return "AIWebViewExtension";
            }

            @JavascriptInterface
            public void page_xpe_getBaseUrl() {
                // JavascriptInterface methods run off the main thread, while WebView calls such as
                // loadUrl must run on it, so the call is posted through the dispatcher.
                Dispatcher.Companion.mainIfNeed(() -> {
                    // The page receives three string arguments; the third is the current business
                    // endpoint.
                    webView.loadUrl("javascript:excel_getBaseUrl('true','it have error','" + BizHttpAddress.Companion.getBizEndpoint() + "')");
                    return null;
                });
            }

            @JavascriptInterface
            public void page_xpe_saveImage(String data) {
                // Only the JPEG data-URL prefix is stripped; the remainder is decoded as plain
                // base64.
                byte[] img = Base64.decode(data.replaceAll("data:image/jpeg;base64,", ""), Base64.DEFAULT);
                FileOutputStream fos = null;
                try {
                    String filename = UUID.randomUUID() + ".jpg";
                    // A random UUID name keeps repeated saves from overwriting each other.
                    String savePath = PhotoUtils.getBackupFilePath(File.separatorChar + filename);
                    File docDir = new File(new File(savePath).getParent());
                    // mkdir creates only this one directory level, not any missing parents.
                    if (!docDir.exists()) {
                        docDir.mkdir();
                    }
                    fos = new FileOutputStream(savePath);
                    fos.write(img);
                    fos.flush();
                    fos.close();
                    // The media scan broadcast lets galleries index the new file. It and the
                    // success toast are sent only after the bytes have been written and the stream
                    // closed.
                    Dispatcher.Companion.mainIfNeed(() -> {
                        ApplicationContext.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
                        Toast.makeText(ApplicationContext.context, "保存成功", Toast.LENGTH_SHORT).show();
                        return null;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public WVClient getWebViewClient(final WebView webView) {
        return new WVClient() {
            @Override
            public void onPageStarted(final WebView view, String url) {
                // Runs on each page start, before the page's scripts finish, so they can read
                // window.__baseUrl; the evaluation result is discarded.
                String jsCode = "javascript:window.__baseUrl=\"" + BizHttpAddress.Companion.getBizEndpoint() + "\";";
                webView.evaluateJavascript(jsCode, null);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
            }
        };
    }
}
