/*
 * Shows form rich-text HTML in a WebView with JavaScript, zoom and DOM storage turned on, and can
 * draw its content into a bitmap that is saved as a JPEG. loadData puts the HTML in place, and the
 * WebViewClient tells an optional WebViewPageListener when a page has loaded to progress 100.
 * refreshHtmlContent passes an image into the page through a JavaScript function.
 * getBitmapFromWebview builds a JSON record for a new image file, stores it in screenShotUri and
 * writes the capture made by getSystemWebviewBitmap, so getScreenShotUri returns null until a
 * capture has been attempted. While needGoBack is true, back presses step through the page
 * history.
 */
package com.ixrenix.apaas.widget.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.PathConstant;

import java.util.UUID;

public class FormRichTextWebView extends WebView {
    private String mHtmlCode;
    /**
     * When false, neither the back key nor onVMBackPressed touches the page history, and the event
     * passes on to the host.
     */
    public boolean needGoBack = true;
    /**
     * Replaced by each getBitmapFromWebview call, even one whose save fails, so it describes the
     * latest attempted capture.
     */
    private ImageUri screenShotUri;

    public FormRichTextWebView(Context context) {
        super(context);
        initView();
    }

    private WebViewPageListener webViewPageListener;

    private void initView() {
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Drops any JavaScript interfaces registered under these names so page scripts cannot call
        // them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        this.setWebViewClient(new WebViewClient() {
            // Returning false makes the WebView load each link itself instead of handing it to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认实现会取消加载，不信任无效证书
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Each load error also shows its description in a short toast.
                Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finish callback that arrives while progress is below 100 is ignored, so the
                // listener hears only about a page that has fully loaded.
                if (view.getProgress() == 100 && webViewPageListener != null) {
                    webViewPageListener.onPageFinished();
                }
            }
        });
        this.setWebChromeClient(new WebChromeClient() {
            /**返回HTML文件的默认图标**/
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            /**地理权限问题解决**/
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            public void onGeolocationPermissionsShowPrompt(
                    final String origin, final GeolocationPermissions.Callback callback) {
                // Asks the user for each geolocation request; allowing grants this origin without
                // retaining the choice (third argument false), while refusing or cancelling denies
                // it.
                new AlertDialog.Builder(getContext())
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                        .show();
            }
        });
    }

    @Override
    public void onResume() {
        // JavaScript is turned off in onPause and back on here, so page scripts stop while the
        // view is paused.
        getSettings().setJavaScriptEnabled(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        getSettings().setJavaScriptEnabled(false);
        super.onPause();
    }

    /**
     * A null or empty HTML string is ignored and the current page stays. fontSize is appended as
     * raw text after the HTML, so it has to be markup itself, such as a style block.
     */
    public void loadData(String strHtml, String fontSize) {
        if (!TextUtils.isEmpty(strHtml)) {
            mHtmlCode = strHtml;
            loadDataWithBaseURL(null, mHtmlCode + fontSize, "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && needGoBack && this.canGoBack()) {
            this.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For hosts that handle the back press themselves; true means one history step was taken and
     * the press is consumed.
     */
    public boolean onVMBackPressed() {
        if (needGoBack && this.canGoBack()) {
            this.goBack();
            return true;
        }
        return false;
    }

    //刷新js的html内容
    public void refreshHtmlContent(String imgId, String picCode) {
        // Both values are escaped before they go inside the single quotes; note that picCode is
        // the first argument and imgId the second. The script's result is discarded.
        String script = "javascript:javacalljswith('" + escapeJs(picCode) + "','" + escapeJs(imgId) + "')";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    // 转义单引号字符串中的特殊字符，避免脚本注入
    private static String escapeJs(String value) {
        // Null stays null, and the concatenation then writes the text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void setWebViewPageListener(WebViewPageListener webViewPageListener) {
        this.webViewPageListener = webViewPageListener;
    }

    public interface WebViewPageListener {
        void onPageFinished();
    }

    /**
     * Measures with UNSPECIFIED specs to get the full content size. If the content is more than
     * 100 px wider than the screen, it zooms out, draws, zooms back and restores the scroll. For
     * content 2160 wide on a 1080 screen: s = 0.5, the bitmap is half the measured size, and
     * zoomBy(2.0) then undoes the zoom.
     */
    public Bitmap getSystemWebviewBitmap() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int wh = PhotoUtils.getScreenWidth(ApplicationContext.Companion.getContext());
        int bh = PhotoUtils.getScreenHeight(ApplicationContext.Companion.getContext());
        int contentW = getMeasuredWidth();
        if (contentW - wh > 100) {
            //获取webview当前x
            int origX = getScrollX();
            //获取webview当前y
            int origY = getScrollY();
            float s = ((float) wh) / contentW;
            // Keeps the factor above 0.01 so that a very wide page still gets a small positive
            // zoom.
            if (s < 0.01f) {
                s = 0.011f;
            }
            zoomBy(s);
            // RGB_565 has no alpha and uses 2 bytes per pixel, which halves memory compared with
            // ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap((int) (getMeasuredWidth() * s), (int) (getMeasuredHeight() * s), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
            float rs = ((float) contentW) / wh;
            if (rs < 0.01f) {
                rs = 0.011f;
            }
            zoomBy(rs);
            // Zooming moves the scroll position, so the position from before the capture is
            // restored.
            scrollTo(origX, origY);
            setVerticalScrollBarEnabled(true);
            setHorizontalScrollBarEnabled(true);
            return bitmap;
        } else {
            if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
                Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                draw(canvas);
                return bitmap;
            } else {
                // Falls back to screen size when measuring gave a zero width or height.
                Bitmap bitmap = Bitmap.createBitmap(wh, bh, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                draw(canvas);
                return bitmap;
            }
        }
    }

    private void saveScreenshotBitmap(String filePath) {
        Bitmap bitmap = getSystemWebviewBitmap();
        // Writes the bitmap at quality 100.
        PhotoUtils.compressBitmapToFile(bitmap, filePath, 100);
    }

    /**
     * For "screenshot" the object gets source, datetime and empty watermark and storage;
     * "fileInfo" also adds filePath; any other key gives an array holding one empty object. The
     * file name is a random UUID plus .jpg under PathConstant.IMAGEPATH. Returns null if saving
     * throws.
     */
    public JsonArray getBitmapFromWebview(String businessKey) {
        String uuid = UUID.randomUUID().toString();
        String fileStr = uuid + ".jpg";
        String fileFullStr = PathConstant.IMAGEPATH + "/" + fileStr;
        JsonArray jsonarr = new JsonArray();
        JsonObject obj = new JsonObject();
        String createTime = ImageLoader.INSTANCE.getTrueTime();
        if ("screenshot".equals(businessKey)) {
            obj.addProperty("source", fileStr);
            obj.addProperty("datetime", createTime);
            obj.addProperty("watermark", "");
            obj.addProperty("storage", "");

        }
        if ("fileInfo".equals(businessKey)) {
            obj.addProperty("source", fileStr);
            obj.addProperty("datetime", createTime);
            obj.addProperty("watermark", "");
            obj.addProperty("storage", "");
            obj.addProperty("filePath", fileFullStr);

        }
        jsonarr.add(obj);
        // Set before the save, so it stays set even when the save fails and null is returned.
        screenShotUri = new ImageUri();
        screenShotUri.createtime = createTime;
        screenShotUri.fileName = fileStr;
        screenShotUri.localPath = fileFullStr;
        try {
            saveScreenshotBitmap(fileFullStr);
            return jsonarr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public ImageUri getScreenShotUri() {
        return screenShotUri;
    }
}
