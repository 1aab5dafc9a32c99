/*
 * Holds a global list of WebViewExtension instances created from registered classes; binders hands
 * out a copy.
 */
package com.ixrenix.apaas.widget.view.webview

object FormInteractiveViewJSRegister {
    private val list = mutableListOf<WebViewExtension>()

    val binders: List<WebViewExtension> get() = list.toList()

    fun <T : WebViewExtension> register(binder: Class<T>) {
        try {
            // Calls the first public constructor with no arguments; failures are printed and the
            // class is skipped.
            val constructor = binder.constructors.first()
            val newInstance = constructor.newInstance() as WebViewExtension
            list.add(newInstance)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
