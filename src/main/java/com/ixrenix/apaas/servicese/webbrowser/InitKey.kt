package com.ixrenix.apaas.servicese.webbrowser

/** Intent extra keys of WebBrowserActivity. */
object InitKey {
    val title = "title"
    val index = "index"
}
