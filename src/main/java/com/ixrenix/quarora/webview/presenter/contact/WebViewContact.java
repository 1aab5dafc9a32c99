/*
 * Pairs the viewer screen with the presenter that loads content from HTML text or a URL.
 */
package com.ixrenix.quarora.webview.presenter.contact;

import com.ixrenix.quarora.webview.entity.FileBean;

/** The web viewer's screen and presenter. */
public interface WebViewContact {

    interface IView {
        void showUrl(String url);

        void showHtml(String htmlCode);

        void showError();

        void updateUrl(FileBean bean);
    }

    interface IPresent {
        void loadWithHtml(String htmlValue);

        void loadWithUrl(String urlValue);
    }
}
