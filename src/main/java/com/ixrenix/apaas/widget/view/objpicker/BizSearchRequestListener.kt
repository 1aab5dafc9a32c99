package com.ixrenix.apaas.widget.view.objpicker

/**
 * Asks the owner for the items matching a search text.
 */
interface BizSearchRequestListener {
    fun searchRequest(queryText: String)
}
