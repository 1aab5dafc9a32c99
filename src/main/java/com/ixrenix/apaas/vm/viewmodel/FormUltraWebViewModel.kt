/*
 * Hosts a web page control. The URL comes from the bean value, or a bundled asset page if the
 * value is null. It is handed to FormUltraWebView through getInitUrl and replaced by updateValue.
 * The view model serves as the view's event handler, supplying the URL, the video-feature flag and
 * back handling. It also passes jsVmCallback, which exposes the form callback, code and name. A
 * page capture is offered for sharing, and the view is stopped on release.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormUltraWebBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView

class FormUltraWebViewModel : FormControlViewModel(), ShareContentProviderProtocol, SimpleValueProtocol, FormUltraWebView.UltraWebViewEvent {
    override fun clone(): Any {
        return super.clone()
    }

    private val theModel: FormUltraWebBean
        get() = model as FormUltraWebBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        model?.let {
            // A null bean value keeps the current URL. defaultUrl is initialized at construction,
            // so it already holds the asset page here.
            defaultUrl = model.value ?: defaultUrl
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The cast is unchecked. Back navigation inside the page is enabled only when cangoback is
        // "1".
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormUltraWebView).setCanGoBack("1" == theModel.cangoback)
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormUltraWebView(context, this, jsVmCallback)
    }

    override fun fetchShareContent(): Bitmap? {
        // Returns null when no FormUltraWebView is attached or it has no WebView.
        return (behavior as? FormUltraWebView)?.webView?.let { webView: WebView ->
            (behavior as FormUltraWebView).getWebViewCapture(context, webView)
        }
    }

    override fun release() {
        // super.release runs first, then the view is stopped. With no view attached, this step is
        // skipped.
        super.release()
        (behavior as FormUltraWebView?)?.stopTheWorld()
    }

    override fun getInitUrl(context: Context): String {
        return defaultUrl
    }

    override fun needCheckVideoFeature(): Boolean {
        return theModel.needCheckVideoFeature
    }

    private var defaultUrl = "file:///android_asset/testWeb.html"

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value != null) {
            // A null value is ignored. A non-String value throws ClassCastException on this cast.
            defaultUrl = value as String
            behavior?.refresh(FormViewData(defaultUrl))
        }
    }

    private val jsVmCallback = object : FormUltraWebView.VMCallback {
        override val originCallback: FormViewModelCallback?
            get() = formViewModelCallback

        override fun getVMCode(): String {
            return code
        }

        override fun getVMName(): String {
            return name
        }
    }

    override fun onVMBackPressed(): Boolean {
        // Casts unchecked and returns the view's goBackPressed result unchanged.
        return (behavior as FormUltraWebView).goBackPressed()
    }
}
