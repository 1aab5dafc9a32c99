/*
 * Form component that shows web content either inline in a MyWebView or as an underlined link that
 * opens WebViewerActivity. Callers fill fields through the inner Builder and through parseLoadMode
 * or setRequest. They then call generateDynamicView, which inflates one of two ViewStubs by
 * display mode, and then loadWebContent, which goes through WebViewPresenter and back into
 * showUrl, showHtml or updateUrl. mWebView and the presenter exist only after generateDynamicView
 * has run in "content" mode. Inline content can also be saved as a JPEG, with the file details
 * kept in screenShotValue.
 */
package com.ixrenix.quarora.webview.form;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.quarora.webview.MyWebView;
import com.ixrenix.quarora.webview.activity.WebViewerActivity;
import com.ixrenix.quarora.webview.entity.FileBean;
import com.ixrenix.quarora.webview.presenter.WebViewPresenter;
import com.ixrenix.quarora.webview.presenter.contact.WebViewContact;
import com.ixrenix.quarora.widget_master.R;

import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 网页组件
 */
public class FormWebViewer extends LinearLayout implements FormViewBehavior, WebViewContact.IView {

    private static final String TAG = "FormWebViewer";
    private Context mContext;
    private MyWebView mWebView;
    // Presenter
    private WebViewPresenter mWebViewPresenter;
    // 链接的标题
    private String mTitle = "";
    private String mType = "";
    // html代码数据或者 URL
    private String mValue = "";
    /**
     * Body for postUrl; it is sent as bytes in the default charset, and null is sent as an empty
     * body.
     */
    private String bodyParams;
    //内容模式
    private String mDisplayMode = "";
    // 网页载入的模式（一种是加载网页，另外一种是加载Html代码）
    private int mLoadMode = -1;
    private ViewObservable viewObservable = null;

    private View mContentView;
    private FormBaseLabelView mLabelView;
    private boolean mRequire;
    private RelativeLayout lableViewLayout;
    private TextView mTvRequireTitle;
    private ViewStub mVsDisplayContentView;
    private ViewStub mVsDisplayLinkView;
    /**
     * Passed to the MyWebView constructor when the content stub is inflated, so setVMCallBack must
     * be called before generateDynamicView.
     */
    private MyWebView.VMCallback vmCallBack;
    private TextView tvLinkView;

    /**
     * Set by the stub inflate listeners. They keep generateDynamicView from inflating the same
     * stub twice, since a ViewStub can be inflated only once.
     */
    private boolean mContentViewInflateFlag = false;
    private boolean mLinkViewInflateFlag = false;

    //isPostRequest，是否用post的op方式提交form表达式
    private boolean isPostRequest = false;

    private ScreenShotValue screenShotValue;

    /**
     * Root of whichever stub was inflated most recently.
     */
    View vsContentView;

    public FormWebViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        screenShotValue = new ScreenShotValue();
        // enableSlowWholeDocumentDraw must be called before any WebView is created in the process,
        // so that screenshots can draw the whole page and not only the visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw(); //允许绘制整个网页，供截图使用
        }
        setContentView();
    }

    public FormWebViewer(Context context) {
        this(context, null);
    }

    public FormWebViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setContentView() {
        // Attaches the layout to this view, so initView can find the children inside it.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_webview_form_view, this, true);
        initView(mContentView);
    }

    private void initView(View contentView) {
        lableViewLayout = contentView.findViewById(R.id.rl_content);
        mLabelView = contentView.findViewById(R.id.formview_textinput_label);
        mTvRequireTitle = contentView.findViewById(R.id.tv_require_content);

        mVsDisplayContentView = contentView.findViewById(R.id.vs_mode_content);
        // The flags are set by these listeners and not right after inflate(), so any inflation of
        // the stub counts.
        mVsDisplayContentView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mContentViewInflateFlag = true;
            }
        });

        mVsDisplayLinkView = contentView.findViewById(R.id.vs_mode_link);
        mVsDisplayLinkView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mLinkViewInflateFlag = true;
            }
        });
    }

    public void generateDynamicView() {
        // An empty title hides the label.
        if (!TextUtils.isEmpty(mTitle)) {
            mLabelView.setTitle(mTitle);
            mLabelView.setVisibility(VISIBLE);
        } else {
            mLabelView.setVisibility(GONE);
        }

        try {
            // A null display mode throws here and the catch below swallows it. Any mode other than
            // "content" or "link" inflates nothing.
            if (mDisplayMode.equals("content")) {
                if (!mContentViewInflateFlag) {
                    vsContentView = mVsDisplayContentView.inflate();
                    // On API 21 and 22 the web view gets a context with a fresh Configuration; on
                    // other versions it gets mContext unchanged.
                    mWebView = new MyWebView(getFixedContext(mContext), vmCallBack);
                    LinearLayout llContainer = vsContentView.findViewById(R.id.ll_content);
                    llContainer.addView(mWebView, new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // The presenter is created only here, so loadWebContent and onPageFinished
                    // depend on content mode having been set up.
                    mWebViewPresenter = new WebViewPresenter(mContext, this);
                }
            } else if (mDisplayMode.equals("link")) {
                if (!mLinkViewInflateFlag) {
                    vsContentView = mVsDisplayLinkView.inflate();
                    tvLinkView = vsContentView.findViewById(R.id.tv_link);
                    // With an empty title the link shows the translated default label.
                    tvLinkView.setText(MultiLanguageKt.translate(TextUtils.isEmpty(mTitle) ? "链接网页控件" : mTitle));
                    tvLinkView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToWebViewActivity();
                        }
                    });
                    // setFlags replaces all of the paint's flags with the single underline flag.
                    tvLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * android 5.x 上为WebView使用新的配置Context
     */
    private Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    /**
     * 设置URL或者HTML代码
     */
    public void parseLoadMode(String strJson) {
        // 以http开头按Url加载，否则按Html加载
        mValue = strJson;
        // Uses the same rule as the activity: more than four characters, and "http" at the start
        // gives 0. Here, though, a mode left at -1 still takes the HTML branch in loadWebContent.
        if (!TextUtils.isEmpty(strJson) && mValue.length() > 4) {
            mLoadMode = mValue.substring(0, 4).equals("http") ? 0 : 1;
        }
    }

    /**
     * 设置URL,以post的op方式提交
     */
    public void setRequest(String strUrl, String strBody, boolean isPostRequest) {
        mValue = strUrl;
        bodyParams = strBody;
        this.isPostRequest = isPostRequest;
        // Forces URL mode whatever the string holds.
        mLoadMode = 0; //URL
    }

    /**
     * 网络链接加载方式
     */
    @Override
    public void showUrl(String url) {
        // A GET load is used unless setRequest asked for POST.
        if (isPostRequest == false){
            mWebView.loadUrl(url);
        }else{
            //use post method
            mWebView.postUrl(url,(bodyParams == null? "" : bodyParams).getBytes());
        }

    }

    /**
     * Html代码加载方式
     */
    @Override
    public void showHtml(String htmlCode) {
        mWebView.loadData(htmlCode);
        // When the page finishes, the presenter is asked to load the images, if it exists.
        mWebView.setWebViewPageListener(new MyWebView.WebViewPageListener() {

            @Override
            public void onPageFinished() {
                if (mWebViewPresenter != null) {
                    mWebViewPresenter.loadImages();
                }
            }

        });
    }

    @Override
    public void showError() {

    }

    @Override
    public void updateUrl(FileBean bean) {
        String path = bean.getPath();
        mWebView.refreshHtmlContent(bean.getId(), "file:///" + path);
    }

    @Override
    public FormViewData getData() {
        // The form gets no value from this component.
        return null;
    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData data) {

    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    /**
     * 加载网页内容
     */
    public void loadWebContent() {
        // Link mode loads nothing. Mode 0 loads the URL, and every other mode, -1 included, loads
        // the value as HTML.
        if (mDisplayMode.equals("link")) {
            return;
        } else if (mLoadMode == 0) {
            mWebViewPresenter.loadWithUrl(mValue);
        } else {
            mWebViewPresenter.loadWithHtml(mValue);
        }
    }

    /**
     * 截图
     */
    public JsonArray getBitmapFromWebview() {
        // A random UUID name gives each capture its own file in the image directory.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String filePath = PathConstant.IMAGEPATH + "/" + fileName;

        Log.i(TAG, fileName);
        Log.i(TAG, filePath);
        // Measures with UNSPECIFIED to get the web view's unconstrained size, then lays it out at
        // that size so that draw covers the whole page.
        mWebView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mWebView.layout(0, 0, mWebView.getMeasuredWidth(),
                mWebView.getMeasuredHeight());
        mWebView.setDrawingCacheEnabled(true);
        mWebView.buildDrawingCache();

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 5000 capture takes 1080 × 5000 × 4 =
        // 21,600,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(mWebView.getMeasuredWidth(),
                mWebView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, mWebView.getMeasuredHeight(), paint);
        mWebView.draw(canvas);
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            // Writes a JPEG at quality 70.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            bitmap.recycle();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            // These fields are filled even when writing throws, so the JSON returned below
            // describes the attempt in either case.
            screenShotValue.createtime = System.currentTimeMillis() + "";
            screenShotValue.fileName = fileName;
            screenShotValue.localPath = filePath;
        }

        // Returns a one-element array holding source, filePath and datetime, where datetime is
        // milliseconds since the epoch written as a string.
        JsonArray mJsonArray = new JsonArray();
        JsonObject node = new JsonObject();
        node.addProperty("source", screenShotValue.fileName);
        node.addProperty("filePath", screenShotValue.localPath);
        node.addProperty("datetime", screenShotValue.createtime);
        mJsonArray.add(node);
        return mJsonArray;
    }

    /**
     * Holds the details of the latest capture; each call to getBitmapFromWebview overwrites them.
     */
    public static class ScreenShotValue {
        public String fileName;
        public String createtime;
        public String localPath;
    }

    /**
     * Builder is an inner class and not a static one, so it is created from an existing viewer
     * (viewer.new Builder()). Each setter writes straight into that viewer's fields, and there is
     * no separate build step.
     */
    public class Builder {
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setValue(String value) {
            mValue = value;
            return this;
        }

        public Builder setDisplayMode(String mode) {
            mDisplayMode = mode;
            return this;
        }

        public Builder setRequire(boolean require) {
            mRequire = require;
            return this;
        }

        public Builder setVMCallBack(MyWebView.VMCallback vmCallBack) {
            FormWebViewer.this.vmCallBack = vmCallBack;
            return this;
        }
    }

    /**
     * Needs mWebView, which exists only after generateDynamicView has run in content mode.
     */
    public boolean onVMBackPressed() {
        return mWebView.onVMBackPressed();
    }

    private void jumpToWebViewActivity() {
        // With no value, a tap on the link does nothing.
        if (TextUtils.isEmpty(mValue)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, WebViewerActivity.class);
        Bundle result = new Bundle();
        result.putString("value", mValue);
        result.putString("title", mTitle);
        // The keys match what WebViewerActivity reads, and isWebView set to true gives that screen
        // its close button.
        result.putBoolean("isWebView", true);
        intent.putExtra("params", result);
        mContext.startActivity(intent);
    }

    public ScreenShotValue getScreenShotValue() {
        return screenShotValue;
    }
}
