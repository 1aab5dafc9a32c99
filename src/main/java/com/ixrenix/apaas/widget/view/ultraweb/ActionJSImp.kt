package com.ixrenix.apaas.widget.view.ultraweb

/**
 * Page actions called from script; the ultra web view keeps a slot for one but sets none.
 */
class ActionJSImp
