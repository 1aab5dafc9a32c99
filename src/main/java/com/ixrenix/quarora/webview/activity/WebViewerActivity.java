/*
 * Shows one URL or HTML string in a full-screen MyWebView, reading value, title and isWebView from
 * the "params" bundle of the launching intent. onCreate reads the intent before it builds the view
 * and the presenter, and onStart picks the presenter's URL or HTML load from the mode found there.
 * The presenter answers through showUrl, showHtml or updateUrl.
 */
package com.ixrenix.quarora.webview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.webview.MyWebView;
import com.ixrenix.quarora.webview.entity.FileBean;
import com.ixrenix.quarora.webview.presenter.WebViewPresenter;
import com.ixrenix.quarora.webview.presenter.contact.WebViewContact;

/**
 * 独立打开Html | Url
 */
public class WebViewerActivity extends NavigationActivity implements WebViewContact.IView {

    private MyWebView mWebView;
    // Presenter
    private WebViewPresenter mWebViewPresenter;
    // 链接的标题
    private String mTitle = "";
    // html代码数据或者 URL
    private String mValue = "";
    // 是否来自网页组件
    private boolean isWebView = false;
    // 网页载入的模式（一种是加载网页，另外一种是加载Html代码）
    private int mLoadMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle below and before the load in onStart, because both read the
        // fields it fills.
        getIntentData();
        mWebView = new MyWebView(this, null);
        setContentView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setTitle(mTitle);
        navigationBar.setTitle(mTitle);
        // Adds a right-hand close button that acts like the back key.
        if (isWebView) {
            navigationBar.setRightButton(MultiLanguageKt.translate("关闭"));
            navigationBar.setRightButton(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    WebViewerActivity.this.onBackPressed();
                }
            });
        }
        initView();
    }

    /**
     * 获取Intent附带初识数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (null != bundle) {
            mValue = bundle.getString("value");
            mTitle = bundle.getString("title");
            isWebView = bundle.getBoolean("isWebView", false);
            // 以http开头按Url加载，否则按Html加载
            if (!TextUtils.isEmpty(mValue) && mValue.length() > 4) {
                mLoadMode = mValue.substring(0, 4).equals("http") ? 0 : 1;
            }
        }

    }

    private void initView() {
        mWebViewPresenter = new WebViewPresenter(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, so the content is loaded
        // again on every return.
        if (mLoadMode == 0) {
            mWebViewPresenter.loadWithUrl(mValue);
        } else if (mLoadMode == 1) {
            mWebViewPresenter.loadWithHtml(mValue);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view once the activity is torn down.
        mWebView.destroy();
    }

    /**
     * 网络链接加载方式
     */
    @Override
    public void showUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Html代码加载方式
     */
    @Override
    public void showHtml(String htmlCode) {
        mWebView.loadData(htmlCode);
        // The listener is set after loadData, and a finished page makes the presenter load the
        // images.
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

}
