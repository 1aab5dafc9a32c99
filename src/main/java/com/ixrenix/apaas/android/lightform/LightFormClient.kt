package com.ixrenix.apaas.android.lightform

import com.tencent.smtt.sdk.WebViewClient

/**
 * Web view client of the light-form page: the light-form web app's links and redirects load in
 * the page's own web view.
 */
class LightFormClient(activity: LightFormActivity) : WebViewClient()
