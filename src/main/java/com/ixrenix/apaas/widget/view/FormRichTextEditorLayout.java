/*
 * Hosts a FormRichTextWebView that shows rich text HTML and then swaps local image files into the
 * page once it has loaded. loadData gives the HTML to the web view and registers a page listener.
 * When the page finishes, loadImages runs a MultiImageLoadTask on a new thread over the list set
 * by setImageBeanList and posts each result to the main thread, where updateUrl passes the image's
 * id and file URL to the web view. ImageLoadListener is told when all images are done, or right
 * away when there are none.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.WebviewFileBean;
import com.ixrenix.apaas.widget.bean.WebviewImageUri;
import com.ixrenix.apaas.widget.view.richtexteditor.MultiImageLoadTask;

import java.util.ArrayList;
import java.util.List;

public class FormRichTextEditorLayout extends RelativeLayout implements FormViewBehavior {

    private FormRichTextWebView webView;
    private List<WebviewImageUri> imageUris = new ArrayList<>();
    ImageLoadListener imageLoadListener;
    /**
     * Bound to the main looper so results from the loader thread reach the web view on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FormRichTextEditorLayout(Context context) {
        super(context);
        initView(context);
    }

    public FormRichTextEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FormRichTextEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FormRichTextEditorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许绘制整个页面内容，供截图使用
            WebView.enableSlowWholeDocumentDraw();
        }

        // With attachToRoot true, inflate returns this layout itself, so the WebView is added to
        // this view after the inflated content and fills it.
        RelativeLayout parentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_richtexteditor, this, true);
        webView = new FormRichTextWebView(getFixedContext(context));
        // On each touch it lets the WebView's ancestors intercept again and returns false, so the
        // WebView still handles the event itself.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parentLayout.addView(webView,lp);
    }

    /**
     * Android 5.x 上为 WebView 使用独立配置的 Context
     */
    private Context getFixedContext(Context context) {
        // Only API 21 and 22 get a context built from an empty Configuration; other versions use
        // the given context.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                context.createConfigurationContext(new Configuration()) :
                context;
    }

    /**
     * loadImages reads imageUris only when the page finishes, so setImageBeanList must have been
     * called by then for its images to load.
     */
    public void loadData(String strHtml, String absolutePath) {
        if (webView != null) {
            webView.loadData(strHtml, absolutePath);
            webView.setWebViewPageListener(new FormRichTextWebView.WebViewPageListener() {
                @Override
                public void onPageFinished() {
                    loadImages();
                }
            });
        }
    }

    private void loadImages() {
        // An empty list skips the thread and the handler: the listener is called straight from
        // this method.
        if(imageUris.size()>0){
            //开启线程加载图片
            MultiImageLoadTask multiImageLoadTask=new MultiImageLoadTask(imageUris);
            multiImageLoadTask.setImageLoadListener(new MultiImageLoadTask.ImageLoadListener() {
                @Override
                public void onItemLoad(WebviewImageUri imageBean) {
                    WebviewFileBean webviewFileBean=new WebviewFileBean(imageBean.imgid, imageBean.localPath);
                    mainHandler.post(() -> updateUrl(webviewFileBean));
                }
                @Override
                public void onAllLoadFinish() {
                    mainHandler.post(() -> {
                        if(imageLoadListener!=null){
                            imageLoadListener.onAllLoadFinish();
                        }
                    });
                }
            });
            // Loading runs on a new thread; onItemLoad and onAllLoadFinish hand their work to the
            // main thread, in the order they arrive.
            new Thread(multiImageLoadTask).start();
        }else{
            if(imageLoadListener!=null){
                imageLoadListener.onAllLoadFinish();
            }
        }
    }


    public void setImageLoadListener(ImageLoadListener imageLoadListener){
        this.imageLoadListener=imageLoadListener;
    }

    private void updateUrl(WebviewFileBean item) {
        String imgUrl = "file:///" + item.getPath();
        if(webView!=null){
            webView.refreshHtmlContent(item.getId(), imgUrl);
        }
    }

    /**
     * Keeps the caller's list object, which loadImages reads when the page finishes.
     */
    public void setImageBeanList(List<WebviewImageUri> imageBeanList) {
        this.imageUris = imageBeanList;
    }

    public FormRichTextWebView getWebView() {
        return webView;
    }

    public JsonArray getBitmapFromWebview(String componentId){
        if(webView!=null){
            return webView.getBitmapFromWebview(componentId);
        }
        return null;
    }

    public ImageUri getScreenShotUri(){
        if(webView!=null){
            return webView.getScreenShotUri();
        }
        return null;
    }

    public interface ImageLoadListener{
        void onAllLoadFinish();
    }

    @Override
    public FormViewData getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData data) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
